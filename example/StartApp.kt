/*
 * Drives the app from the splash screen to the main screen in one Robolectric run and records what
 * the pickup sheet then shows. The splash activity is built first, and the test waits until it has
 * asked for a permission. The grant and its result callback are then both made by hand. The Intent
 * the splash started builds MainActivity, a GPS fix is simulated on the shadow LocationManager,
 * and the looper runs until is_halte_process is false. The sheet's texts go to standard output,
 * and the decor view is drawn into a bitmap saved as a PNG.
 */
package com.selretor.tronuser

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here (mvn -B -ntp test -Dtest=StartApp): the backend
 * stand-in answers under ApiClient.BASE_URL, the rider grants fine location and is in Soreang, and
 * once MainActivity shows the pickup sheet its texts are printed and its screen is written to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the location request") { shadowOf(splash).lastRequestedPermission != null }
        // The shadow grant comes before the callback, so any permission check made from inside
        // that callback already sees the permission as given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        splash.onRequestPermissionsResult(701, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        pass(5000)

        // nextStartedActivity consumes the Intent the splash queued during the 5000 ms pass above.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val gps = Location(LocationManager.GPS_PROVIDER).apply { latitude = -7.0280; longitude = 107.5180; time = System.currentTimeMillis() }
        // A short pass first lets work that MainActivity posted during setup run before the fix
        // arrives.
        pass(100)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(gps)
        pass(2000)
        waitFor("the nearest stop") { !is_halte_process }
        pass(500)

        val sheet = main.findViewById<View>(R.id.container)
        println("Screen: ${main.javaClass.simpleName}, sheet: ${main.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName}")
        println("  place:   ${sheet.findViewById<TextView>(R.id.tvName).text} / ${sheet.findViewById<TextView>(R.id.tvAddress).text}")
        println("  stop:    $srcHalteName")
        println("  button:  ${sheet.findViewById<Button>(R.id.btnPickup).text}")

        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode is what lets
        // draw produce real pixels.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The path is relative to the working directory, so the target directory must already
        // exist or the stream cannot be opened.
        File("target/start-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}
