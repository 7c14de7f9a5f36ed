/*
 * Decides when the splash screen may start the game by tracking two conditions: question data
 * present in the database, and the intro timer having run. loadGame starts a count query and a
 * one-second timer together. An empty database triggers loadDB, which seeds it from the bundled
 * JSON questions. Both paths set initGame, so appContentLoaded and animsFinished tell which
 * condition holds.
 */
package com.meldera.quiz.modules.splash

import android.app.Application
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.model.questions.db.QuestionJson
import com.meldera.quiz.other.loadJsonFromAsset
import com.meldera.quiz.repositories.database.DatabaseManager

class SplashViewModel(application: Application) : BaseViewModel(application) {

    private val _error = MutableLiveData<Boolean>()
    val error: LiveData<Boolean>
        get() = _error

    private val _initGame = MutableLiveData<Boolean>()
    val initGame: LiveData<Boolean>
        get() = _initGame

    var appContentLoaded = false
    var animsFinished = false

    fun animsFinished() {
        animsFinished = true
        _initGame.value = true
    }

    fun loadGame() {
        dataBackgroundProcess({ DatabaseManager.getCount(context) }, {
            // A non-Int result and a count of zero both fall through to seeding the database from
            // the asset.
            if (it is Int && it > 0) {
                appContentLoaded = true
                _initGame.value = true
            } else {
                loadDB()
            }
        })

        // Mark the animations as finished after a fixed delay
        Handler().postDelayed({
            // Handler() binds to the calling thread's Looper, so loadGame must be called from a
            // thread that has one, such as the main thread.
            animsFinished()
        }, 1000)
    }

    private fun loadDB() {
        val sData = loadJsonFromAsset(context)
        val gson = Gson()
        val questionArray =
            gson.fromJson<Array<QuestionJson>>(sData, Array<QuestionJson>::class.java)
        val questions =
            questionArray.map {
                Question(
                    category = it.category,
                    answer1 = it.answer1,
                    answer2 = it.answer2,
                    answer3 = it.answer3,
                    answerCorrect = it.answerCorrect,
                    question = it.question,
                    difficulty = it.difficulty,
                    link = it.link
                )
            }.toCollection(ArrayList())
        // Rows are inserted in ascending difficulty; sortBy is stable, so questions of equal
        // difficulty keep their JSON order.
        if (questions.size > 1) questions.sortBy { it.difficulty }
        dataBackgroundProcess({
            DatabaseManager.addQuestions(
                context,
                questions
            )
        }, {
            // Only a LongArray result is handled: an empty one sets error, and any other type
            // changes neither LiveData.
            if (it is LongArray) {
                if (it.isNotEmpty()) {
                    appContentLoaded = true
                    _initGame.value = true
                } else {
                    _error.value = true
                }
            }
        })
    }

    companion object {
        private const val TAG = "SplashViewModel"
    }
}
