// Stands in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage): a bucket
// kept as a local folder, see StorageReference.
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage("default");
    }

    /** bucketUrl is "gs://bucket". */
    public static FirebaseStorage getInstance(String bucketUrl) {
        return new FirebaseStorage(Uri.parse(bucketUrl).getAuthority());
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    /** Takes a download URL issued by StorageReference.getDownloadUrl (the bucket is part of it). */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String root = StorageReference.ROOT.getAbsolutePath() + "/";
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith(root) || path.indexOf('/', root.length()) < 0) {
            throw new IllegalArgumentException("Not a Storage download URL: " + url);
        }
        String rest = path.substring(root.length());
        int slash = rest.indexOf('/');
        return new StorageReference(rest.substring(0, slash), rest.substring(slash + 1));
    }
}
