// Stand-in for Play services sign-in (com.google.android.gms.auth.api): the sign-in screen's result.
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Status

object Auth {
    val GoogleSignInApi = SignInApi()

    class SignInApi {
        /** No sign-in screen runs here, so every result is a failure with its message. */
        fun getSignInResultFromIntent(data: Intent): GoogleSignInResult? =
            GoogleSignInResult(Status(SIGN_IN_FAILED, GoogleSignInClient.NOT_AVAILABLE), null)
    }

    private const val SIGN_IN_FAILED = 12500
}
