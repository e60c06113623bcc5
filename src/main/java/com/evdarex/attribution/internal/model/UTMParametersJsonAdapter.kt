/*
 * Reads and writes UTMParameters as a JSON object for Moshi, with explicit code instead of
 * reflection. fromJson walks the object once, matches each name against a fixed option list, keeps
 * each value in a local, and then builds the data class from those locals. toJson writes all nine
 * keys in a fixed order. Strings and timestamps go through two nullable adapters taken from the
 * Moshi instance at construction.
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [UTMParameters]. Every property defaults to null, so an absent key and a JSON
 * null give the same value and the primary constructor serves every case.
 */
internal class UTMParametersJsonAdapter(moshi: Moshi) : JsonAdapter<UTMParameters>() {

    /** The position of each name is the index selectName returns. */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "utm_source",
        "utm_medium",
        "utm_campaign",
        "utm_term",
        "utm_content",
        "gclid",
        "raw_referrer",
        "referrer_click_ts",
        "app_install_ts",
    )

    /**
     * Fetched once from the Moshi passed in, then reused for all seven string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "utmSource",
    )

    /**
     * javaObjectType gives java.lang.Long, so this adapter accepts JSON null, which Moshi's
     * primitive long adapter would reject.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "referrerClickTimestampSec",
    )

    /**
     * "GeneratedJsonAdapter(" has 21 characters, "UTMParameters" 13 and ")" 1, so the capacity of
     * 35 fits exactly.
     */
    override fun toString(): String = buildString(capacity = 35) {
        append("GeneratedJsonAdapter(").append("UTMParameters").append(')')
    }

    override fun fromJson(reader: JsonReader): UTMParameters {
        var utmSource: String? = null
        var utmMedium: String? = null
        var utmCampaign: String? = null
        var utmTerm: String? = null
        var utmContent: String? = null
        var gclid: String? = null
        var rawReferrer: String? = null
        var referrerClickTimestampSec: Long? = null
        var appInstallTimestampSec: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching option's index, or -1 for an unknown name; the
            // unknown name and its value are then skipped, so extra keys are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // If a key appears twice in the object, its last value wins.
                0 -> utmSource = nullableStringAdapter.fromJson(reader)
                1 -> utmMedium = nullableStringAdapter.fromJson(reader)
                2 -> utmCampaign = nullableStringAdapter.fromJson(reader)
                3 -> utmTerm = nullableStringAdapter.fromJson(reader)
                4 -> utmContent = nullableStringAdapter.fromJson(reader)
                5 -> gclid = nullableStringAdapter.fromJson(reader)
                6 -> rawReferrer = nullableStringAdapter.fromJson(reader)
                // Timestamps are read through the Long adapter, so a fractional number fails
                // instead of being truncated.
                7 -> referrerClickTimestampSec = nullableLongAdapter.fromJson(reader)
                8 -> appInstallTimestampSec = nullableLongAdapter.fromJson(reader)
                else -> Unit
            }
        }
        reader.endObject()
        // Keys that never appeared stay null, which equals the constructor defaults.
        return UTMParameters(
            utmSource = utmSource,
            utmMedium = utmMedium,
            utmCampaign = utmCampaign,
            utmTerm = utmTerm,
            utmContent = utmContent,
            gclid = gclid,
            rawReferrer = rawReferrer,
            referrerClickTimestampSec = referrerClickTimestampSec,
            appInstallTimestampSec = appInstallTimestampSec,
        )
    }

    override fun toJson(writer: JsonWriter, value_: UTMParameters?) {
        if (value_ == null) {
            // Only a null top-level value throws. A null field is handed to its nullable adapter,
            // and the writer's serializeNulls setting decides whether that key is written as null
            // or left out.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in option order, so output keeps the same shape every time.
        writer.beginObject()
        writer.name("utm_source")
        nullableStringAdapter.toJson(writer, value_.utmSource)
        writer.name("utm_medium")
        nullableStringAdapter.toJson(writer, value_.utmMedium)
        writer.name("utm_campaign")
        nullableStringAdapter.toJson(writer, value_.utmCampaign)
        writer.name("utm_term")
        nullableStringAdapter.toJson(writer, value_.utmTerm)
        writer.name("utm_content")
        nullableStringAdapter.toJson(writer, value_.utmContent)
        writer.name("gclid")
        nullableStringAdapter.toJson(writer, value_.gclid)
        writer.name("raw_referrer")
        nullableStringAdapter.toJson(writer, value_.rawReferrer)
        writer.name("referrer_click_ts")
        nullableLongAdapter.toJson(writer, value_.referrerClickTimestampSec)
        writer.name("app_install_ts")
        nullableLongAdapter.toJson(writer, value_.appInstallTimestampSec)
        writer.endObject()
    }
}
