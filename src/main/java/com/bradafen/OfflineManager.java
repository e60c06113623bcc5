/*
 * Bridges JavaScript to an on-disk cache of downloaded libraries of three kinds: liked, saved and
 * published. Each kind is kept as a data file plus a timestamp file. A download reads the stored
 * timestamp (0 when none), passes it to BradafenOfflineLibraryApi, and hands the reply to
 * onDownloadSuccess. That method writes the data and then the timestamp on a new thread before
 * calling onSuccess. Reads return the stored data text, the flush asks DiskStorage to clear all
 * six files, and the batch path gathers per-type results in a shared map until every type is
 * stored.
 */
package com.bradafen;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each entry point that takes callbacks reports only through them, and catches only
 * OutOfMemoryError, whose text is passed to onError.
 */
public class OfflineManager extends ReactContextBaseJavaModule
{

    /**
     * Keeps the React context, whose getReactApplicationContext() supplies the context for every
     * DiskStorage call.
     */
    OfflineManager(ReactApplicationContext context)
    {
        super(context);
    }

    /**
     * Maps a type to the file holding its last downloaded_at value. Any type outside the three
     * known ones yields null, and a null type makes the string switch throw NullPointerException.
     */
    private static String getTimestampFilenameByType(String type)
    {
        switch (type) {
            case "liked":
                return "liked_timestamp.txt";

            case "saved":
                return "saved_timestamp.txt";

            case "published":
                return "published_timestamp.txt";

            default:
                return null;
        }
    }

    /**
     * Accepts the same three types as the timestamp lookup, so for any type both return null or
     * both return a name. flushBradafenOfflineLibrary repeats these names by hand.
     */
    private static String getFilenameByType(String type)
    {
        switch (type) {
            case "liked":
                return "liked.txt";

            case "saved":
                return "saved.txt";

            case "published":
                return "published.txt";

            default:
                return null;
        }
    }

    // stores the downloaded data and its timestamp on disk in a background thread
    public void onDownloadSuccess(
        final String type,
        final String data,
        final int timestamp,
        final Callback onSuccess,
        final Callback onError
    ) {
        // The work runs on a fresh thread, so this method returns at once and every callback below
        // is invoked from that thread, not the caller's.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    final String timestampFilename = OfflineManager.getTimestampFilenameByType(type);
                    class DataSavedCallback implements Callback {
                        @Override
                        public void invoke(Object... args) {
                            // The arguments passed in are ignored; the caller always gets this
                            // fixed marker plus the timestamp and type captured when the download
                            // was stored, in that order. The timestamp is written only once the data
                            // is, so a failed data write keeps the old one and nothing is skipped later.
                            DiskStorage.saveDataOnDisk(OfflineManager.this.getReactApplicationContext(), String.valueOf(timestamp), timestampFilename, null, null);
                            onSuccess.invoke("SUCCESSFULLY_ENCODED", timestamp, type);
                        }
                    }
                    if (timestampFilename == null) {
                        // An unknown type fails both filename lookups: onError is invoked once and
                        // nothing is written. Otherwise only the data write decides which callback fires.
                        onError.invoke("INVALID_TYPE");
                        return;
                    }
                    String filename = OfflineManager.getFilenameByType(type);
                    if (filename != null) {
                        DiskStorage.saveDataOnDisk(OfflineManager.this.getReactApplicationContext(), data, filename, new DataSavedCallback(), onError);
                    } else {
                        onError.invoke("INVALID_TYPE");
                    }
                } catch (OutOfMemoryError e) {
                    // Reports running out of memory while writing large data as text through
                    // onError instead of letting the error end the thread silently.
                    onError.invoke(e.toString());
                }
            }
        });

        thread.start();
    }

    @ReactMethod
    public void downloadBradafenOfflineLibrary(final String type, final String token, final Boolean forceUpdate, final Callback onSuccess, final Callback onError)
    {
        try {
            String timestamp = DiskStorage.readDataFromDisk(getReactApplicationContext(), OfflineManager.getTimestampFilenameByType(type));

            // A missing or empty timestamp file counts as no earlier download, and 0 is sent in
            // its place.
            if (timestamp == null || timestamp.length() == 0) {
                timestamp = "0";
            }

            class ResponseCallback implements Callback {
                @Override
                public void invoke(Object... args) {
                    try {
                        String jsonStr = args[0].toString();
                        // Wrapping the body in brackets and taking element 0 parses it as one JSON
                        // object, e.g. {"downloaded_at":"1234"} yields 1234. The whole body, not
                        // just that field, is what gets stored.
                        JSONArray json = new JSONArray("[" + jsonStr + "]");
                        JSONObject obj = json.getJSONObject(0);

                        String stringTimestamp = obj.getString("downloaded_at");
                        // A non-numeric downloaded_at, or one outside int range, throws
                        // NumberFormatException and goes to onError, so nothing is written.
                        int intTimestamp = Integer.parseInt(stringTimestamp);

                        OfflineManager.this.onDownloadSuccess(
                            type,
                            jsonStr,
                            intTimestamp,
                            onSuccess,
                            onError
                        );
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        onError.invoke(e.getMessage());
                    }
                }
            }

            // The reply goes to ResponseCallback, while request failures go straight to onError.
            BradafenOfflineLibraryApi.getOfflineLibrary(
                type,
                token,
                Integer.parseInt(timestamp),
                forceUpdate,
                new ResponseCallback(),
                onError
            );
        } catch (OutOfMemoryError e) {
            onError.invoke(e.toString());
        }
    }

    @ReactMethod
    public void getBradafenOfflineLibrary(final String type, final Callback onSuccess, final Callback onError)
    {
        try {
            final String filename = OfflineManager.getFilenameByType(type);
            // Returns the raw stored text, i.e. the full response body saved by onDownloadSuccess.
            // A null read is reported as FAILED_TO_READ_DATA.
            final String data = DiskStorage.readDataFromDisk(getReactApplicationContext(), filename);

            if (data != null) {
                onSuccess.invoke(data);
            } else {
                onError.invoke("FAILED_TO_READ_DATA");
            }
        } catch (OutOfMemoryError e) {
            onError.invoke(e.toString());
        }
    }

    @ReactMethod
    public void flushBradafenOfflineLibrary()
    {
        // These must match the names in the two lookup methods. Once the timestamp files read back
        // missing or empty, the next download sends 0, as on first use.
        final String[] filenameList = {
            "liked_timestamp.txt",
            "published_timestamp.txt",
            "saved_timestamp.txt",
            "liked.txt",
            "published.txt",
            "saved.txt"
        };

        DiskStorage.flushDataFromDisk(getReactApplicationContext(), filenameList);
    }

    @ReactMethod
    public void downloadBatchBradafenOfflineLibrary(ReadableArray types, final String token, final Boolean forceUpdate, final Callback onSuccess, final Callback onError)
    {
        try {
            // shared by all per-type callbacks, so onSuccess fires once every type has been stored
            final Map<String, Integer> returnedTimestamps = new HashMap<>();

            // Each type once, so the distinct types counted below reach typesArray.length.
            List<Object> distinctTypes = new ArrayList<>(new LinkedHashSet<>(EndpointManager.recursivelyDeconstructReadableArray(types)));
            // LinkedHashSet keeps first-seen order, so ["liked", "saved", "liked"] becomes liked,
            // saved with length 2. Objects.toString leaves null elements as null and turns others
            // into their text.
            final String[] typesArray = new String[distinctTypes.size()];
            for (int i = 0; i < distinctTypes.size(); i++) {
                typesArray[i] = Objects.toString(distinctTypes.get(i), null);
            }

            Map<String, Integer> timestamps = new HashMap<>();
            for (int i = 0; i < typesArray.length; i++) {
                String type = typesArray[i];
                // A null type aborts the whole batch before any request is sent.
                if (type == null) {
                    onError.invoke("INVALID_TYPE");
                    return;
                }

                String timestamp = DiskStorage.readDataFromDisk(getReactApplicationContext(), OfflineManager.getTimestampFilenameByType(type));
                if (timestamp == null || timestamp.length() == 0) {
                    timestamp = "0";
                }

                // Every type gets an entry, 0 when it has no stored timestamp, keyed by the same
                // strings later used to look up the reply.
                timestamps.put(type, Integer.parseInt(timestamp));
            }

            class BatchResponseCallback implements Callback {
                @Override
                public void invoke(Object... args) {
                    // The reply carries two maps keyed by type: server timestamps, which shadow
                    // the local map above, and data. A type missing from the timestamp map leaves
                    // a null that fails unboxing into onDownloadSuccess's int parameter.
                    Map<String, Integer> timestamps = (Map<String, Integer>) args[0];
                    Map<String, String> data = (Map<String, String>) args[1];

                    for (int i = 0; i < typesArray.length; i++) {
                        String type = typesArray[i];
                        Integer timestamp = timestamps.get(type);
                        String typeData = data.get(type);

                        Callback callback = new Callback() {
                            public void invoke(Object... args) {
                                // args[0] is the SUCCESSFULLY_ENCODED marker from
                                // onDownloadSuccess, args[1] the boxed timestamp and args[2] the
                                // type, so the marker is what onSuccess receives as its first
                                // argument.
                                String data = args[0].toString();
                                Integer timestamp = Integer.parseInt(args[1].toString());
                                String type = args[2].toString();

                                // Each type's callback runs on its own thread: one at a time here, so the map is safe and
                                // only the callback that completes it invokes onSuccess.
                                synchronized (returnedTimestamps) {
                                    returnedTimestamps.put(type, timestamp);

                                    // Completion is counted by distinct types; typesArray holds each
                                    // type once.
                                    if (returnedTimestamps.size() == typesArray.length) {
                                        // Built only once the map is complete; e.g. liked stored
                                        // at 10 and saved at 12 gives {liked: 10, saved: 12}.
                                        final WritableMap timestampsWritableMap = new WritableNativeMap();

                                        for (Map.Entry<String, Integer> pair : returnedTimestamps.entrySet()) {
                                            timestampsWritableMap.putInt(pair.getKey(), pair.getValue());
                                        }

                                        onSuccess.invoke(data, timestampsWritableMap);
                                    }
                                }
                            }
                        };

                        // Each type starts its own write thread. A type rejected there calls
                        // onError and never adds to returnedTimestamps, so onSuccess is not
                        // reached.
                        OfflineManager.this.onDownloadSuccess(
                            type,
                            typeData,
                            timestamp,
                            callback,
                            onError
                        );
                    }
                }
            }

            // One request covers all distinct types with their local timestamps;
            // BatchResponseCallback splits the reply back per type.
            BradafenOfflineLibraryApi.getOfflineLibrary(
                typesArray,
                token,
                timestamps,
                forceUpdate,
                new BatchResponseCallback(),
                onError
            );
        } catch (OutOfMemoryError e) {
            onError.invoke(e.toString());
        }
    }

    @Override
    public String getName()
    {
        // JavaScript finds this module under this name, so changing it breaks every caller.
        return "OfflineManager";
    }
}
