/*
 * Tests the trip history list and the trip detail screen against orders set up on the RiderBackend
 * in each test. Trips are first placed, moved through their states or cancelled on the backend.
 * Then the screen is built, and waitFor runs the looper until the backend's answer is shown.
 * Failure paths add call names to backend.failing, or ask for an order the backend never placed.
 */
package com.selretor.tronuser

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Trip history and its detail. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest : AppHost() {

    /**
     * Builds the detail screen directly for an order id, with the same extra a history row's
     * Intent carries.
     */
    private fun detail(orderId: String) = Robolectric.buildActivity(HistoryDetailActivity::class.java,
        Intent(app, HistoryDetailActivity::class.java).putExtra("order_id", orderId)).setup().get()

    @Test
    fun historyListsTheTripsAndARowOpensItsDetail() {
        val rider = loginRider()
        val trip = backend.placeOrder(rider, backend.halteBySort("1")!!, backend.halteBySort("5")!!, 2, "1")
        backend.assignDriver(trip.id)
        // Pickup, ongoing and complete are applied in that order after a driver is assigned, which
        // leaves the first trip completed.
        listOf(backend::pickup, backend::ongoing, backend::complete).forEach { it(trip.id) }
        backend.cancel(backend.placeOrder(rider, backend.halteBySort("2")!!, backend.halteBySort("4")!!, 1, "0"))

        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = history.findViewById<ListView>(R.id.lvPesan)
        // The completed and the cancelled trip give two rows.
        waitFor("the trips") { list.adapter.count == 2 }
        // Row 1 holds the first trip placed, so the list is expected to show the later order above
        // it.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Halte Soreang - Halte Kopo Sayati", row.findViewById<TextView>(R.id.tvFrom).text.toString())
        // The distance is formatted with one decimal in Locale.US; for example, 3.456 km shows as
        // "3.5 KM".
        assertEquals("%.1f KM".format(java.util.Locale.US, trip.km), row.findViewById<TextView>(R.id.tvDesc).text.toString())
        assertEquals(trip.date, row.findViewById<TextView>(R.id.tvDate).text.toString())
        shadowOf(list).performItemClick(1)
        val open = history.started()
        assertEquals(trip.id, open.getStringExtra("order_id"))
        // Opening a detail also closes the history screen.
        assertTrue(history.isFinishing)

        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, open).setup().get()
        waitFor("the detail") { detail.text(R.id.tvOrderId) == "Pesanan ${trip.id} - completed" }
        assertEquals("Asep Saepudin", detail.text(R.id.tvName))
        assertEquals("D 1234 TR", detail.text(R.id.tvPlate))
        assertEquals("Halte Soreang", detail.text(R.id.tvSrc))
        assertEquals("Halte Kopo Sayati", detail.text(R.id.tvDest))
        // The total shown is fare minus promoCut, appended to the "Rp." prefix.
        assertEquals("Rp." + (trip.fare - trip.promoCut), detail.text(R.id.tvTotalPrice))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutDriver).visibility)
        // Payment method "1", given when this trip was placed, is expected to show the tronpay
        // drawable.
        assertEquals(R.drawable.tronpay, shadowOf(detail.findViewById<ImageView>(R.id.ivPaymentMethod).drawable).createdFromResId)

        detail.findViewById<View>(R.id.btnBantuan).performClick()
        assertEquals("Bantuan", detail.started().getStringExtra("name"))
    }

    @Test
    fun cancelledTripHidesTheDriverAndItsPaidTotal() {
        val rider = loginRider()
        val trip = backend.placeOrder(rider, backend.halteBySort("2")!!, backend.halteBySort("4")!!, 1, "0")
        backend.cancel(trip)
        val detail = detail(trip.id)
        waitFor("the detail") { detail.text(R.id.tvOrderId) == "Pesanan ${trip.id} - cancel" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutDriver).visibility)
        // A cancelled trip shows a dash instead of a total.
        assertEquals("-", detail.text(R.id.tvTotalPrice))
    }

    @Test
    fun unknownTripClosesTheDetail() {
        loginRider()
        // TR99999 is an id this backend never placed, so the detail screen is expected to close.
        val detail = detail("TR99999")
        waitFor("the refusal") { detail.isFinishing }
    }

    @Test
    fun failingServerShowsItsErrorOnTheListAndClosesTheDetail() {
        loginRider()
        backend.failing += listOf("tron_rider_history_order", "tron_rider_get_detail_order")
        Robolectric.buildActivity(HistoryActivity::class.java).setup()
        waitFor("the list's error") { ShadowToast.getTextOfLatestToast() == "Sistem Bermasalah" }
        // The detail call is failing here, so asking for TR00001 closes the screen on the error.
        val detail = detail("TR00001")
        waitFor("the close") { detail.isFinishing }
    }
}
