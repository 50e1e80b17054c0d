package com.v6.utils

/** The signed-in user as the app keeps it; field names match the server's User JSON. */
class LegacyUser {
    var token: String = ""
    var userId: String? = null
    var attendeeId: String? = null
    var useremail: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var region: String? = null
    var image: String? = null
}
