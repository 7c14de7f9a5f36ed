// Stand-in for Play services (com.google.android.gms.common.api): the outcome of a call.
package com.google.android.gms.common.api

class Status(val statusCode: Int, val statusMessage: String?) {
    val isSuccess: Boolean get() = statusCode == 0
}
