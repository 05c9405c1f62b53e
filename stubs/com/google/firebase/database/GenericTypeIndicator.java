// Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database, not
// served by any registry): a subclass names the generic type a snapshot is read as.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GenericTypeIndicator<T> {
    Type type() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
