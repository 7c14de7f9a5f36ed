package com.meldera.quiz.modules.splash

import android.content.Context
import android.content.Intent
import android.view.View
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.other.Navigator
import com.pics.quiz.R
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * The launcher: loads the current language's questions, then opens the menu once both the content
 * is loaded and the animations are done.
 */
class SplashActivity : BaseActivity<SplashViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun setViews() {
        viewModel.initGame.observe(this) {
            if (viewModel.appContentLoaded && viewModel.animsFinished) {
                Navigator.startMenuActivity(this)
            }
        }
        viewModel.error.observe(this) { error ->
            if (error) splashErrorText.visibility = View.VISIBLE
        }
        viewModel.loadGame()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java)
        }
    }
}
