// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served by
// any registry). The in-process tree has no access rules, so no listener is ever cancelled with one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
