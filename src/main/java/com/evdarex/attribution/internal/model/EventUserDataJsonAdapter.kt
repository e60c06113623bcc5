/*
 * Converts EventUserData to and from a JSON object with ten snake_case keys: eight nullable
 * strings and two nullable longs. fromJson accepts the keys in any order and records in a bit mask
 * which ones it saw. When all ten are present it calls the constructor directly. Otherwise it uses
 * a cached, reflectively found defaults constructor, so absent fields take the class's own
 * defaults. toJson writes every key in one fixed order, and the delegate adapters and cached
 * constructor are shared by all calls.
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter for [EventUserData].
 */
internal class EventUserDataJsonAdapter(moshi: Moshi) : JsonAdapter<EventUserData>() {

    /**
     * The list order is the contract for fromJson: selectName returns the matched position i, and
     * that position picks both the field and the mask bit 1 shl i. Reordering the list means
     * changing the when branches and the bits together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "deeplink_id",
        "gclid",
        "utm_source",
        "utm_medium",
        "utm_campaign",
        "utm_term",
        "utm_content",
        "raw_referrer",
        "referrer_click_ts",
        "app_install_ts",
    )

    /**
     * One adapter serves all eight string keys, not only deeplink_id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "deeplinkId",
    )

    /**
     * Both timestamp keys use this adapter, and the boxed Long type lets a JSON null come back as
     * null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(),
        "referrerClickTimestampSec",
    )

    /**
     * Set on the first fromJson call that needs defaults and reused afterwards; concurrent first
     * calls may each look it up before one of them stores it.
     */
    @Volatile
    private var constructorRef: Constructor<EventUserData>? = null

    /**
     * The capacity 35 is the exact length: 21 for "GeneratedJsonAdapter(", 13 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(capacity = 35) {
        append("GeneratedJsonAdapter(").append("EventUserData").append(')')
    }

    override fun fromJson(reader: JsonReader): EventUserData {
        var deeplinkId: String? = null
        var gclid: String? = null
        var utmSource: String? = null
        var utmMedium: String? = null
        var utmCampaign: String? = null
        var utmTerm: String? = null
        var utmContent: String? = null
        var rawReferrer: String? = null
        var referrerClickTimestampSec: Long? = null
        var appInstallTimestampSec: Long? = null
        // Starts with every bit set, and each key read clears its own bit, so a bit still set
        // later means that key was absent. A key sent as an explicit null still clears its bit, so
        // it yields null rather than the default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping the name and the value together keeps the reader aligned on the
                    // next pair.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    deeplinkId = nullableStringAdapter.fromJson(reader)
                    // Example: a body with only gclid clears bit 0x0002 from -1, giving -3. That
                    // is not -1024, so the defaults path below runs.
                    mask = mask and 0x0001.inv()
                }
                1 -> {
                    gclid = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0002.inv()
                }
                2 -> {
                    utmSource = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0004.inv()
                }
                3 -> {
                    utmMedium = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0008.inv()
                }
                4 -> {
                    utmCampaign = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0010.inv()
                }
                5 -> {
                    utmTerm = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0020.inv()
                }
                6 -> {
                    utmContent = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0040.inv()
                }
                7 -> {
                    rawReferrer = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0080.inv()
                }
                8 -> {
                    referrerClickTimestampSec = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0x0100.inv()
                }
                9 -> {
                    appInstallTimestampSec = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0x0200.inv()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // -1 with its ten low bits (0x3FF) cleared is -1024, meaning every key was present and no
        // default is needed.
        if (mask == -1024) {
            return EventUserData(
                deeplinkId = deeplinkId,
                gclid = gclid,
                utmSource = utmSource,
                utmMedium = utmMedium,
                utmCampaign = utmCampaign,
                utmTerm = utmTerm,
                utmContent = utmContent,
                rawReferrer = rawReferrer,
                referrerClickTimestampSec = referrerClickTimestampSec,
                appInstallTimestampSec = appInstallTimestampSec,
            )
        }
        // Reading the volatile field once into a local makes the null check and the call use the
        // same reference.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Kotlin's defaults constructor takes the ten fields, then an int mask of fields to
            // default, then a marker. These parameter types must match it exactly, or the lookup
            // throws NoSuchMethodException.
            localConstructor = EventUserData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = localConstructor
        }
        // The mask is passed unchanged, so set bits (absent keys) take their declared defaults;
        // the trailing null fills the marker slot.
        return localConstructor.newInstance(
            deeplinkId,
            gclid,
            utmSource,
            utmMedium,
            utmCampaign,
            utmTerm,
            utmContent,
            rawReferrer,
            referrerClickTimestampSec,
            appInstallTimestampSec,
            mask,
            null,
        )
    }

    /**
     * A null value is rejected; to write a JSON null, wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: EventUserData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deeplink_id")
        nullableStringAdapter.toJson(writer, value_.deeplinkId)
        writer.name("gclid")
        nullableStringAdapter.toJson(writer, value_.gclid)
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
        writer.name("raw_referrer")
        nullableStringAdapter.toJson(writer, value_.rawReferrer)
        writer.name("referrer_click_ts")
        nullableLongAdapter.toJson(writer, value_.referrerClickTimestampSec)
        writer.name("app_install_ts")
        nullableLongAdapter.toJson(writer, value_.appInstallTimestampSec)
        writer.endObject()
    }
}
