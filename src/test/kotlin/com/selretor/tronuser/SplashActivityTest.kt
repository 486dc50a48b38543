/*
 * Robolectric tests of SplashActivity's start-up. A new rider gets a session saved under
 * rider_session, is asked for location, sees the splash images change on a schedule, and then
 * MainActivity opens. A rider already saved in prefs goes to MainActivity without being asked. A
 * refused or failing version check ends in the "Versi Tidak sama" dialog. A failing or unreachable
 * server ends in a toast and the activity finishing. The tests steer the server only through
 * backend.failing, backend.currentVersion and backend.stop.
 */
package com.selretor.tronuser

import android.Manifest
import android.content.pm.PackageManager
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The start. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppHost() {

    @Test
    fun newRiderIsAskedForLocationThenSeesTheSplashImagesThenTheMap() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the location request") { shadowOf(splash).lastRequestedPermission != null }
        // By the time location is requested, a session has been fetched and stored in both
        // user_session and prefs.
        assertTrue(user_session!!.isNotEmpty())
        assertEquals(user_session, prefs.getString("rider_session", ""))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric records the permission request but never answers it, so the result is
        // delivered by hand.
        splash.onRequestPermissionsResult(701, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val image = splash.findViewById<ImageView>(R.id.imageSplash)
        // Expected schedule: ic_splash2 after 2000 ms, ic_splash3 after 1000 more, and
        // MainActivity after another 2000.
        pass(2000)
        assertEquals(R.drawable.ic_splash2, shadowOf(image.drawable).createdFromResId)
        pass(1000)
        assertEquals(R.drawable.ic_splash3, shadowOf(image.drawable).createdFromResId)
        pass(2000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun savedRiderGoesStraightToTheMap() {
        // A saved phone number and rider id count as a saved rider. user_id is loaded from them,
        // and no permission is requested.
        prefs.edit().putString("rider_phone_number", "081234567890").putString("rider_id", "R001").apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("MainActivity") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("R001", user_id)
        assertEquals(null, shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun olderBuildIsRefusedWithTheServersMessageAsIsAFailingVersionCheck() {
        // A failing version check shows the same dialog title as an outdated build.
        backend.failing += "tron_rider_version"
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the failing check's dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val failing = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Versi Tidak sama", shadowOf(failing).title)
        backend.failing.clear()

        backend.currentVersion = 12
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // !== waits for a newer dialog, not the first one still held by ShadowAlertDialog.
        waitFor("the version dialog") { ShadowAlertDialog.getLatestAlertDialog() !== failing }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Versi Tidak sama", dialog.title)
        assertTrue(dialog.message.contains("update"))
    }

    @Test
    fun failingOrUnreachableServerShowsAToastAndCloses() {
        // A failing session call and a stopped server give different toasts, and both finish the
        // splash.
        backend.failing += "tron_rider_get_session"
        val failing = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Server bermasalah", ShadowToast.getTextOfLatestToast())
        assertTrue(failing.isFinishing)

        // The reset clears the first toast, so the second wait sees only the new one.
        ShadowToast.reset()
        backend.stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Jaringan Anda Bermasalah", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
    }
}
