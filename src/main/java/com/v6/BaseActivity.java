package com.v6;

import androidx.fragment.app.Fragment;

import com.melvetix.common.base.BasicActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Subclasses name their layout and fragment container; onCreate sets no content view itself. */
public abstract class BaseActivity extends BasicActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public abstract int getBodyId();

    public abstract int getContentLayout();

    public void setFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Disposed when the activity is destroyed. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
