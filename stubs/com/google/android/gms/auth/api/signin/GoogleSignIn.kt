// Stand-in for Play services sign-in (com.google.android.gms.auth.api.signin), a sign-in service
// that is not rebuilt here. Nobody is signed in unless a caller sets signedInAccount; the sign-in
// screen can't be shown, so its result always fails with a status message.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

class GoogleSignInAccount(val displayName: String, val grantedScopes: Set<Scope>)

class GoogleSignInOptions private constructor(val scopeArray: Array<Scope>) {

    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopeArray.toMutableList()
        fun requestScopes(scope: Scope) = apply { scopes.add(scope) }
        fun build() = GoogleSignInOptions(scopes.toTypedArray())
    }

    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions(arrayOf(Scope("https://www.googleapis.com/auth/games_lite")))
    }
}

class GoogleSignInResult(val status: Status, val signInAccount: GoogleSignInAccount?) {
    val isSuccess: Boolean get() = status.isSuccess
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {

    /** Asks for a sign-in screen that this stand-in has not got. */
    val signInIntent: Intent get() = Intent(ACTION_SIGN_IN)

    fun silentSignIn(): Task<GoogleSignInAccount> =
        GoogleSignIn.signedInAccount?.let { Task(it) } ?: Task(null, IllegalStateException(NOT_AVAILABLE))

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val NOT_AVAILABLE = "Sign-in is not available on this device"
    }
}

object GoogleSignIn {

    /** The signed-in account; null until a caller signs one in. */
    @JvmStatic
    var signedInAccount: GoogleSignInAccount? = null

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(options)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = signedInAccount

    fun hasPermissions(account: GoogleSignInAccount?, vararg scopes: Scope): Boolean =
        account != null && account.grantedScopes.containsAll(scopes.toList())
}
