// Stands in for Firebase Storage's StorageReference: part of a working local replacement for
// running the app under Robolectric. putBytes and putFile copy the bytes to <storage dir>/<path>;
// the snapshot's download URL is an http:// address on loopback that reads the file back.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String tail = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? tail : path + "/" + tail);
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File target = new File(FirebaseStorage.folder(), path);
            target.getParentFile().mkdirs();
            // The bytes are on disk and the task complete before this returns; Firebase uploads in
            // the background.
            Files.write(target.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.parse(FirebaseStorage.address(path)))));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Reads content:// addresses through the app's resolver, others as file paths. */
    public UploadTask putFile(Uri uri) {
        try {
            if ("content".equals(uri.getScheme())) {
                try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                    return putBytes(in.readAllBytes());
                }
            }
            return putBytes(Files.readAllBytes(new File(uri.getPath()).toPath()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }
}
