/*
 * Robolectric tests that drive MainActivity through a ride, one stage at a time, judged by the
 * fragment in the sheet container. The stages are ChoosePickupFragment, then
 * ChooseDropoffFragment, then OrderConfirmFragment, then WaitDriverAssignFragment, then
 * WaitPickupFragment, and finally back to ChoosePickupFragment with a rating dialog. The private
 * helpers build on one another: openMap, then dragTo, then toDropoffAtSayati, then toOrderSheet,
 * then riderOrders. A test can start from any stage this way. Server replies are steered through
 * backend, by naming endpoints in backend.failing or by moving an order's status with
 * assignDriver, pickup, ongoing, complete or noDriver. The app's shared state is read directly:
 * user_order_id, srcHalteName, is_halte_process, paymentMethod and prefs.
 */
package com.selretor.tronuser

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.selretor.tronuser.Activity.Fragment.ChooseDropoffFragment
import com.selretor.tronuser.Activity.Fragment.ChoosePickupFragment
import com.selretor.tronuser.Activity.Fragment.OrderConfirmFragment
import com.selretor.tronuser.Activity.Fragment.WaitDriverAssignFragment
import com.selretor.tronuser.Activity.Fragment.WaitPickupFragment
import com.selretor.tronuser.Activity.PaymentMethodActivity
import com.selretor.tronuser.Activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedMessageQueue
import org.robolectric.shadows.ShadowToast

/** The ride from the map to the rating. */
@RunWith(RobolectricTestRunner::class)
class RideTest : AppHost() {
    /**
     * Expected to resolve to Halte Soreang and Halte Kopo Sayati. The order of the two matters: a
     * drop-off at alunAlun after a pickup at sayati is refused in the out-of-zone test.
     */
    private val alunAlun = LatLng(-7.0280, 107.5180)
    private val sayati = LatLng(-7.0400, 107.5620)

    /**
     * Location permission is granted before the activity is built, so the permission is already
     * held when setup runs.
     */
    private fun openMap(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(2000)
        return main
    }

    /**
     * The map is looked up through the fragment on every read, so after recreate() it is the new
     * activity's map and not the old one.
     */
    private val MainActivity.map get() = (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
    /**
     * The fragment now in the bottom sheet container; its type tells which stage of the booking is
     * showing.
     */
    private val MainActivity.sheet get() = supportFragmentManager.findFragmentById(R.id.container)
    /**
     * Finds a marker by its icon's drawable resource. singleOrNull gives null both when no marker
     * and when two markers carry that icon, so with !! a duplicate marker fails the test too.
     */
    private fun GoogleMap.marker(icon: Int) = markers.singleOrNull { it.icon?.resourceId == icon }

    /** The rider drags the map to [place]; the stop search runs on camera idle. */
    private fun MainActivity.dragTo(place: LatLng) {
        // Moving the camera reaches the same camera-idle stop search as a drag; is_halte_process
        // is polled until that search ends.
        map.moveCamera(CameraUpdateFactory.newLatLng(place))
        waitFor("the stop search") { !is_halte_process }
        pass(500)
    }

    /** Pickup chosen at Alun-Alun Soreang, the map dragged to Kopo Sayati on the drop-off sheet. */
    private fun toDropoffAtSayati(main: MainActivity) {
        main.dragTo(alunAlun)
        main.findViewById<Button>(R.id.btnPickup).performClick()
        // Lets the click's change of sheet take effect before the map is dragged again.
        pass(0)
        main.dragTo(sayati)
    }

    private fun toOrderSheet(main: MainActivity) {
        toDropoffAtSayati(main)
        main.findViewById<Button>(R.id.btnDrop).performClick()
        // btnOrder stays disabled until a fare has arrived. The ?. covers the moments before the
        // order sheet's views exist.
        waitFor("the fare") { main.findViewById<Button>(R.id.btnOrder)?.isEnabled == true }
    }

    /** Checks the order and waits, the main looper held, until the reply is queued; two such replies come in together. */
    private fun MainActivity.checkOrderHeld() {
        // Counts the messages on the paused main looper first. Then, with idle = false, the wait
        // ends as soon as the reply is queued but before it runs. In
        // followsTheOrderFromDriverToRating two such calls are made around backend.ongoing. The
        // first reply still carries pickup and the second ongoing, and both run in the same later
        // pass. The sheet must end on the ongoing guidance.
        val queue = Shadow.extract<ShadowPausedMessageQueue>(Looper.getMainLooper().queue)
        val size = queue.internalGetSize()
        checkOrder()
        waitFor("the reply", idle = false) { queue.internalGetSize() > size }
    }

    /** A logged-in rider's cash order from Alun-Alun Soreang to Kopo Sayati, on the waiting sheet. */
    private fun riderOrders(): Pair<MainActivity, String> {
        // loginRider comes before openMap so the activity starts with a rider. user_order_id is
        // read only once the waiting sheet shows.
        loginRider()
        val main = openMap()
        toOrderSheet(main)
        main.findViewById<Button>(R.id.btnOrder).performClick()
        waitFor("the waiting sheet") { main.sheet is WaitDriverAssignFragment }
        return main to user_order_id!!
    }

    @Test
    fun mapShowsTheServiceAreaAndFollowsTheGpsFix() {
        val main = openMap()
        assertTrue(main.sheet is ChoosePickupFragment)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById<View>(R.id.bottom_sheet)).state)
        // The service-area polygon is expected to have exactly one hole, and that hole to have
        // nine points.
        assertEquals(9, main.map.polygons.single().holes.single().size)

        // simulateLocation hands the fix to LocationManager listeners. After the pass, nowLatitude
        // must equal it exactly and the bluedot marker must lie within 1e-3 degrees of it.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -7.03; longitude = 107.53; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        pass(2100)
        assertEquals(-7.03, nowLatitude, 0.0)
        val dot = main.map.marker(R.drawable.bluedot)!!.position
        assertEquals(-7.03, dot.latitude, 1e-3)
        assertEquals(107.53, dot.longitude, 1e-3)

        main.findViewById<View>(R.id.fabCenter).performClick()
        assertEquals(LatLng(-7.03, 107.53), main.map.getCameraPosition().target)
        assertEquals(15f, main.map.getCameraPosition().zoom)

        val now = SystemClock.uptimeMillis()
        // A lone ACTION_DOWN, with no ACTION_UP or click, is enough to move the camera to that
        // fixed target.
        main.findViewById<View>(R.id.spRoute).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(LatLng(-7.042139954, 107.557305358), main.map.getCameraPosition().target)
    }

    @Test
    fun pickupInTheZoneFindsTheNearestStopAndGoesOnToDropoff() {
        val main = openMap()
        main.dragTo(alunAlun)
        val button = main.findViewById<Button>(R.id.btnPickup)
        assertEquals("Jemput di sini", button.text.toString())
        assertTrue(button.isEnabled)
        assertEquals("Halte Soreang", srcHalteName)
        assertEquals("Alun-Alun Soreang", main.text(R.id.tvName))
        assertEquals("Jl. Alun-Alun Utara, Soreang, Kab. Bandung", main.text(R.id.tvAddress))
        // The pickup pin stays on the dragged point itself, while srcHalteName and the texts show
        // the stop found for it.
        assertEquals(alunAlun, main.map.marker(R.drawable.ic_pinjemput)!!.position)

        button.performClick()
        pass(0)
        assertTrue(main.sheet is ChooseDropoffFragment)
        // btnDrop starts disabled, since no drop-off stop has been searched yet.
        assertFalse(main.findViewById<Button>(R.id.btnDrop).isEnabled)
        // After the click the chosen pickup point stays on the map as the ic_loc marker. fabBack
        // appears as the way back.
        assertEquals(alunAlun, main.map.marker(R.drawable.ic_loc)!!.position)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fabBack).visibility)
    }

    @Test
    fun pointsOutsideTheZoneBeforeThePickupStopOrOnAFailingStopServerAreRefused() {
        val main = openMap()
        // This point is expected to lie outside the zone, which disables pickup with "Diluar
        // zona".
        main.dragTo(LatLng(-7.10, 107.60))
        val pickup = main.findViewById<Button>(R.id.btnPickup)
        assertEquals("Diluar zona", pickup.text.toString())
        assertFalse(pickup.isEnabled)
        // With the pickup-stop call failing, the button stays disabled even over Kopo Sayati, a
        // point otherwise accepted.
        backend.failing += "tron_rider_get_titik_jemput"
        main.dragTo(sayati)
        assertFalse(pickup.isEnabled)
        backend.failing.clear()

        // Dragged again after clearing, so a real stop is found before the pickup is taken.
        main.dragTo(sayati)
        pickup.performClick()
        pass(0)
        // Alun-Alun lies before the chosen stop on the route, so the drop-off is refused with the
        // same text as outside the zone.
        main.dragTo(alunAlun)
        val drop = main.findViewById<Button>(R.id.btnDrop)
        assertEquals("Diluar zona", drop.text.toString())
        assertFalse(drop.isEnabled)
        // A failing drop-off call must leave the button disabled too.
        backend.failing += "tron_rider_get_titik_turun"
        main.dragTo(alunAlun)
        assertFalse(drop.isEnabled)
    }

    @Test
    fun dropoffShowsBothStopsAndTheRouteAndBackStepsOneStageEachTime() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the screen turned once: the new MainActivity draws on its own map
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { pass(2000) }.recreate().get()
        pass(2000)
        toDropoffAtSayati(main)
        val drop = main.findViewById<Button>(R.id.btnDrop)
        assertEquals("Turun di sini", drop.text.toString())
        assertEquals("Halte Kopo Sayati", destHalteName)
        drop.performClick()
        // The wait is on the route polyline; the sheet is checked only once the route is drawn.
        waitFor("the route") { main.map.polylines.isNotEmpty() }
        assertTrue(main.sheet is OrderConfirmFragment)
        assertEquals(sayati, main.map.marker(R.drawable.ic_loctujuan)!!.position)
        // ic_jemput and ic_destinationpin sit on the stops, not on the dragged points. The one
        // polyline joins exactly those two stops.
        assertEquals(LatLng(-7.0276, 107.5160), main.map.marker(R.drawable.ic_jemput)!!.position)
        assertEquals(LatLng(-7.0396, 107.5613), main.map.marker(R.drawable.ic_destinationpin)!!.position)
        assertEquals(listOf(LatLng(-7.0276, 107.5160), LatLng(-7.0396, 107.5613)), main.map.polylines.single().points)

        // Each fabBack press undoes one stage. The first press removes the route and the stop
        // markers. The second returns to pickup and hides fabBack.
        main.findViewById<View>(R.id.fabBack).performClick()
        pass(0)
        assertTrue(main.sheet is ChooseDropoffFragment)
        assertTrue(main.map.polylines.isEmpty())
        assertNull(main.map.marker(R.drawable.ic_jemput))
        main.findViewById<View>(R.id.fabBack).performClick()
        pass(0)
        assertTrue(main.sheet is ChoosePickupFragment)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fabBack).visibility)
    }

    @Test
    fun searchListsPlacesAndAPickMovesTheMapThere() {
        val main = openMap()
        main.findViewById<View>(R.id.etSearchForm).performClick()
        // Robolectric records a started activity but does not launch it. So SearchActivity is
        // built here from the recorded intent, and its result is fed back below.
        val request = shadowOf(main).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get()
        val list = search.findViewById<ListView>(R.id.lvResult)
        // The list first fills with at least two places, then typing "katapang" narrows it to
        // exactly one.
        waitFor("places for Soreang") { list.adapter.count >= 2 }
        search.findViewById<EditText>(R.id.etSearchForm).setText("katapang")
        waitFor("Katapang") { list.adapter.count == 1 }
        shadowOf(list).performItemClick(0)
        waitFor("the pick") { search.isFinishing }
        val result = shadowOf(search).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)

        // receiveResult delivers the pick as if SearchActivity had returned. The camera must move
        // at once, and the stop search then runs from the new target.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertEquals(LatLng(-7.0335, 107.5440), main.map.getCameraPosition().target)
        waitFor("the stop search") { !is_halte_process }
        assertEquals("Halte Katapang", srcHalteName)
    }

    @Test
    fun orderSheetShowsTheFareSwapsPhotosAndPayment() {
        loginRider()
        val main = openMap()
        // Two passengers are set before the order sheet. The order placed at the end is for the
        // swapped trip.
        main.findViewById<View>(R.id.ivAdd).performClick()
        assertEquals("2 Penumpang", main.text(R.id.tvPassangers))
        toOrderSheet(main)
        assertEquals("Pesan", main.text(R.id.btnOrder))
        // Only the shape of the price is checked: "Rp ", then a number without a leading zero.
        assertTrue(Regex("Rp [1-9][0-9]*").matches(main.text(R.id.tvPrice)))
        assertEquals("Tunai", main.text(R.id.tvPaymentMethod))

        main.findViewById<View>(R.id.ivSwap).performClick()
        assertEquals("Kopo Sayati", main.text(R.id.tvFromLocation))
        assertEquals("Alun-Alun Soreang", main.text(R.id.tvToLocation))

        main.findViewById<View>(R.id.ivShowImage1).performClick()
        val photos = latestDialog()!!
        // The first photo dialog must load two images. The second, opened with the image call
        // failing, shows the error toast and is dismissed by hand.
        waitFor("the stop photos") { photos.findViewById<RecyclerView>(R.id.rvImageSlider).adapter?.itemCount == 2 }
        photos.findViewById<View>(R.id.fabClose).performClick()
        backend.failing += "tron_get_images_halte"
        main.findViewById<View>(R.id.ivShowImage2).performClick()
        waitFor("the photos' error") { ShadowToast.getTextOfLatestToast() == "Server bermasalah" }
        latestDialog()!!.dismiss()

        main.findViewById<View>(R.id.btnChangePayment).performClick()
        // nextStartedActivity takes the intent off the list, and PaymentMethodActivity is never
        // built here, so the payment method is not changed.
        assertEquals(PaymentMethodActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The swap makes a new fare request, so btnOrder is waited on again before ordering.
        waitFor("the swapped trip's fare") { main.findViewById<Button>(R.id.btnOrder).isEnabled }
        main.findViewById<Button>(R.id.btnOrder).performClick()
        waitFor("the waiting sheet") { main.sheet is WaitDriverAssignFragment }
        // Kopo Sayati is now the start, so the order kept by the backend runs the other way along
        // the route.
        assertEquals("Halte Kopo Sayati", backend.order(user_order_id!!).start.halte_name)
        assertEquals("Halte Soreang", backend.order(user_order_id!!).end.halte_name)
    }

    @Test
    fun passengersStayBetweenOneAndFive() {
        val main = openMap()
        // performClick does not check visibility, so presses still reach the listener after the
        // button is hidden. Counting from 1, four adds reach 5, and the fifth and sixth presses
        // test the cap. Removing works the same way: four presses reach 1, and two more test the
        // floor.
        repeat(6) { main.findViewById<View>(R.id.ivAdd).performClick() }
        assertEquals("5 Penumpang", main.text(R.id.tvPassangers))
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivAdd).visibility)
        repeat(6) { main.findViewById<View>(R.id.ivRemove).performClick() }
        assertEquals("1 Penumpang", main.text(R.id.tvPassangers))
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivRemove).visibility)
    }

    @Test
    fun pesanOrdersWithCashAndShowsTheWaitingSheetWithItsCountdown() {
        // A failing balance check must not stop a cash order.
        backend.failing += "tron_check_saldo"
        val (main, orderId) = riderOrders()
        // The order id is saved under order_id, the key emptied again after a rating or a cancel.
        assertEquals(orderId, prefs.getString("order_id", ""))
        assertEquals("waiting", backend.order(orderId).status)
        pass(1000)
        // Reading 02:5x after one second fits a three-minute countdown, the 180000 ms that
        // countdownEndCancelsTheOrder lets pass.
        assertTrue(Regex("02:5[0-9]").matches(main.text(R.id.tvTimer)))
    }

    @Test
    fun pesanIsRefusedForAGuestForTooLittleTronpayAndWhenTheServerRefuses() {
        val main = openMap()
        toOrderSheet(main)
        main.findViewById<Button>(R.id.btnOrder).performClick()
        // For a guest, Pesan opens the login dialog, the one with tvNext, and places no order.
        assertNotNull(latestDialog()!!.findViewById(R.id.tvNext))

        loginRider()
        // "1" is what picking rbTronpay stores, as tronpayBalanceShowsOnTheMapAndThePaymentScreen
        // shows.
        paymentMethod = "1"
        main.findViewById<Button>(R.id.btnOrder).performClick()
        // The button is disabled while the request is out. It is enabled again after the refusal,
        // and no order id is kept.
        assertFalse(main.findViewById<Button>(R.id.btnOrder).isEnabled)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Saldo kamu tidak mencukupi." }
        assertEquals("", user_order_id)
        assertTrue(main.findViewById<Button>(R.id.btnOrder).isEnabled)

        paymentMethod = "0"
        // The backend is expected not to know this rider id, so the submit is refused and the
        // button asks the rider to order again.
        user_id = "R999"
        main.findViewById<Button>(R.id.btnOrder).performClick()
        waitFor("the server's refusal") { main.text(R.id.btnOrder) == "Silahkan Order Ulang" }
        assertEquals("Server bermasalah", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // Here the submit call itself fails. The button must end enabled so the rider can retry.
        backend.failing += "tron_rider_submit_order"
        main.findViewById<Button>(R.id.btnOrder).performClick()
        waitFor("the failing server") { ShadowToast.getTextOfLatestToast() == "Server bermasalah" }
        assertTrue(main.findViewById<Button>(R.id.btnOrder).isEnabled)
    }

    @Test
    fun anOrderWhoseReplyComesAfterTheRiderStepsBackIsStillFollowed() {
        loginRider()
        val main = openMap()
        toOrderSheet(main)
        main.findViewById<Button>(R.id.btnOrder).performClick()
        // fabBack is pressed while the submit is still out. The reply must still save the order
        // id, and a later order check must bring back the waiting sheet.
        main.findViewById<View>(R.id.fabBack).performClick()
        waitFor("the order") { user_order_id != "" }
        assertEquals(user_order_id, prefs.getString("order_id", ""))
        pass(5000)
        waitFor("the waiting sheet") { main.sheet is WaitDriverAssignFragment }
    }

    @Test
    fun fareFromAFailingServerOrOverABrokenNetworkLeavesPesanDisabled() {
        val main = openMap()
        toDropoffAtSayati(main)
        // A server failure and an unreachable server must give different texts on tvPrice, and
        // both must leave btnOrder disabled.
        backend.failing += "tron_rider_hitung_biaya"
        main.findViewById<Button>(R.id.btnDrop).performClick()
        waitFor("the server's failure") { main.findViewById<TextView>(R.id.tvPrice)?.text == "Sistem Bermasalah" }
        assertFalse(main.findViewById<Button>(R.id.btnOrder).isEnabled)
        // Stepping back to drop-off lets btnDrop be pressed again. The backend is stopped for the
        // rest of the test, so the second fare request cannot connect.
        main.findViewById<View>(R.id.fabBack).performClick()
        pass(0)
        backend.stop()
        main.findViewById<Button>(R.id.btnDrop).performClick()
        waitFor("the failure") { main.findViewById<TextView>(R.id.tvPrice)?.text == "Jaringan Bermasalah" }
        assertFalse(main.findViewById<Button>(R.id.btnOrder).isEnabled)
    }

    @Test
    fun followsTheOrderFromDriverToRating() {
        val (main, orderId) = riderOrders()
        // After assignDriver alone the sheet stays on waiting; only pickup moves it on to the
        // driver sheet.
        backend.assignDriver(orderId)
        pass(5000)
        waitFor("the check") { main.sheet is WaitDriverAssignFragment }

        backend.pickup(orderId)
        pass(5000)
        waitFor("the driver sheet") { main.sheet is WaitPickupFragment && main.findViewById<TextView>(R.id.tvdriverName) != null }
        assertEquals("Asep Saepudin", main.text(R.id.tvdriverName))
        assertEquals("D 1234 TR", main.text(R.id.tvdriverPlate))
        assertEquals(4.5f, main.findViewById<RatingBar>(R.id.rbDriver2).rating)
        assertEquals("Halte Soreang", main.text(R.id.tvAddress))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("Driver ditemukan", shadowOf(notifications.single()).contentTitle)
        pass(5000)
        // The car marker appears only after a further check. It sits at the driver's position held
        // by the backend, compared to 1e-9.
        waitFor("the car") { main.map.marker(R.drawable.ic_angkottop) != null }
        val car = main.map.marker(R.drawable.ic_angkottop)!!.position
        assertEquals(backend.order(orderId).driver!!.lat, car.latitude, 1e-9)
        pass(5000)
        // Another check must not post a second notification, so the found-driver notice is shown
        // only once for the order.
        assertEquals(1, shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.size)

        main.checkOrderHeld()
        backend.ongoing(orderId)
        main.checkOrderHeld()
        waitFor("the guidance") { main.text(R.id.tvAddress) == "Halte Kopo Sayati" }
        assertEquals("Anda berada dalam kendaraan menuju :", main.text(R.id.tvGuidance))

        backend.complete(orderId)
        pass(5000)
        // On completion the app returns to the pickup sheet with a thanks dialog that has no
        // rbDriver. Dismissing that dialog brings up the rating dialog.
        waitFor("the end of the trip") { main.sheet is ChoosePickupFragment }
        val thanks = latestDialog()!!
        assertTrue(thanks.isShowing)
        assertNull(thanks.findViewById<View>(R.id.rbDriver))
        thanks.dismiss()
        pass(0)
        val rating = latestDialog()!!
        rating.findViewById<RatingBar>(R.id.rbDriver).rating = 4f
        rating.findViewById<EditText>(R.id.comment).setText("Nyaman")
        rating.findViewById<View>(R.id.btnSend).performClick()
        waitFor("the rating") { backend.order(orderId).rating == 4 }
        assertEquals("Nyaman", backend.order(orderId).comment)
        // The "x" default tells the two cases apart. The test expects order_id to be saved as an
        // empty value, not removed, since a removed key would give "x".
        assertEquals("", prefs.getString("order_id", "x"))
    }

    @Test
    fun failingOrderAndDriverChecksShowTheErrorAndTheCarIsFollowedOnceTheyAnswer() {
        val (main, orderId) = riderOrders()
        backend.assignDriver(orderId)
        backend.pickup(orderId)
        pass(5000)
        waitFor("the driver sheet") { main.sheet is WaitPickupFragment }
        // Both the order check and the driver position fail. The toast text repeats, so each later
        // failing check is counted with shownToastCount.
        backend.failing += listOf("tron_rider_cek_order", "tron_rider_get_driver_position")
        pass(5000)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Server bermasalah" }
        val shown = ShadowToast.shownToastCount()
        pass(5000)
        waitFor("the next check's error") { ShadowToast.shownToastCount() > shown }
        // Once the calls answer again, the next check must draw the car, so polling carries on
        // through the failures.
        backend.failing.clear()
        pass(5000)
        waitFor("the car") { main.map.marker(R.drawable.ic_angkottop) != null }
    }

    @Test
    fun noDriverClearsTheOrderAndReturnsToPickup() {
        val (main, orderId) = riderOrders()
        backend.noDriver(orderId)
        pass(5000)
        waitFor("the pickup sheet") { main.sheet is ChoosePickupFragment }
        // No driver also empties user_order_id, so no order is followed any more.
        assertEquals("", user_order_id)
    }

    @Test
    fun batalCancelsTheOrderAtTheBackend() {
        val (main, orderId) = riderOrders()
        backend.failing += "tron_rider_set_cancel_pickup_by_rider"
        main.findViewById<View>(R.id.tvCancelOrder).performClick()
        // On this dialog tvCancel sends the cancel to the backend. With that call failing, the
        // order stays waiting.
        latestDialog()!!.click(R.id.tvCancel)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Server bermasalah" }
        assertEquals("waiting", backend.order(orderId).status)
        backend.failing.clear()
        main.findViewById<View>(R.id.tvCancelOrder).performClick()
        latestDialog()!!.click(R.id.tvCancel)
        waitFor("the pickup sheet") { main.sheet is ChoosePickupFragment }
        assertEquals("cancel", backend.order(orderId).status)
        assertEquals("", prefs.getString("order_id", "x"))
    }

    @Test
    fun countdownEndCancelsTheOrder() {
        val (main, orderId) = riderOrders()
        // After the full three minutes the app must cancel at the backend by itself and return to
        // the pickup sheet.
        pass(180000)
        waitFor("the cancel") { backend.order(orderId).status == "cancel" && main.sheet is ChoosePickupFragment }
    }

    @Test
    fun tronpayBalanceShowsOnTheMapAndThePaymentScreen() {
        val phone = loginRider().phone
        // The balance is set before openMap, so the first load already shows it.
        backend.setTronpayBalance(phone, 25000)
        val main = openMap()
        waitFor("the balance") { main.text(R.id.tvSaldo) == "Rp 25.000" }

        // PaymentMethodActivity is built directly, with no intent, for a logged-in rider.
        val payment = Robolectric.buildActivity(PaymentMethodActivity::class.java).setup().get()
        waitFor("the payment balance") { payment.findViewById<TextView>(R.id.tvTronpaySaldo).text == "Saldo : Rp 25.000" }
        payment.findViewById<View>(R.id.topup).performClick()
        val topup = shadowOf(payment).nextStartedActivity
        assertEquals(WebActivity::class.java.name, topup.component!!.className)
        assertEquals("Topup", topup.getStringExtra("name"))
        // Picking the wallet stores "1" and finishes the screen; topup starts WebActivity with the
        // name "Topup".
        payment.findViewById<RadioButton>(R.id.rbTronpay).performClick()
        assertEquals("1", paymentMethod)
        assertTrue(payment.isFinishing)
    }

    @Test
    fun guestCannotPickTronpay() {
        val payment = Robolectric.buildActivity(PaymentMethodActivity::class.java).setup().get()
        // Without loginRider the wallet choice is disabled, and only cash, stored as "0", can be
        // picked.
        assertFalse(payment.findViewById<RadioButton>(R.id.rbTronpay).isEnabled)
        payment.findViewById<RadioButton>(R.id.rbTunai).performClick()
        assertEquals("0", paymentMethod)
    }
}
