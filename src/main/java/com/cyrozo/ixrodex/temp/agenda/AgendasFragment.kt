/*
 * A TitledPage titled "Agenda" with no body; newInstance builds it.
 */
package com.cyrozo.ixrodex.temp.agenda

import com.cyrozo.ixrodex.ui.main.TitledPage

class AgendasFragment : TitledPage() {
    companion object {
        @JvmStatic
        fun newInstance() = AgendasFragment().titled("Agenda")
    }
}
