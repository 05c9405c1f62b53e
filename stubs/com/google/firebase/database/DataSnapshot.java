// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served by
// any registry): an unchanging node of the in-process tree at a location, read raw or mapped onto
// the app's classes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a node of the in-process tree kept by Repo and shaped by Tree, so each snapshot shows only
 * this process's own writes, never data held by a Firebase server.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Tree.get(node, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (String key : Tree.children(node).keySet()) list.add(child(key));
        return list;
    }

    public long getChildrenCount() {
        return Tree.children(node).size();
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return Tree.get(node, path) != null;
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public Object getValue() {
        return Tree.toJava(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Tree.convert(getValue(), valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        return (T) Tree.convert(getValue(), t.type());
    }
}
