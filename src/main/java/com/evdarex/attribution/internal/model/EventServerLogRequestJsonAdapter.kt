/*
 * Converts EventServerLogRequest to and from JSON objects with snake_case keys using Moshi. The
 * options table fixes an index for each key, and both fromJson's numbered branches and toJson's
 * write order follow it. Maps, TransactionDetails and EventUserData values go through adapters
 * fetched from the Moshi instance when this adapter is constructed. fromJson gathers values into
 * locals and records in a bit mask which of six optional keys appeared. It then either calls the
 * constructor directly or uses a cached reflective constructor so that absent keys take their
 * Kotlin defaults.
 */
package com.evdarex.attribution.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class EventServerLogRequestJsonAdapter(moshi: Moshi) : JsonAdapter<EventServerLogRequest>() {

    /**
     * A key's position in this list is the index selectName returns, so each key must stay aligned
     * with its numbered branch in fromJson; adding or reordering keys means renumbering those
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "event_id", "event_name", "event_type", "trigger_type",
        "appstack_id", "app_id", "custom_parameters", "transaction_details",
        "sdk_version", "device_model", "gaid", "customer_user_id",
        "user_data", "wrapper_version",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "eventId")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "eventName")
    private val nullableMapOfStringAnyAdapter = moshi.adapter<Map<String, Any?>?>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(), "customParameters",
    )
    private val nullableTransactionDetailsAdapter =
        moshi.adapter<TransactionDetails?>(TransactionDetails::class.java, emptySet(), "transactionDetails")
    private val nullableEventUserDataAdapter =
        moshi.adapter<EventUserData?>(EventUserData::class.java, emptySet(), "userData")

    /**
     * Caches the defaults constructor found by reflection on first need; volatile makes a stored
     * value visible to other threads, and concurrent first calls at worst each look it up and
     * store the same constructor.
     */
    @Volatile private var constructorRef: Constructor<EventServerLogRequest>? = null

    /**
     * The capacity of 43 is the exact length of the fixed string appended.
     */
    override fun toString(): String =
        buildString(43) { append("GeneratedJsonAdapter(EventServerLogRequest)") }

    override fun fromJson(reader: JsonReader): EventServerLogRequest {
        reader.beginObject()
        var eventId: String? = null
        var eventName: String? = null
        var eventType: String? = null
        var triggerType: String? = null
        var appstackId: String? = null
        var appId: String? = null
        var customParameters: Map<String, Any?>? = null
        var transactionDetails: TransactionDetails? = null
        var sdkVersion: String? = null
        var deviceModel: String? = null
        var gaid: String? = null
        var customerUserId: String? = null
        var userData: EventUserData? = null
        var wrapperVersion: String? = null
        // A bit is cleared for each defaulted property present in the JSON
        var mask = -1

        // Unknown keys (index -1) are skipped together with their values, and a repeated key
        // overwrites the earlier local. A required string key whose value is JSON null throws
        // unexpectedNull here, while a key that never appears is caught later by missingProperty.
        while (reader.hasNext()) when (reader.selectName(options)) {
            0 -> eventId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("eventId", "event_id", reader)
            1 -> eventName = nullableStringAdapter.fromJson(reader)
            2 -> eventType = stringAdapter.fromJson(reader) ?: throw unexpectedNull("eventType", "event_type", reader)
            3 -> triggerType = stringAdapter.fromJson(reader) ?: throw unexpectedNull("triggerType", "trigger_type", reader)
            4 -> appstackId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("appstackId", "appstack_id", reader)
            5 -> appId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("appId", "app_id", reader)
            6 -> {
                customParameters = nullableMapOfStringAnyAdapter.fromJson(reader)
                // Bit 6 is cleared because custom_parameters is the constructor argument at index
                // 6; the other optional keys follow the same rule and clear bits 7, 10, 11, 12 and
                // 13.
                mask = mask and 0xFFFFFFBF.toInt()
            }
            7 -> {
                transactionDetails = nullableTransactionDetailsAdapter.fromJson(reader)
                mask = mask and 0xFFFFFF7F.toInt()
            }
            8 -> sdkVersion = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sdkVersion", "sdk_version", reader)
            9 -> deviceModel = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceModel", "device_model", reader)
            10 -> {
                gaid = nullableStringAdapter.fromJson(reader)
                mask = mask and 0xFFFFFBFF.toInt()
            }
            11 -> {
                customerUserId = nullableStringAdapter.fromJson(reader)
                mask = mask and 0xFFFFF7FF.toInt()
            }
            12 -> {
                userData = nullableEventUserDataAdapter.fromJson(reader)
                mask = mask and 0xFFFFEFFF.toInt()
            }
            13 -> {
                wrapperVersion = nullableStringAdapter.fromJson(reader)
                mask = mask and 0xFFFFDFFF.toInt()
            }
            -1 -> {
                reader.skipName()
                reader.skipValue()
            }
        }
        reader.endObject()

        // Only bits 6, 7, 10, 11, 12 and 13 can ever be cleared, and 0xFFFFC33F is -1 with exactly
        // those bits cleared, so this branch runs only when all six optional keys were present;
        // JSON lacking only gaid leaves bit 10 set and falls through to the reflective path.
        if (mask == 0xFFFFC33F.toInt()) {
            @Suppress("CAST_NEVER_SUCCEEDS")
            return EventServerLogRequest(
                eventId ?: throw missingProperty("eventId", "event_id", reader),
                eventName,
                eventType ?: throw missingProperty("eventType", "event_type", reader),
                triggerType ?: throw missingProperty("triggerType", "trigger_type", reader),
                appstackId ?: throw missingProperty("appstackId", "appstack_id", reader),
                appId ?: throw missingProperty("appId", "app_id", reader),
                customParameters,
                transactionDetails,
                sdkVersion ?: throw missingProperty("sdkVersion", "sdk_version", reader),
                deviceModel ?: throw missingProperty("deviceModel", "device_model", reader),
                gaid,
                customerUserId,
                userData,
                wrapperVersion,
            )
        }

        // The parameter types mirror the fourteen properties in order, followed by the Int mask
        // and the marker parameter that Kotlin adds to a defaults constructor.
        val ctor = constructorRef ?: EventServerLogRequest::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, Map::class.java, TransactionDetails::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            EventUserData::class.java, String::class.java,
            Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // A set mask bit makes the defaults constructor use the declared default for that
        // parameter instead of the passed value, so an absent optional key can differ from one
        // explicitly set to null; the final null fills the marker slot.
        @Suppress("UNCHECKED_CAST")
        return ctor.newInstance(
            eventId ?: throw missingProperty("eventId", "event_id", reader),
            eventName,
            eventType ?: throw missingProperty("eventType", "event_type", reader),
            triggerType ?: throw missingProperty("triggerType", "trigger_type", reader),
            appstackId ?: throw missingProperty("appstackId", "appstack_id", reader),
            appId ?: throw missingProperty("appId", "app_id", reader),
            customParameters,
            transactionDetails,
            sdkVersion ?: throw missingProperty("sdkVersion", "sdk_version", reader),
            deviceModel ?: throw missingProperty("deviceModel", "device_model", reader),
            gaid,
            customerUserId,
            userData,
            wrapperVersion,
            mask,
            null,
        )
    }

    /**
     * Writes all fourteen keys in the same order as options; null values of nullable properties
     * are passed to their adapters, and the writer's null setting decides how they appear.
     */
    override fun toJson(writer: JsonWriter, value: EventServerLogRequest?) {
        // A null input throws instead of writing JSON null; callers that need null output must use
        // the nullSafe wrapper named in the message.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("event_id"); stringAdapter.toJson(writer, value.eventId)
        writer.name("event_name"); nullableStringAdapter.toJson(writer, value.eventName)
        writer.name("event_type"); stringAdapter.toJson(writer, value.eventType)
        writer.name("trigger_type"); stringAdapter.toJson(writer, value.triggerType)
        writer.name("appstack_id"); stringAdapter.toJson(writer, value.appstackId)
        writer.name("app_id"); stringAdapter.toJson(writer, value.appId)
        writer.name("custom_parameters"); nullableMapOfStringAnyAdapter.toJson(writer, value.customParameters)
        writer.name("transaction_details"); nullableTransactionDetailsAdapter.toJson(writer, value.transactionDetails)
        writer.name("sdk_version"); stringAdapter.toJson(writer, value.sdkVersion)
        writer.name("device_model"); stringAdapter.toJson(writer, value.deviceModel)
        writer.name("gaid"); nullableStringAdapter.toJson(writer, value.gaid)
        writer.name("customer_user_id"); nullableStringAdapter.toJson(writer, value.customerUserId)
        writer.name("user_data"); nullableEventUserDataAdapter.toJson(writer, value.userData)
        writer.name("wrapper_version"); nullableStringAdapter.toJson(writer, value.wrapperVersion)
        writer.endObject()
    }
}
