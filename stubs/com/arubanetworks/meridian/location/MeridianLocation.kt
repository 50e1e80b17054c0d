// Stand-in for the Meridian SDK location type (com.arubanetworks.meridian), a vendor SDK no registry serves.
package com.arubanetworks.meridian.location

/** A location fix on a map; mapKey.id is the map (floor) id. */
data class MeridianLocation(val mapKey: EditorKey)

data class EditorKey(val id: String)
