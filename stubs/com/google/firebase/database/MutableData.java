// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database, not served by
// any registry): the value a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Tree.toJava(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Tree.convert(getValue(), valueType);
    }

    public void setValue(Object value) {
        node = Tree.toTree(value, node);
    }
}
