/*
 * A TitledPage whose "eContent" title is set when the page is constructed.
 */
package com.cyrozo.ixrodex.ui.econtent

import com.cyrozo.ixrodex.ui.main.TitledPage

class EcontentPage : TitledPage() {
    init {
        titled("eContent")
    }
}
