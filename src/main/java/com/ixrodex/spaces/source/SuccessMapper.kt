package com.ixrodex.spaces.source

import com.google.gson.JsonObject
import io.reactivex.functions.Function

/** The server's success flag of a deleteEvent answer. */
class SuccessMapper : Function<JsonObject, Boolean> {
    override fun apply(it: JsonObject): Boolean = it.get("success")?.asBoolean ?: false
}
