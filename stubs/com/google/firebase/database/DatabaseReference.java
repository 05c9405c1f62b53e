// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served by any registry): a location in the in-process tree (Repo) that reads and writes it.
// Writes apply at once; listeners hear of them on the main looper, then the returned Task succeeds.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path + "/" + path);
    }

    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        Repo.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Takes any value type: CierreNegocioClientesListener passes a HashMap<String, Boolean>. */
    public Task<Void> updateChildren(Map<String, ?> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : update.entrySet()) values.put(path + "/" + e.getKey(), e.getValue());
        Repo.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        Repo.post(() -> {
            MutableData data = new MutableData(Repo.view(this));
            Transaction.Result result = handler.doTransaction(data);
            if (result.data != null) setValue(result.data.getValue());
            DataSnapshot s = new DataSnapshot(this, Repo.view(this));
            Repo.post(() -> handler.onComplete(null, result.data != null, s));
        });
    }
}
