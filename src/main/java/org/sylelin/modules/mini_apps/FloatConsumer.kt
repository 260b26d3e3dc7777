package org.sylelin.modules.mini_apps

/** Callback receiving a float value. */
fun interface FloatConsumer {
    /**
     * Primitive float avoids boxing compared with a generic consumer.
     */
    fun accept(v: Float)
}
