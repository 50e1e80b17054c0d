package com.ixrodex.spaces.source

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.functions.Function

/** The "data" array of a listEvent answer. */
class DataArrayMapper : Function<JsonObject, JsonArray> {
    override fun apply(it: JsonObject): JsonArray = it.getAsJsonArray("data") ?: JsonArray()
}
