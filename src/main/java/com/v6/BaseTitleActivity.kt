/*
 * A base activity with a title bar, a content body and a right-side drawer, all inflated from one
 * data-bound layout in onCreate. The shown title lives in titleVM and is rewritten on each
 * navigation step: setDefaultFragment records the home fragment's class and title, toNext pushes a
 * fragment, toHome pops back to the home fragment, and back presses re-read the top fragment's
 * title. The drawer stays locked closed until unlockMenu is called.
 */
package com.v6

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout

import com.melvetix.widget.dsl.onClick
import com.v6.ui.TitleVM
import com.cyrozo.ixrodex.R
import com.cyrozo.ixrodex.databinding.V6ActivityWithTitleBinding
import com.cyrozo.ixrodex.ui.main.fixTitleBar

abstract class BaseTitleActivity :BaseActivity() {
    lateinit var titleBinding: V6ActivityWithTitleBinding
    var titleVM = TitleVM()
        protected set
    private lateinit var homeFragmentClass: Class<BaseFragment<BaseTitleActivity>>
    internal var defaultTitle = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DataBindingUtil 是自动根据布局文件的标签生成绑定类的工具
        titleBinding = DataBindingUtil.setContentView<V6ActivityWithTitleBinding>(this, contentLayout)
        // The enter transition waits until the decor view is about to draw its first frame, so it
        // starts with laid-out content.
        postponeEnterTransition()
        val sharedView = window.decorView
        sharedView.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself, so the transition starts only once.
                        sharedView.viewTreeObserver.removeOnPreDrawListener(this)
                        startPostponedEnterTransition()
                        return true
                    }
                }
        )

        // 往 layout 的“标签”里传递数据，绑定到 variable
        titleBinding.titlteVm = titleVM
        fixTitleBar(this, titleVM)

        findViewById<View>(R.id.btn_back).onClick {
            onBackPressedSupport()
        }
        lockMenu()
    }
    private var isLockMenu = true
    fun setDrawerFragment(fragment: BaseFragment<BaseTitleActivity>) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.right_drawer,fragment,fragment::class.java.name)
                .commit()
    }
    open fun setPageTitle(title:String) {
        titleVM.title.set(title)
        setTitle(title)
    }
    fun setDefaultFragment(fragment: BaseFragment<BaseTitleActivity>?) {
        // A null fragment is ignored and leaves any earlier home fragment and default title in
        // place.
        fragment ?: return
        @Suppress("UNCHECKED_CAST")
        homeFragmentClass = fragment::class.java as Class<BaseFragment<BaseTitleActivity>>
        loadRootFragment(R.id.content_body,fragment,true,true)
        setPageTitle(fragment.title)
        defaultTitle = fragment.title
    }

    fun toNext(target: BaseFragment<BaseTitleActivity>,customTitle: String?){
        start(target)
        // A null customTitle falls back to the fragment's own title.
        setPageTitle(customTitle ?: target.title)
    }
    fun toHome(){
        // This needs an earlier setDefaultFragment call; otherwise the lateinit homeFragmentClass
        // throws on access.
        popTo(homeFragmentClass,false)
        setPageTitle(defaultTitle)
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        // The title is read in a queued task after the back navigation is handled, so
        // getTopFragment gives the fragment now on screen.
        supportDelegate.post{
            getTopFragment().let {
                if(it is BaseFragment<*>) setPageTitle(it.title)
            }
        }
    }

    override fun getBodyId()= R.id.content_body
    override fun getContentLayout(): Int= R.layout.v6_activity_with_title
    fun lockMenu(){
        isLockMenu = true
        titleBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }
    fun unlockMenu(){
        isLockMenu = false
        titleBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun drawerToggle() {
        val v = titleBinding.rightDrawer
        if(titleBinding.drawerLayout.isDrawerOpen(v)){
            titleBinding.drawerLayout.closeDrawer(v)
        } else {
            titleBinding.drawerLayout.openDrawer(v)
        }
    }

    fun setBackgroundColor(color :Int){
        // color is a color resource id that is resolved here, not a raw color value.
        titleBinding.drawerLayout.setBackgroundColor(resources.getColor(color))
    }

    override fun toast(msg: String)= Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
}
