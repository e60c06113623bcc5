/*
 * Moshi adapter for UserData written out as plain code. fromJson reads deeplink_id, gclid and
 * query_params into locals, skips any other key, and then builds the object. toJson writes those
 * three keys in the same order.
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi adapter for [UserData]. Every property defaults to null, so an absent key and a JSON null
 * give the same value and the primary constructor serves every case.
 */
internal class UserDataJsonAdapter(moshi: Moshi) : JsonAdapter<UserData>() {

    /**
     * Each name's index is what the branches in fromJson match on: 0 deeplink_id, 1 gclid, 2
     * query_params.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "deeplink_id",
        "gclid",
        "query_params",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "deeplinkId",
    )

    /**
     * Built from a parameterized Map<String, String> type, so {"utm_campaign":"spring"} reads as a
     * map with one entry.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(),
        "queryParams",
    )

    /**
     * 21 characters for "GeneratedJsonAdapter(", 8 for "UserData" and 1 for ")" make the capacity
     * of 30.
     */
    override fun toString(): String = buildString(capacity = 30) {
        append("GeneratedJsonAdapter(").append("UserData").append(')')
    }

    override fun fromJson(reader: JsonReader): UserData {
        var deeplinkId: String? = null
        var gclid: String? = null
        var queryParams: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> deeplinkId = nullableStringAdapter.fromJson(reader)
                1 -> gclid = nullableStringAdapter.fromJson(reader)
                // A JSON null for query_params gives null, the same as an absent key.
                2 -> queryParams = nullableMapOfStringStringAdapter.fromJson(reader)
                else -> Unit
            }
        }
        reader.endObject()
        return UserData(deeplinkId = deeplinkId, gclid = gclid, queryParams = queryParams)
    }

    override fun toJson(writer: JsonWriter, value_: UserData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deeplink_id")
        nullableStringAdapter.toJson(writer, value_.deeplinkId)
        writer.name("gclid")
        nullableStringAdapter.toJson(writer, value_.gclid)
        writer.name("query_params")
        nullableMapOfStringStringAdapter.toJson(writer, value_.queryParams)
        writer.endObject()
    }
}
