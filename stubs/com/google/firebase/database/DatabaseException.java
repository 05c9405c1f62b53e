// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database, not
// served by any registry): thrown for an invalid key or a value that does not fit the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
