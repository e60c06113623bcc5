/*
 * Converts TransactionDetails to and from a JSON object whose single required key, "value", holds
 * a double. The field has no default, so fromJson needs no mask or reflection. It rejects a null
 * value, fails if the key never appears, and otherwise calls the constructor directly.
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated Moshi adapter for [TransactionDetails].
 */
internal class TransactionDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<TransactionDetails>() {

    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java,
        emptySet(),
        "value",
    )

    /**
     * 21 + 18 + 1 = 40 characters, the exact result length.
     */
    override fun toString(): String = buildString(capacity = 40) {
        append("GeneratedJsonAdapter(").append("TransactionDetails").append(')')
    }

    override fun fromJson(reader: JsonReader): TransactionDetails {
        var value: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If the key appears more than once, the last value wins.
                    value = doubleAdapter.fromJson(reader)
                    if (value == null) {
                        throw Util.unexpectedNull("value__", "value", reader)
                    }
                }
                else -> Unit
            }
        }
        reader.endObject()

        // This runs when the object had no value key at all, for example {} or an object with only
        // unknown keys.
        if (value == null) {
            throw Util.missingProperty("value__", "value", reader)
        }

        return TransactionDetails(value)
    }

    override fun toJson(writer: JsonWriter, value_: TransactionDetails?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        doubleAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
