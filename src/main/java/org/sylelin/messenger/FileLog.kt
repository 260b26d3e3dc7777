package org.sylelin.messenger

import android.util.Log

/** The app's log: debug lines when [BuildVars.LOGS_ENABLED], errors always. */
object FileLog {
    private const val TAG = "sylelin"

    @JvmStatic
    fun d(message: String?) {
        if (BuildVars.LOGS_ENABLED) Log.d(TAG, message ?: "null")
    }

    @JvmStatic
    fun w(message: String?) {
        if (BuildVars.LOGS_ENABLED) Log.w(TAG, message ?: "null")
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message ?: "null")
    }

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) {
        Log.e(TAG, message ?: "null", throwable)
    }

    @JvmStatic
    fun e(throwable: Throwable?) {
        Log.e(TAG, throwable?.message ?: "error", throwable)
    }
}
