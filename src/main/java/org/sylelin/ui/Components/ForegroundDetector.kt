/*
 * Counts started activities through lifecycle callbacks and tells listeners when the count goes
 * from zero to one and back to zero. Constructing it registers the callbacks and publishes the
 * instance that getInstance returns; before that, getInstance returns null.
 */
package org.sylelin.ui.Components

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells whether an activity of the app is started, from the activity lifecycle callbacks of
 * [application]; the app creates the one instance at start.
 */
class ForegroundDetector(application: Application) : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    private var started = 0
    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    val isForeground: Boolean get() = started > 0

    init {
        instance = this
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: Listener) {
        // Adding the same listener twice keeps one entry, so it is notified once.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (++started == 1) listeners.forEach { it.onBecameForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        // The positive check keeps the count from going below zero when a stop arrives without a
        // matching start, such as for an activity started before registration.
        if (started > 0 && --started == 0) listeners.forEach { it.onBecameBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @Volatile
        private var instance: ForegroundDetector? = null

        @JvmStatic
        fun getInstance(): ForegroundDetector? = instance
    }
}
