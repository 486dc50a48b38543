package com.selretor.tronuser

/**
 * The constants Android's build generates for a debug build of this app.
 */
object BuildConfig {
    const val DEBUG = true
}
