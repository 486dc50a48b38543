/*
 * Drives the rider's account screens through Robolectric against the RiderBackend that AppHost
 * starts, and checks what each screen shows, where it navigates and what it saves. Most tests
 * begin with loginRider or backend.register, so the backend already knows a rider. They then build
 * an activity, type into its fields and click, and use waitFor to run the main looper until the
 * backend's answer reaches the screen. Toasts are read through the toast helper, navigation
 * through started(), and saved state through prefs and the shared user_* fields. Failure paths add
 * call names to backend.failing before the screen is built.
 */
package com.selretor.tronuser

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.webkit.WebView
import com.selretor.tronuser.Activity.AuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login, register, profile, edit, messages, voucher, share, PakeTron, web pages. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppHost() {
    /**
     * One number is shared by the OTP tests, so the Intent extra, the backend's SMS log and the
     * saved prefs can all be compared against it.
     */
    private val phone = "081234567890"

    /**
     * Resetting first means a toast left over from an earlier step cannot satisfy the wait. The
     * helper returns the latest toast text once one has appeared after the action runs, and fails
     * the test after waitFor's 10 second limit.
     */
    private fun toast(after: () -> Unit): String? {
        ShadowToast.reset()
        after()
        waitFor("a toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Builds the OTP screen directly with the phone extra, skipping the login screen that would
     * otherwise start it.
     */
    private fun otpScreen() = Robolectric.buildActivity(AuthenticationActivity::class.java,
        Intent(app, AuthenticationActivity::class.java).putExtra("phone", phone)).setup().get()

    /**
     * Types one digit into each of the four OTP boxes; otp needs at least four characters or
     * otp[i] throws.
     */
    private fun AuthenticationActivity.typeOtp(otp: String) =
        listOf(R.id.tvOtp1, R.id.tvOtp2, R.id.tvOtp3, R.id.tvOtp4).forEachIndexed { i, id -> type(id, otp[i].toString()) }

    @Test
    fun loginSendsAnOtpWhoseCodeSavesTheRider() {
        val rider = backend.register("sari@example.com", phone, "Sari", "Lestari")
        val login = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        login.type(R.id.textPhone, phone)
        login.findViewById<View>(R.id.btnStartLogin).performClick()
        // The login asks the backend before it starts the OTP screen, so the test waits until an
        // Intent is queued; peek leaves it in place for started() to consume.
        waitFor("the OTP screen") { shadowOf(login).peekNextStartedActivity() != null }
        val request = login.started()
        assertEquals(AuthenticationActivity::class.java.name, request.component!!.className)
        // The expiry is read as seconds; the countdown below shows 120 s as 02:00, and as 01:59
        // one tick later.
        assertEquals("120", otp_expiry)

        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, request).setup().get()
        // pass(0) runs what is due now without moving the clock, so the timer may read before or
        // just after its first tick, which is why both texts are accepted.
        pass(0)
        assertTrue(auth.text(R.id.tvTimer) in listOf("02:00", "01:59"))
        assertTrue(auth.text(R.id.tvNotice).contains(phone))
        // The SMS log entry is taken as the phone, a space, then the code; substringAfter keeps
        // everything after the first space.
        val otp = backend.smsLog.single().substringAfter(' ')
        // Focus is placed on the first box, so the check that typing one digit moves focus to the
        // second box means something.
        auth.findViewById<View>(R.id.tvOtp1).requestFocus()
        auth.type(R.id.tvOtp1, otp.substring(0, 1))
        assertTrue(auth.findViewById<View>(R.id.tvOtp2).hasFocus())
        // typeOtp rewrites all four boxes, the first included, before the submit button is checked
        // as enabled.
        auth.typeOtp(otp)
        assertTrue(auth.findViewById<View>(R.id.btnSubmit).isEnabled)
        auth.findViewById<View>(R.id.btnSubmit).performClick()
        // The OTP screen finishing is the sign that the login has completed; the checks after it
        // look at both prefs and the shared fields the app reads at runtime.
        waitFor("the login") { auth.isFinishing }
        assertEquals(rider.id, prefs.getString("rider_id", ""))
        assertEquals(phone, prefs.getString("rider_phone_number", ""))
        assertEquals(rider.id, user_id)
        assertTrue(user_session!!.isNotEmpty())
    }

    @Test
    fun wrongOtpFailsAndANewCodeCanBeAskedOnceTheCountdownEnds() {
        backend.register("sari@example.com", phone, "Sari", "Lestari")
        // This test skips the login that would set the expiry, so it is set by hand; its 120 s is
        // the countdown that the later pass runs out.
        otp_expiry = "120"
        val auth = otpScreen()
        auth.typeOtp("0000")
        auth.findViewById<View>(R.id.btnSubmit).performClick()
        // The refusal comes as a snackbar, so shows() searches the whole view tree instead of
        // using the toast helper.
        waitFor("the snackbar") { auth.shows("Otp Gagal") }
        // user_id stays at the empty string AppHost reset it to.
        assertEquals("", user_id)

        assertEquals(View.INVISIBLE, auth.findViewById<View>(R.id.tvRequestNewCode).visibility)
        // 120000 ms is the whole 120 s countdown; the request-new-code link becomes visible only
        // after it.
        pass(120000)
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.tvRequestNewCode).visibility)
        auth.findViewById<View>(R.id.tvRequestNewCode).performClick()
        // Waiting for exactly one entry also shows that opening the OTP screen sent no SMS by
        // itself.
        waitFor("the new code") { backend.smsLog.size == 1 }
        assertTrue(backend.smsLog.single().startsWith(phone))
    }

    @Test
    fun loginRegisterAndEditRefuseEachEmptyOrInvalidField() {
        val login = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val loginButton = login.findViewById<View>(R.id.btnStartLogin)
        // Login refusals come in order: an empty field, then text that is not a number, then a
        // well-formed number the backend does not know.
        assertEquals("Nomor Handphone tidak boleh kosong", toast { loginButton.performClick() })
        login.type(R.id.textPhone, "nomor")
        assertEquals("Nomor Handphone tidak valid", toast { loginButton.performClick() })
        login.type(R.id.textPhone, "089999999999")
        assertEquals("Email atau Password salah", toast { loginButton.performClick() })

        backend.register("dipakai@example.com", "082222222222", "Sudah", "Ada")
        val register = Robolectric.buildActivity(RegisterNowActivity::class.java).setup().get()
        val registerButton = register.findViewById<View>(R.id.btnRegister)
        // Each click is made with the remaining fields still empty and must give the refusal for
        // the first empty one; that field is then filled. The list order is therefore the order in
        // which the screen checks its fields. For example, the first click with nothing typed
        // expects the email refusal, and the second, after the email is typed, expects the
        // password refusal.
        for ((field, value, refusal) in listOf(
            Triple(R.id.textEmail, "dipakai@example.com", "Email tidak boleh kosong"),
            Triple(R.id.textPassword, "rahasia", "Password tidak boleh kosong"),
            Triple(R.id.textFirstName, "Budi", "Nama Depan tidak boleh kosong"),
            Triple(R.id.textLastName, "Santoso", "Nama Belakang tidak boleh kosong"),
            Triple(R.id.textPhone, "083333333333", "Telpon tidak boleh kosong"))) {
            assertEquals(refusal, toast { registerButton.performClick() })
            register.type(field, value)
        }
        // With every field filled, the email already registered above makes the sign-up fail with
        // the in-use message.
        assertEquals("Email atau telpon sudah dipakai", toast { registerButton.performClick() })
        register.type(R.id.textEmail, "bukan-email")
        assertEquals("Email tidak valid", toast { registerButton.performClick() })

        loginRider()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val save = edit.findViewById<View>(R.id.btnRegister)
        // Fields are emptied one at a time and not refilled, from phone back to email. Each click
        // therefore finds the field just cleared to be the first empty one in the screen's check
        // order (email, first name, last name, phone). For example, once phone and last name are
        // both empty, the last-name refusal is the one shown.
        for ((field, refusal) in listOf(R.id.textPhone to "Telpon tidak boleh kosong", R.id.textLastName to "Nama Belakang tidak boleh kosong",
            R.id.textFirstName to "Nama Depan tidak boleh kosong", R.id.textEmail to "Email tidak boleh kosong")) {
            edit.type(field, "")
            assertEquals(refusal, toast { save.performClick() })
        }
        edit.type(R.id.textEmail, "bukan-email")
        assertEquals("Email tidak valid", toast { save.performClick() })
        // Refilling the form with the email of the other registered rider is expected to end in
        // the screen's server-error toast.
        listOf(R.id.textEmail to "dipakai@example.com", R.id.textFirstName to "Sari", R.id.textLastName to "L", R.id.textPhone to phone).forEach { edit.type(it.first, it.second) }
        assertEquals("Server Bermasalah", toast { save.performClick() })
    }

    @Test
    fun registerTogglesThePasswordAndSendsANewRiderToTheOtp() {
        val register = Robolectric.buildActivity(RegisterNowActivity::class.java).setup().get()
        val password = register.findViewById<EditText>(R.id.textPassword)
        // One tap shows the password as plain text and relabels the toggle; a second tap restores
        // the password variation.
        register.findViewById<View>(R.id.tvShowPassword).performClick()
        assertEquals("Sembunyikan Password", register.text(R.id.tvShowPassword))
        assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType)
        register.findViewById<View>(R.id.tvShowPassword).performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)

        listOf(R.id.textEmail to "budi@example.com", R.id.textPassword to "rahasia", R.id.textFirstName to "Budi",
            R.id.textLastName to "Santoso", R.id.textPhone to "083333333333").forEach { register.type(it.first, it.second) }
        register.findViewById<View>(R.id.btnRegister).performClick()
        waitFor("the OTP screen") { shadowOf(register).peekNextStartedActivity() != null }
        val request = register.started()
        assertEquals(AuthenticationActivity::class.java.name, request.component!!.className)
        // The new rider is sent to the OTP screen with its phone as the extra, and the backend has
        // logged one SMS to that number.
        assertEquals("083333333333", request.getStringExtra("phone"))
        assertTrue(backend.smsLog.single().startsWith("083333333333"))
    }

    @Test
    fun profileShowsTheRiderAndFreeRidesAndUploadsAGalleryPhoto() {
        val rider = loginRider()
        // A second rider registered with this rider as upline is what makes the free-ride count
        // read 1.
        backend.register("teman@example.com", "081111111111", "Teman", "Baik", upline = rider.id)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitFor("the free rides") { profile.text(R.id.tvTotalBonus) == "1" }
        assertEquals("Sari Lestari", profile.text(R.id.tvName))
        assertEquals(phone, profile.text(R.id.tvPhone))
        assertEquals("sari@example.com", profile.text(R.id.tvEmail))

        profile.findViewById<View>(R.id.profile_image).performClick()
        // The photo tap starts a pick for a result. The test answers it with a content URI whose
        // stream is a drawable from the app's own resources.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(image, app.resources.openRawResource(R.drawable.ic_choosetron))
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        // The ?v=1 suffix is expected on this rider's first upload.
        waitFor("the new photo") { user_picture!!.endsWith("photo-${rider.id}.jpg?v=1") }
        assertNotNull(rider.photo)
    }

    @Test
    fun profileLinksOpenTheirScreensAndLogoutClearsTheRider() {
        loginRider()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Each link is clicked in turn and its Intent consumed by started(), so the next check
        // reads the next Intent.
        for ((link, screen) in listOf(R.id.tvContact to WebActivity::class.java, R.id.tvPrivasi to WebActivity::class.java,
            R.id.tvSK to WebActivity::class.java, R.id.tvCodePromo to VoucherActivity::class.java,
            R.id.btnShareFriend to ShareActivity::class.java, R.id.tvEdit to EditProfileActivity::class.java)) {
            profile.findViewById<View>(link).performClick()
            assertEquals(screen.name, profile.started().component!!.className)
        }
        profile.findViewById<View>(R.id.tvRating).performClick()
        // The rating link starts a VIEW Intent instead of a screen of this app.
        assertEquals(Intent.ACTION_VIEW, profile.started().action)

        profile.findViewById<View>(R.id.textLogout).performClick()
        assertEquals(SplashActivity::class.java.name, profile.started().component!!.className)
        // The default "x" tells a value cleared to "" apart from a key that is missing.
        assertEquals("", prefs.getString("rider_phone_number", "x"))
        assertEquals("", prefs.getString("rider_id", "x"))
    }

    @Test
    fun editSavesAtTheBackendAndTheProfileShowsTheNewValues() {
        val rider = loginRider()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("sari@example.com", edit.text(R.id.textEmail))
        assertEquals("Lestari", edit.text(R.id.textLastName))
        edit.type(R.id.textEmail, "sari.dewi@example.com")
        edit.type(R.id.textFirstName, "Sari Dewi")
        edit.findViewById<View>(R.id.btnRegister).performClick()
        waitFor("the save") { edit.isFinishing }
        // rider.email is the backend's record, so it shows that the save reached the server;
        // user_name is rebuilt from the new first name and the old last name.
        assertEquals("sari.dewi@example.com", rider.email)
        assertEquals("Sari Dewi Lestari", user_name)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // A new profile screen loads from the backend again, so its email confirms the stored
        // value.
        waitFor("the profile") { profile.text(R.id.tvEmail) == "sari.dewi@example.com" }
        assertEquals("Sari Dewi Lestari", profile.text(R.id.tvName))
    }

    @Test
    fun messagesListTheRidersOwnEventsFromTron() {
        val rider = loginRider()
        // One order is expected to give the rider two messages. The newest, at index 0, names
        // TR00001, the first order id of a fresh backend.
        backend.placeOrder(rider, backend.halteBySort("1")!!, backend.halteBySort("3")!!, 1, "0")
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val list = messages.findViewById<ListView>(R.id.lvPesan)
        waitFor("the messages") { list.adapter?.count == 2 }
        val newest = list.adapter.getView(0, null, list)
        assertEquals("TRON", newest.findViewById<TextView>(R.id.tvFrom).text.toString())
        assertTrue(newest.findViewById<TextView>(R.id.tvDesc).text.startsWith("Pesanan TR00001"))
    }

    @Test
    fun failingServerShowsItsErrorOnProfileEditMessagesAndVoucher() {
        loginRider()
        // Each name added to failing makes that backend call fail; the profile screen makes two of
        // these calls, hence the wait for two toasts.
        backend.failing += listOf("tron_rider_get_profile", "tron_rider_cek_bonus", "tron_rider_edit_profile", "tron_rider_get_pesan", "tron_rider_cekpromo")
        Robolectric.buildActivity(ProfileActivity::class.java).setup()
        waitFor("the profile's and free rides' errors") { ShadowToast.shownToastCount() == 2 }
        assertEquals("Server Bermasalah", ShadowToast.getTextOfLatestToast())
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("Server Bermasalah", toast { edit.findViewById<View>(R.id.btnRegister).performClick() })
        // A failed save leaves the edit screen open.
        assertFalse(edit.isFinishing)
        // The message screen's error text differs from the others only in capitalisation, and the
        // assertion keeps that difference.
        assertEquals("Server bermasalah", toast { Robolectric.buildActivity(MessageActivity::class.java).setup() })
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java).setup().get()
        voucher.type(R.id.editText, "naiktron")
        assertEquals("Server Bermasalah", toast { voucher.findViewById<View>(R.id.btnNextVoucher).performClick() })
    }

    @Test
    fun voucherChecksTheUpperCasedCodeAndItsCampaignDates() {
        loginRider()
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java).setup().get()
        voucher.type(R.id.editText, "naiktron")
        // Enter sends the code as it stands, with no newline
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { voucher.findViewById<View>(R.id.editText).dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_ENTER)) }
        // Success shows a dialog, which is dismissed before the next code is tried.
        waitFor("the success dialog") { latestDialog()?.isShowing == true }
        latestDialog()!!.dismiss()
        voucher.type(R.id.editText, "lebaran2025")
        assertEquals("Promo Tidak Valid", toast { voucher.findViewById<View>(R.id.btnNextVoucher).performClick() })
    }

    @Test
    fun shareTextCarriesTheRidersCodeAndATapCopiesIt() {
        val rider = loginRider()
        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        assertTrue(share.text(R.id.tvShareCode).endsWith(rider.id))
        share.findViewById<View>(R.id.tvShareCode).performClick()
        // primaryClip!! fails the test if the tap copied nothing.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(share.text(R.id.tvShareCode), clip.getItemAt(0).text.toString())
        assertEquals("Tulisan sudah di-copy", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pakeTronBannersOpenTheirPagesAndSoreangCloses() {
        val paketron = Robolectric.buildActivity(PakeTronActivity::class.java).setup().get()
        // Banners 1 to 3 open WebActivity with a url ending in banner1.php to banner3.php; banner
        // 4 starts a VIEW Intent, and the last tap closes the screen.
        for ((banner, n) in listOf(R.id.iv1 to 1, R.id.iv2 to 2, R.id.iv3 to 3)) {
            paketron.findViewById<ImageView>(banner).performClick()
            val page = paketron.started()
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            assertTrue(page.getStringExtra("url")!!.endsWith("banner$n.php"))
        }
        paketron.findViewById<View>(R.id.iv4).performClick()
        assertEquals(Intent.ACTION_VIEW, paketron.started().action)
        paketron.findViewById<View>(R.id.soreang).performClick()
        assertTrue(paketron.isFinishing)
    }

    @Test
    fun webPageTitlesItsToolbarAndLoadsTheUrl() {
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("name", "Kontak").putExtra("url", "https://portal.example/pages/kontak.php")).setup().get()
        // Both extras are read at setup: name becomes the action bar title, and url is what the
        // WebView loads.
        assertEquals("Kontak", web.supportActionBar!!.title)
        assertEquals("https://portal.example/pages/kontak.php", shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }
}
