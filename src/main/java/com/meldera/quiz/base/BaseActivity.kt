package com.meldera.quiz.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meldera.quiz.other.SoundService

/**
 * Base of every activity: creates the viewModel from the generic parameter VM, as BaseFragment
 * does, sets the layout and calls setViews.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    protected lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        setContentView(getLayoutResId())
        setViews()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun setViews()

    fun startSoundService() {
        startService(Intent(this, SoundService::class.java))
    }

    fun stopSoundService() {
        stopService(Intent(this, SoundService::class.java))
    }
}
