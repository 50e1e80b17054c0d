// Stand-in for the Echoss digital-stamp SDK screen (com.echoss), a vendor SDK no registry serves.
package com.echoss

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class EchossActivity : Activity() {
    companion object {
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, EchossActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "Digital stamp service (stand-in for the Echoss SDK)"
        })
    }
}
