// Stand-in for Play services Drive (com.google.android.gms.drive), not served here: its scope only.
package com.google.android.gms.drive

import com.google.android.gms.common.api.Scope

object Drive {
    @JvmField
    val SCOPE_APPFOLDER = Scope("https://www.googleapis.com/auth/drive.appdata")
}
