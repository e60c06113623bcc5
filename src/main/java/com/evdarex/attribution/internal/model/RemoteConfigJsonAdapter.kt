/*
 * Converts RemoteConfig to and from JSON under four keys. fromJson requires app_id and rejects a
 * JSON null for app_id or enabled. It tracks in a bit mask which of the three defaulted keys
 * appeared. It calls the constructor directly when all three were seen, and otherwise uses a
 * cached reflective defaults constructor.
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter for [RemoteConfig].
 */
internal class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_id",
        "enabled",
        "match_url",
        "install_retry_window_seconds",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "appId",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "enabled",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "matchUrl",
    )

    /**
     * The boxed Int lets a JSON null stay null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "installRetryWindowSeconds",
    )

    @Volatile
    private var constructorRef: Constructor<RemoteConfig>? = null

    /**
     * 21 + 12 + 1 = 34 characters, the exact result length.
     */
    override fun toString(): String = buildString(capacity = 34) {
        append("GeneratedJsonAdapter(").append("RemoteConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteConfig {
        var appId: String? = null
        // This false is only a placeholder. It is passed while bit 0x0002 is still set, so an
        // absent enabled key becomes the declared default true.
        var enabled: Boolean? = false
        var matchUrl: String? = null
        var installRetryWindowSeconds: Int? = null
        // Bits 0x0002, 0x0004 and 0x0008 track enabled, match_url and
        // install_retry_window_seconds. app_id has no default and clears no bit, so bit 0x0001
        // stays set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appId = stringAdapter.fromJson(reader)
                    if (appId == null) {
                        // A present but null app_id fails here, whereas the nullable keys accept
                        // null.
                        throw Util.unexpectedNull("appId", "app_id", reader)
                    }
                }
                1 -> {
                    enabled = booleanAdapter.fromJson(reader)
                    if (enabled == null) {
                        throw Util.unexpectedNull("enabled", "enabled", reader)
                    }
                    mask = mask and 0x0002.inv()
                }
                2 -> {
                    matchUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0004.inv()
                }
                3 -> {
                    installRetryWindowSeconds = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x0008.inv()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // -1 with bits 0x2, 0x4 and 0x8 cleared is -15, so this branch runs only when all three
        // defaulted keys appeared. app_id is still checked because the mask does not record its
        // presence.
        if (mask == -15) {
            if (appId == null) throw Util.missingProperty("appId", "app_id", reader)
            return RemoteConfig(
                appId = appId,
                enabled = enabled as Boolean,
                matchUrl = matchUrl,
                installRetryWindowSeconds = installRetryWindowSeconds,
            )
        }
        // Example: {"app_id":"a"} leaves the mask at -1, so the defaults constructor runs and
        // yields enabled true, with matchUrl and installRetryWindowSeconds null.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Boolean and the mask are primitive parameters while the retry window is a boxed
            // Integer, matching RemoteConfig's field types; any mismatch makes the lookup throw.
            localConstructor = RemoteConfig::class.java.getDeclaredConstructor(
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = localConstructor
        }
        return localConstructor.newInstance(
            if (appId == null) {
                // A missing app_id also fails on this path, before any constructor call.
                throw Util.missingProperty("appId", "app_id", reader)
            } else {
                appId
            },
            enabled,
            matchUrl,
            installRetryWindowSeconds,
            mask,
            null,
        )
    }

    /**
     * A null value throws; to write a JSON null, wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_id")
        stringAdapter.toJson(writer, value_.appId)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("match_url")
        nullableStringAdapter.toJson(writer, value_.matchUrl)
        writer.name("install_retry_window_seconds")
        nullableIntAdapter.toJson(writer, value_.installRetryWindowSeconds)
        writer.endObject()
    }
}
