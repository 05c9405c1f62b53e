/*
 * Contract for objects that can detach their Firebase database listeners.
 */
package com.velvoria.decalle

interface FirebaseListenerManager {
    fun removeFirebaseListeners()
}
