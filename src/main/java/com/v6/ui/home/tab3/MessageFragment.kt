/*
 * newInstance() gives this page titled Messages through titled().
 */
package com.v6.ui.home.tab3

import com.cyrozo.ixrodex.ui.main.TitledPage

class MessageFragment : TitledPage() {
    companion object {
        @JvmStatic
        fun newInstance() = MessageFragment().titled("Messages")
    }
}
