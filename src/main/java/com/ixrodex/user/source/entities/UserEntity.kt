/*
 * Signed-in user data. Token and email default to empty strings, and the other fields to null.
 */
package com.ixrodex.user.source.entities

class UserEntity(
    var token: String = "",
    var useremail: String = "",
    var userId: String? = null,
    var attendeeId: String? = null,
    var region: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var image: String? = null
)
