/*
 * Saves, reads and deletes UTF-8 text files by name under Context.getFilesDir(). Saving reports
 * through optional callbacks, reading turns every failure into null instead of throwing, and
 * deleting ignores failures.
 */
package com.bradafen;

import android.content.Context;

import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Text files in the app's private files folder.
public final class DiskStorage
{
    private DiskStorage() {}

    // Either callback may be null; onError gets a message.
    public static void saveDataOnDisk(Context context, String data, String filename, Callback onSuccess, Callback onError)
    {
        try {
            // Files.write creates the file, or truncates and overwrites one that exists.
            Files.write(new File(context.getFilesDir(), filename).toPath(), data.getBytes(StandardCharsets.UTF_8));
            if (onSuccess != null) {
                onSuccess.invoke();
            }
        } catch (IOException | RuntimeException e) {
            if (onError != null) {
                onError.invoke("FAILED_TO_SAVE_DATA: " + e.getMessage());
            }
        }
    }

    // The file's text, or null when the filename or the file is missing.
    public static String readDataFromDisk(Context context, String filename)
    {
        if (filename == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), filename);
        try {
            // A missing path or a directory gives null, not an exception.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void flushDataFromDisk(Context context, String[] filenames)
    {
        for (String filename : filenames) {
            // The result of delete is ignored, so a missing file is passed over silently.
            new File(context.getFilesDir(), filename).delete();
        }
    }
}
