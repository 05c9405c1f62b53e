// Stands in for Firebase Storage's UploadTask (com.google.firebase:firebase-storage): the bytes are
// already stored when it is returned; listeners are delivered on the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    /** A finished upload reports its one progress step, all bytes transferred. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        if (task.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(task.getResult()));
        }
        return this;
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }
}
