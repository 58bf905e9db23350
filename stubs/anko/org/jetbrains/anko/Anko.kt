// Stand-in for the parts of Anko that the app calls, since no registry here serves Anko.
package org.jetbrains.anko

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

interface AnkoLogger

val Context.defaultSharedPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs the task on a background thread; an exception it throws is printed, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    thread {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Posts f to the main looper with the receiver, unless the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    // Always posts, even on the main thread, unlike Anko.
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
