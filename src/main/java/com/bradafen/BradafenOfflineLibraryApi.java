/*
 * Fetches a user's offline library with OkHttp, one request per type, and reports the outcome
 * through React Native callbacks. Both public methods start a new thread and run fetch there, so
 * the caller never blocks and the callbacks fire on that thread. fetch reads the base URL from a
 * system property on every call, falls back to the default, and sends the token as a bearer
 * header. The batch form fetches the types one after another and parses downloaded_at from each
 * reply.
 */
package com.bradafen;

import com.facebook.react.bridge.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// Downloads the user's offline library of a type: GET {base}offline-library/{type}?timestamp=..&force_update=..
// with the token as a bearer. The reply is a JSON object holding "downloaded_at" as text.
public final class BradafenOfflineLibraryApi
{
    // The system property that points the calls at another backend.
    public static final String BASE_URL_PROPERTY = "bradafen.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.bradafen.example/";
    /**
     * One client is shared by every call and every thread, so OkHttp can reuse connections.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private BradafenOfflineLibraryApi() {}

    // Calls onSuccess with the reply's JSON text, or onError with a message, from a background thread.
    public static void getOfflineLibrary(final String type, final String token, final int timestamp, final Boolean forceUpdate, final Callback onSuccess, final Callback onError)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                String body;
                try {
                    body = fetch(type, token, timestamp, forceUpdate);
                } catch (IOException e) {
                    // Exactly one of the two callbacks runs per call; a failed status reaches
                    // onError as a message such as "HTTP 404".
                    onError.invoke(e.getMessage());
                    return;
                }
                onSuccess.invoke(body);
            }
        }).start();
    }

    // Calls onSuccess once with (downloaded_at by type, JSON text by type), or onError on the first failure.
    public static void getOfflineLibrary(final String[] types, final String token, final Map<String, Integer> timestamps, final Boolean forceUpdate, final Callback onSuccess, final Callback onError)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                Map<String, Integer> downloadedAt = new HashMap<>();
                Map<String, String> data = new HashMap<>();
                try {
                    // Types are fetched in order. The first failure ends the loop with onError,
                    // and onSuccess is then never called, even when earlier types succeeded.
                    for (String type : types) {
                        String body = fetch(type, token, timestamps.get(type), forceUpdate);
                        // downloaded_at is read as text and parsed as an int: "1700" gives 1700,
                        // while "1.5" throws NumberFormatException, which goes to onError.
                        downloadedAt.put(type, Integer.parseInt(new JSONObject(body).getString("downloaded_at")));
                        data.put(type, body);
                    }
                } catch (IOException | JSONException | NumberFormatException e) {
                    onError.invoke(e.getMessage());
                    return;
                }
                // Both maps are keyed by the requested types; a type listed twice is fetched
                // twice, and its later reply wins.
                onSuccess.invoke(downloadedAt, data);
            }
        }).start();
    }

    private static String fetch(String type, String token, int timestamp, Boolean forceUpdate) throws IOException
    {
        // The property is read on every fetch, so changing it affects the following calls.
        HttpUrl base = HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
        HttpUrl url = base.newBuilder()
            .addPathSegment("offline-library")
            .addPathSegment(type)
            .addQueryParameter("timestamp", String.valueOf(timestamp))
            .addQueryParameter("force_update", String.valueOf(Boolean.TRUE.equals(forceUpdate)))
            .build();
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + token).build();
        // try-with-resources closes the response and frees its connection, even when the status
        // check throws.
        try (Response response = CLIENT.newCall(request).execute()) {
            // Any status outside 200 to 299 becomes an IOException, which the callers report
            // through onError.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
