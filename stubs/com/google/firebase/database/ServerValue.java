// Stand-in for com.google.firebase.database.ServerValue (Firebase Realtime Database, not served by
// any registry): a value the tree resolves when it is written.
package com.google.firebase.database;

public class ServerValue {
    final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    /** Adds delta to the number stored where this is written (a missing node counts as 0). */
    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
