// Stands in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage): the
// object <bucket>/<path> is the file <java.io.tmpdir>/firebasestorage/<bucket>/<path>, and its
// download URL is that file's file: URL.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Every operation touches the local file at once and returns an already finished task, where
 * Firebase Storage transfers over the network and completes its tasks later.
 */
public class StorageReference {
    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "firebasestorage");

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    private File file() {
        return new File(new File(ROOT, bucket), path);
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes.length)));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Reads the Uri (content: or file:) through the application's ContentResolver. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            return putBytes(in.readAllBytes());
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new FileNotFoundException("Object does not exist: " + bucket + "/" + path));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) {
            // Failures here carry a FileNotFoundException or IOException, whereas Firebase Storage
            // fails its tasks with a StorageException.
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + bucket + "/" + path));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Two references are equal when they name the same object in the same bucket. */
    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    public Task<Void> delete() {
        return file().delete() ? Tasks.forResult(null)
                : Tasks.forException(new FileNotFoundException("Object does not exist: " + bucket + "/" + path));
    }
}
