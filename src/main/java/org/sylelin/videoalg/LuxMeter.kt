/*
 * Listens to the device light sensor and sends each reading, raised to at least zero, to a
 * LowLightController. start registers only once. If there is no sensor manager, no light sensor,
 * or registration fails, started stays false and a later start call tries again. stop unregisters,
 * ignores any error, and clears the manager so it can be started again.
 */
package org.sylelin.videoalg

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class LuxMeter(
    context: Context,
    private val controller: LowLightController,
) : SensorEventListener {

    private val appContext = context.applicationContext
    private var manager: SensorManager? = null
    private var started = false

    fun start() {
        if (started) return
        val sm = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
        val sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT) ?: return
        val ok = sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        if (ok) {
            manager = sm
            started = true
        }
    }

    fun stop() {
        if (!started) return
        started = false
        try {
            manager?.unregisterListener(this)
        } catch (_: Throwable) {
        }
        manager = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_LIGHT) return
        val lux = event.values.firstOrNull() ?: return
        controller.onLuxSample(maxOf(0f, lux))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
