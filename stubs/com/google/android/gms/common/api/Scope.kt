// Stand-in for Play services (com.google.android.gms.common.api): an OAuth scope name.
package com.google.android.gms.common.api

data class Scope(val scopeUri: String)
