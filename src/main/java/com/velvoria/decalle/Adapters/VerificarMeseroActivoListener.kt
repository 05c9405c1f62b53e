/*
 * Passes true to the callback only when the waiter's record exists and its fcmToken is neither
 * null nor empty. A missing record, a missing or empty token, or a cancelled read all give false.
 */
package com.velvoria.decalle.Adapters

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class VerificarMeseroActivoListener (private val callback: (Boolean) -> Unit) : ValueEventListener {
    override fun onDataChange(durSnap: DataSnapshot) {
        if (!durSnap.exists()) {
            callback(false)
            return
        }
        val token = durSnap.child("fcmToken").getValue(String::class.java)
        callback(!token.isNullOrEmpty())
    }

    override fun onCancelled(snapError: DatabaseError) {
        callback(false)
    }
}
