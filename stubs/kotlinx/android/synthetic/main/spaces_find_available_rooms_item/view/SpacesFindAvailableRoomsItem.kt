// Stand-in for the Kotlin Android Extensions synthetic properties of layout spaces_find_available_rooms_item.
package kotlinx.android.synthetic.main.spaces_find_available_rooms_item.view

import android.view.View
import android.widget.TextView
import com.ixrodex.R

val View.spaces_find_rooms_item_name: TextView get() = findViewById(R.id.spaces_find_rooms_item_name)
val View.spaces_find_desks_location: TextView get() = findViewById(R.id.spaces_find_desks_location)
val View.spaces_find_desks_available_state: TextView get() = findViewById(R.id.spaces_find_desks_available_state)
val View.spaces_find_rooms_item_capacity: TextView get() = findViewById(R.id.spaces_find_rooms_item_capacity)
