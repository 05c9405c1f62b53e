// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, not served by any
// registry): a path with an optional child ordering, equality filter and last-N limit, read once
// or listened to on the in-process tree (Repo).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Objects;

public class Query {
    final String path;
    private final String orderBy;
    private final String equalTo;
    private final int limit;

    Query(String path, String orderBy, String equalTo, int limit) {
        this.path = Tree.path(path);
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limit);
    }

    public Query limitToLast(int n) {
        return new Query(path, orderBy, equalTo, n);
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
        return orderBy == null && limit == 0 ? node : Tree.query(node, orderBy, equalTo, limit);
    }

    boolean sameSpec(Query q) {
        return Objects.equals(orderBy, q.orderBy) && Objects.equals(equalTo, q.equalTo) && limit == q.limit;
    }
}
