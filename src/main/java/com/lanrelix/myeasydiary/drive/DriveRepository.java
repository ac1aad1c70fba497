package com.lanrelix.myeasydiary.drive;

import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs Google Drive file operations on a background executor.
 */
public class DriveRepository {

    private final Drive drive;
    /**
     * A single thread runs Drive calls one at a time in submission order. For example, an update
     * queued after createFile sees the created file.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public DriveRepository(Drive drive) {
        this.drive = drive;
    }

    /**
     * Lists the files stored in the app data folder.
     */
    public Task<FileList> listFiles() {
        // Searches only the app-private appDataFolder space, newest first. It makes one request, so
        // results past the first page are not fetched.
        return Tasks.call(executor, () ->  drive.files().list().setSpaces("appDataFolder").setOrderBy("createdTime desc").execute());
    }

    /**
     * Create a file.
     * @param name File name.
     * @return Task containing id of created file.
     */
    public Task<String> createFile(String name) {
        // Creates an empty file in appDataFolder. Content is written afterwards with updateFile,
        // using the returned id.
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("appDataFolder"))
                    .setMimeType("text/plain")
                    .setName(name);

            File googleFile = drive.files().create(metadata).execute();
            // Turns a null response into a failed Task instead of a null id.
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    /**
     * Updates an existing file.
     *
     * @param fileId File ID for the Google Drive file.
     * @param name New name for the file.
     * @param body Content for the file.
     */
    public Task<Void> updateFile(String fileId, String name, String body) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setName(name);
            // Replaces the whole file content with the body encoded as UTF-8. The new name is
            // applied in the same request.
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", body);

            // Update the metadata and contents.
            drive.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }

    /**
     * Reads the content of an existing Google Drive file.
     *
     * @param fileId File ID for the Google Drive file.
     * @return Task containing the file name and its contents.
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(executor, () -> {

            // Makes two requests: one for metadata to get the name, then one for the media
            // content.
            String filename = drive.files().get(fileId).execute().getName();

            // Retrieve the file contents as a stream.
            try (InputStream driveStream = drive.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(driveStream))) {
                StringBuilder builder = new StringBuilder();
                int c;
                // Read character by character, so line breaks stay as they were.
                while ((c = bufferedReader.read()) != -1) {
                    builder.append((char) c);
                }

                String contents = builder.toString();
                Log.e("Backup Activity", "Reading data" + contents.length());

                return Pair.create(filename, contents);
            }
        });
    }
}
