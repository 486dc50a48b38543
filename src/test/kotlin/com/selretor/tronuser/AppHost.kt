package com.selretor.tronuser

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.RiderBackend
import com.selretor.tronuser.API.ApiClient
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import com.squareup.picasso.PicassoProvider
import geocoder.KnownPlacesGeocoder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The host's part for the tests: a fresh process (the app's shared fields as at start), the backend
 * stand-in under ApiClient.BASE_URL, the geocoder stand-in as the device's, and the main looper run
 * until a screen shows what is awaited.
 */
@Config(shadows = [KnownPlacesGeocoder::class])
abstract class AppHost {
    lateinit var backend: RiderBackend
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences(PREFS_FILENAME, 0)

    @Before
    fun startHost() {
        val shared = Class.forName("com.selretor.tronuser.SharingVariableKt")
        for (field in shared.declaredFields.filter { !java.lang.reflect.Modifier.isFinal(it.modifiers) }) {
            field.isAccessible = true
            field.set(null, when (field.type) {
                String::class.java -> ""
                Double::class.java, java.lang.Double::class.java -> 0.0
                Int::class.java, Integer::class.java -> 0
                Long::class.java -> 0L
                Float::class.java, java.lang.Float::class.java -> 0f
                Boolean::class.java -> false
                else -> null
            })
        }
        numPassangers = 1
        paymentMethod = "0"
        // Android installs the manifest's content providers when the process starts
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.selretor.tronuser.com.squareup.picasso")
        backend = RiderBackend().start()
        ApiClient.BASE_URL = backend.baseUrl
        // Retrofit delivers callbacks on the main looper when the VM says it is Android's, as on a phone
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        ApiClient.getClient
        System.setProperty("java.vm.name", vm)
    }

    @After
    fun stopHost() = backend.stop()

    /** A registered rider, saved as a successful OTP login saves it. */
    fun loginRider(email: String = "sari@example.com", phone: String = "081234567890"): RiderBackend.Rider {
        val rider = backend.register(email, phone, "Sari", "Lestari")
        prefs.edit().putString("rider_id", rider.id).putString("rider_phone_number", phone).putString("rider_session", "s1")
            .putString("rider_email", email).putString("rider_first_name", "Sari").putString("rider_last_name", "Lestari").apply()
        user_id = rider.id
        user_phone = phone
        user_session = "s1"
        user_email = email
        user_first_name = "Sari"
        user_last_name = "Lestari"
        user_name = "Sari Lestari"
        return rider
    }

    /** Runs the main looper (answers of the backend come on it), or only waits if not [idle], until [done] holds. */
    fun waitFor(what: String, idle: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Lets [ms] of the app's own clock pass (its delays, countdowns and polling). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun Dialog.click(id: Int) = findViewById<TextView>(id).performClick()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** Whether any view on the screen, a snackbar's too, shows [text]. */
    fun Activity.shows(text: String): Boolean {
        fun View.has(): Boolean = (this is TextView && this.text.toString() == text) || (this is ViewGroup && (0 until childCount).any { getChildAt(it).has() })
        return window.decorView.has()
    }

    fun Activity.started() = shadowOf(this).nextStartedActivity
}
