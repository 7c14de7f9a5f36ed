package com.meldera.quiz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the app as Android would under Robolectric: the main looper, the clock and started activities. */
object Robo {

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper and the clock in 50 ms steps, letting background work finish, until done() holds. */
    fun waitUntil(maxMillis: Long = 20_000, done: () -> Boolean): Boolean {
        var waited = 0L
        while (!done()) {
            if (waited >= maxMillis) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            waited += 50
        }
        return true
    }

    fun idle(millis: Long) = waitUntil(millis) { false }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Starts the manifest's launcher and follows the activities it starts until one of type T is in front. */
    fun <T : Activity> launch(type: Class<T>): T {
        var current: Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (!type.isInstance(current)) {
            var next: Intent? = null
            check(waitUntil { nextStarted().also { next = it } != null }) { "stuck on ${current.javaClass.simpleName}" }
            current = start(next!!)
        }
        return type.cast(current)!!
    }
}
