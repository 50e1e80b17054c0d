package com.cyrozo.ixrodex.temp.sponsors

import com.cyrozo.ixrodex.ui.main.TitledPage

class SponsorsHomeFragment : TitledPage() {
    companion object {
        @JvmStatic
        fun newInstance() = SponsorsHomeFragment().titled("Innovation Zone")
    }
}

/** Titled with the menu entry's label; [id] names the sponsor when one is given. */
class SponsorsDetailFragment : TitledPage() {
    companion object {
        @JvmStatic
        fun newInstance(id: String, title: String) = SponsorsDetailFragment().titled(title, id.ifEmpty { null })
    }
}
