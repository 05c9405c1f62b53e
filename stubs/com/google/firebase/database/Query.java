// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served by any
// registry): a path with an optional child ordering and equality filter, read once or listened to
// on the in-process tree (Repo).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Objects;

/**
 * Listeners, single reads and get all resolve against the local tree in Repo; get hands back a
 * task that is already complete, with no server round trip as in Firebase.
 */
public class Query {
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = Tree.path(path);
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot s = snapshot();
        Repo.post(() -> listener.onDataChange(s));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.remove(this, listener);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    private DataSnapshot snapshot() {
        return new DataSnapshot(new DatabaseReference(path), Repo.view(this));
    }

    Object view(Object root) {
        Object node = Tree.get(root, path);
        return orderBy == null ? node : Tree.query(node, orderBy, equalTo);
    }

    boolean sameSpec(Query q) {
        return Objects.equals(orderBy, q.orderBy) && Objects.equals(equalTo, q.equalTo);
    }
}
