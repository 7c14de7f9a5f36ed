/*
 * Runs one quiz round at a time. startQuestion loads the next stored question on a background
 * task, decrypts its texts and shuffles them into gameButtons, then emits startQuestion for the
 * screen. A CountDownTimer created by startTimer feeds millisUntilFinished and the countdown
 * LiveData. When the timer runs out, it sets questionFinished and calls gameButtonClicked, the
 * same entry point used after the screen records a tap or a skip. The outcome updates the stored
 * question, brains and score through DatabaseManager and MainManager, and it is pushed out as
 * highlight, sound and result LiveData.
 */
package com.meldera.quiz.modules.game

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.crypto.AESUtils
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.other.Constants.BrainsCost
import com.meldera.quiz.other.Constants.MILLISECONDS_PER_QUESTION
import com.meldera.quiz.other.Constants.QuestionFinished
import com.meldera.quiz.other.Constants.SCORE_FACTOR_NEGATIVE
import com.meldera.quiz.other.Constants.SCORE_FACTOR_POSITIVE_PER_SECOND
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
import java.util.Random

class GameViewModel(application: Application) : BaseViewModel(application) {
    // sound resource to play
    private val _playSound = MutableLiveData<Int>()

    private val _millisCountdown = MutableLiveData<Long>()
    val millisCountdown: LiveData<Long>
        get() = _millisCountdown

    /**
     * Reset in startQuestion, so the warning sound and the shake fire at most once per question.
     */
    private var animCountdownIsShaking: Boolean = false
    private val _animCountdown = MutableLiveData<Boolean>()
    val animCountdown: LiveData<Boolean>
        get() = _animCountdown

    private val _startQuestion = MutableLiveData<Boolean>()
    val startQuestion: LiveData<Boolean>
        get() = _startQuestion

    private val _enableButtons = MutableLiveData<Boolean>()
    val enableButtons: LiveData<Boolean>
        get() = _enableButtons

    /**
     * First is whether the answer counted as correct; second is the stored score read at the
     * moment of emitting.
     */
    private val _isCorrectAnswered = MutableLiveData<Pair<Boolean, Int>>()
    val isCorrectAnswered: LiveData<Pair<Boolean, Int>>
        get() = _isCorrectAnswered

    /**
     * First is the index of the correct button and second the index the user picked wrongly;
     * either may be null, e.g. Pair(null, 2) marks only a missed second-chance pick.
     */
    private val _buttonsToHighlight = MutableLiveData<Pair<Int?, Int?>>()
    val buttonsToHighlight: LiveData<Pair<Int?, Int?>>
        get() = _buttonsToHighlight

    private val _updateBrains = MutableLiveData<Int>()
    val updateBrains: LiveData<Int>
        get() = _updateBrains
    /**
     * Indices into gameButtons of two wrong answers to hide.
     */
    private val _removeButtons = MutableLiveData<ArrayList<Int>>()
    val removeButtons: LiveData<ArrayList<Int>>
        get() = _removeButtons

    /**
     * Carries the cost just spent, or null when the user lacked the brains for it.
     */
    private val _helpButtonAction = MutableLiveData<BrainsCost?>()
    val helpButtonAction: LiveData<BrainsCost?>
        get() = _helpButtonAction

    val playSound: LiveData<Int>
        get() = _playSound


    private var timer: CountDownTimer? = null
    private var timerState: TimerState = TimerState.Stopped
    /**
     * Remaining time of the running or paused countdown; it is written on each tick and read both
     * to resume after a pause and to compute the score of a correct answer.
     */
    var millisUntilFinished: Long = 0


    /**
     * The caller must set this to the outcome before gameButtonClicked runs; it is cleared when a
     * new question starts.
     */
    var questionFinished: QuestionFinished? = null
    /**
     * When true, one wrong pick is forgiven; that pick or the next question clears it.
     */
    var secondChance = false

    /**
     * While true, startQuestion does nothing.
     */
    var adIsBeingShown = false // to check if it should go to question or not


    enum class TimerState {
        Stopped, Paused, Running
    }

    // question / answers
    var scoreToAdd: Int = 0
    var questionSelected: Question? = null // selected question / answers
    /**
     * Holds the shuffled answers of the current question; indices 0 to 3 match the button
     * positions used by every other method.
     */
    var gameButtons: ArrayList<GameButton> = ArrayList(4)

    /**
     * Reads a fresh PreferencesManager on every access, so it reflects the latest addScore.
     */
    val score get() = PreferencesManager(context).score

    private fun getBrains() = PreferencesManager(context).brains

    // Start question
    fun startQuestion(showNewCard: Boolean) {
        // All per-question state is reset before the load, so leftovers of the previous round,
        // such as an unused second chance, do not carry over.
        if (!adIsBeingShown) {
            questionFinished = null
            secondChance = false
            updateBrainsText()
            _millisCountdown.value = MILLISECONDS_PER_QUESTION // to refresh countdown ui
            animCountdownIsShaking = false
            // The lookup runs off the main thread; the second lambda receives its result and acts
            // only when it is a Question.
            dataBackgroundProcess({ DatabaseManager.getNextQuestion(context) }, {
                if (it is Question) {
                    try {
                        // assign question values + decrypt
                        questionSelected =
                            Question(
                                category = it.category,
                                answer1 = AESUtils.decrypt(it.answer1, "YOUR_AES_KEY"),
                                answer2 = AESUtils.decrypt(it.answer2, "YOUR_AES_KEY"),
                                answer3 = AESUtils.decrypt(it.answer3, "YOUR_AES_KEY"),
                                answerCorrect = AESUtils.decrypt(
                                    it.answerCorrect,
                                    "YOUR_AES_KEY"
                                ),
                                question = AESUtils.decrypt(it.question, "YOUR_AES_KEY"),
                                difficulty = it.difficulty,
                                link = AESUtils.decrypt(it.link, "YOUR_AES_KEY"),
                                isAnswered = it.isAnswered
                            )
                        Log.d("randomQuestionPos", "final pos difficulty: ${it.difficulty}")
                        // The id is copied separately so that markQuestionAs later updates the
                        // same database row.
                        questionSelected?.id = it.id

                        setGameButtons(showNewCard)
                    } catch (e: Exception) {
                        // A failed decryption is only logged: questionSelected keeps its earlier
                        // value and startQuestion is not emitted, so no new round begins.
                        e.localizedMessage?.let { exceptionHere ->
                            Log.e(
                                "startQuestion",
                                exceptionHere
                            )
                        }
                    }
                }
            })
        }
    }

    fun updateBrainsText() {
        _updateBrains.value = getBrains()
    }

    private fun setGameButtons(shouldSwipe: Boolean) {
        // randomize buttons
        val uniqueSet = LinkedHashSet<Int>()
        // Draws from 1 to 4 until all four are present, and the LinkedHashSet keeps first-draw
        // order, giving a random permutation. E.g. draws 3, 3, 1, 4, 2 give the order 3, 1, 4, 2,
        // which puts answer2, the correct answer, answer3 and answer1 on buttons 0 to 3.
        while (uniqueSet.size < 4) uniqueSet.add(Random().nextInt(4) + 1)
        gameButtons.clear()
        for (s in uniqueSet) {
            when (s) {
                // Value 1 is the only one marked correct, so exactly one button holds the right
                // answer.
                1 -> gameButtons.add(GameButton(questionSelected?.answerCorrect ?: "", true))
                2 -> gameButtons.add(GameButton(questionSelected?.answer1 ?: "", false))
                3 -> gameButtons.add(GameButton(questionSelected?.answer2 ?: "", false))
                4 -> gameButtons.add(GameButton(questionSelected?.answer3 ?: "", false))
            }
        }
        // Emitted only after gameButtons is fully built, so observers read a complete list.
        _startQuestion.value = shouldSwipe
    }

    /**
     * Picks random positions until it holds two distinct ones whose buttons are wrong; the correct
     * button is never chosen because its isCorrect check fails.
     */
    fun minus2Action() {
        val listWrong = ArrayList<Int>(2)
        while (listWrong.size < 2) {
            val x = (0..3).random()
            if (!listWrong.contains(x)) {
                if (!gameButtons[x].isCorrect) listWrong.add(x)
            }
        }
        _removeButtons.value = listWrong
    }

    fun gameButtonClicked() {
        // With a second chance a wrong pick keeps the timer running and the buttons enabled, so the
        // user can pick again. A right pick, a timeout or a skip ends the round as usual.
        val buttonPos = questionFinished?.ordinal ?: QuestionFinished.TIME_FINISHED.ordinal
        // The round is frozen unless a second chance is active and the pick is a wrong button.
        // E.g. with a second chance, a wrong tap on index 2 leaves the timer and buttons running
        // while checkIfAnswerIsCorrect only marks that pick.
        if (!secondChance || buttonPos > 3 || gameButtons[buttonPos].isCorrect) {
            stopTimer()
            _animCountdown.value = false
            _enableButtons.value = false
        }
        when (questionFinished) {
            QuestionFinished.BUTTON_1_CLICKED -> {
                checkIfAnswerIsCorrect(0)
            }
            QuestionFinished.BUTTON_2_CLICKED -> {
                checkIfAnswerIsCorrect(1)
            }
            QuestionFinished.BUTTON_3_CLICKED -> {
                checkIfAnswerIsCorrect(2)
            }
            QuestionFinished.BUTTON_4_CLICKED -> {
                checkIfAnswerIsCorrect(3)
            }
            // A timeout costs the same as a wrong answer and reveals the correct button, with no
            // wrong pick to mark.
            QuestionFinished.TIME_FINISHED -> {
                scoreToAdd = SCORE_FACTOR_NEGATIVE
                markQuestionAs(Question.Companion.Answered.WRONG, scoreToAdd)
                _isCorrectAnswered.value = Pair(first = false, second = score)
                updateScore(false)
                _playSound.value = R.raw.wrong
                if (gameButtons[0].isCorrect) {
                    _buttonsToHighlight.value = Pair(0, null)
                } else if (gameButtons[1].isCorrect) {
                    _buttonsToHighlight.value = Pair(1, null)
                } else if (gameButtons[2].isCorrect) {
                    _buttonsToHighlight.value = Pair(2, null)
                } else if (gameButtons[3].isCorrect) {
                    _buttonsToHighlight.value = Pair(3, null)
                }
            }
            // A skip stores the question as not answered with zero score and leaves score and
            // brains unchanged here; it shows the correct button and loads the next card after one
            // second.
            QuestionFinished.NEXT_QUESTION -> {
                scoreToAdd = 0
                markQuestionAs(Question.Companion.Answered.NOT_ANSWERED, scoreToAdd)
                if (gameButtons[0].isCorrect) {
                    _buttonsToHighlight.value = Pair(0, null)
                } else if (gameButtons[1].isCorrect) {
                    _buttonsToHighlight.value = Pair(1, null)
                } else if (gameButtons[2].isCorrect) {
                    _buttonsToHighlight.value = Pair(2, null)
                } else if (gameButtons[3].isCorrect) {
                    _buttonsToHighlight.value = Pair(3, null)
                }
                Handler().postDelayed({ startQuestion(showNewCard = true) }, 1000)
            }
            else -> {}
        }
    }

    /**
     * For the right answer, this awards one brain and a score from the whole seconds left; e.g.
     * 7850 ms left counts as 7 seconds, multiplied by SCORE_FACTOR_POSITIVE_PER_SECOND.
     */
    private fun checkIfAnswerIsCorrect(buttonPos: Int) {
        if (gameButtons[buttonPos].isCorrect) {
            MainManager.getInstance(context).addBrains(1)
            scoreToAdd = ((SCORE_FACTOR_POSITIVE_PER_SECOND * (millisUntilFinished / 1000)).toInt())
            markQuestionAs(
                Question.Companion.Answered.CORRECT,
                scoreToAdd
            )
            // score is read here before updateScore runs, so the pair carries the total from
            // before this answer.
            _isCorrectAnswered.value = Pair(first = true, second = score)
            updateScore(true)
            _playSound.value = R.raw.right
            _buttonsToHighlight.value = Pair(buttonPos, null)
        } else {
            // Consumes the second chance with no score, sound or database change; only the wrong
            // pick is marked.
            if (secondChance) {
                secondChance = false
                _buttonsToHighlight.value = Pair(null, buttonPos)
            } else {
                scoreToAdd = SCORE_FACTOR_NEGATIVE
                markQuestionAs(Question.Companion.Answered.WRONG, scoreToAdd)
                _isCorrectAnswered.value = Pair(first = false, second = score)
                updateScore(false)
                _playSound.value = R.raw.wrong
                if (gameButtons[0].isCorrect) {
                    _buttonsToHighlight.value = Pair(
                        0,
                        buttonPos
                    ) // first is the correct answer, second is the selected by the user
                } else if (gameButtons[1].isCorrect) {
                    _buttonsToHighlight.value = Pair(1, buttonPos)
                } else if (gameButtons[2].isCorrect) {
                    _buttonsToHighlight.value = Pair(2, buttonPos)
                } else if (gameButtons[3].isCorrect) {
                    _buttonsToHighlight.value = Pair(3, buttonPos)
                }
            }
        }
    }

    // if answered, update database
    private fun markQuestionAs(answered: Question.Companion.Answered, score: Int) {
        // Does nothing when no question is loaded; otherwise the changed object is written back on
        // a background task.
        questionSelected?.let {
            it.isAnswered = answered.value
            it.score = score
            dataBackgroundProcess({ DatabaseManager.updateQuestion(context, it) })
        }
    }

    // update score shared preferences
    private fun updateScore(shouldAdd: Boolean) {
        // Adds the same time-based amount as scoreToAdd for a correct answer, and subtracts
        // SCORE_FACTOR_NEGATIVE otherwise.
        if (shouldAdd) {
            MainManager.getInstance(context)
                .addScore((SCORE_FACTOR_POSITIVE_PER_SECOND * (millisUntilFinished / 1000)).toInt())
        } else {
            MainManager.getInstance(context)
                .addScore(-SCORE_FACTOR_NEGATIVE)
        }
    }

    /**
     * Spends brains only when the balance covers the cost; otherwise it pauses the countdown and
     * emits null, and the timer stays paused until resumeTimer is called.
     */
    fun helpButtonClicked(cost: BrainsCost) {
        if (getBrains() >= cost.value) {
            MainManager.getInstance(context).addBrains(-cost.value)
            updateBrainsText()
            _playSound.value = R.raw.help_button
            _helpButtonAction.value = cost
        } else {
            pauseTimer()
            _helpButtonAction.value = null
        }
    }

    // Setup countdown that will be used for every question
    private fun initCountdown(millisInFuture: Long) {
        // A non-positive duration starts nothing and leaves timerState as it was.
        if (millisInFuture > 0) {
            timerState = TimerState.Running
            // Ticks every 200 ms, and each call builds a new timer object.
            timer = object : CountDownTimer(millisInFuture, 200) {
                override fun onTick(millisUntilFinished: Long) {
                    this@GameViewModel.millisUntilFinished = millisUntilFinished
                    updateCountdown()
                }

                // On expiry, the outcome is set to a timeout and routed through the same
                // gameButtonClicked path as a tap.
                override fun onFinish() {
                    updateCountdown()
                    _millisCountdown.value = 0
                    timerState = TimerState.Stopped
                    questionFinished = QuestionFinished.TIME_FINISHED
                    gameButtonClicked()
                }
            }
            timer?.start()
        }
    }

    /**
     * A resume restarts from the time saved at the last tick; otherwise a full
     * MILLISECONDS_PER_QUESTION run begins.
     */
    fun startTimer(resume: Boolean) {
        if (resume) {
            initCountdown(millisUntilFinished)
        } else {
            initCountdown(MILLISECONDS_PER_QUESTION)
        }
    }

    fun resumeTimer() {
        if (timerState == TimerState.Paused) {
            startTimer(true)
        }
    }

    /**
     * Only a running timer is paused; the remaining time stays in millisUntilFinished for
     * resumeTimer.
     */
    fun pauseTimer() {
        if (timerState == TimerState.Running) {
            timerState = TimerState.Paused
            timer?.cancel()
        }
    }

    /**
     * Acts only on a running timer, so a paused timer keeps the Paused state.
     */
    private fun stopTimer() {
        if (timerState == TimerState.Running) {
            timerState = TimerState.Stopped
            timer?.cancel()
        }
    }

    // update countdown ui
    private fun updateCountdown() {
        _millisCountdown.value = millisUntilFinished
        // At 4000 ms or less, the warning sound plays and the shake starts once, guarded by the
        // flag that is reset at each question.
        if (millisUntilFinished <= 4000 && !animCountdownIsShaking) {
            _playSound.value = R.raw.bip
            animCountdownIsShaking = true
            _animCountdown.value = true
        }
    }
}
