package com.meldera.quiz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.PlayStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.Games
import com.meldera.quiz.crypto.AESUtils
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.SingletonHolder
import com.meldera.quiz.repositories.database.AppDatabase
import com.meldera.quiz.repositories.database.QuestionDAO
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/** Drives the app as Android would under Robolectric: the main looper, the clock and started activities. */
object Robo {

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs database work off the main thread, as Room asks. */
    fun <T> db(work: QuestionDAO.() -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching { AppDatabase.getInstance(app).questionDao().work() } }.join()
        return result!!.getOrThrow()
    }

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

    /** Starts the activity that the app asks for next. */
    fun <T : Activity> follow(): T {
        var next: Intent? = null
        check(waitUntil { nextStarted().also { next = it } != null }) { "no activity started" }
        return start(next!!)
    }

    /** Starts the manifest's launcher and follows the activities it starts until one of type T is in front. */
    fun <T : Activity> launch(type: Class<T>): T {
        var current: Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (!type.isInstance(current)) current = follow()
        return type.cast(current)!!
    }

    fun text(encrypted: String?) = AESUtils.decrypt(encrypted, "YOUR_AES_KEY")

    /** Marks the stored questions as answered. */
    fun answer(questions: List<Question>, answered: Question.Companion.Answered) {
        questions.forEach { it.isAnswered = answered.value }
        db { updateAll(*questions.toTypedArray()) }
    }
}

/**
 * Each test starts with the app's and the stand-ins' singletons empty, as on a fresh install; that
 * includes the view models' factory and the open databases, which would keep the first test's
 * Application. Frames come with the clock, one per 50 ms step, so an endless animation cannot keep
 * the looper busy.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
abstract class AppTest {
    @Before
    fun freshSingletons() {
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(MainManager, null)
        (AppDatabase::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        PlayStore.products.clear()
        PlayStore.purchases.clear()
        GoogleSignIn.signedInAccount = null
        Games.scores.clear()
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50))
    }
}
