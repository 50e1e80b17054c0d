package com.ixrodex.spaces

/** A location permission was granted: go on. */
class PermissionGranted(private val next: () -> Unit) : (String) -> Unit {
    override fun invoke(permission: String) = next()
}
