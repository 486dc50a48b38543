/*
 * Checks every bottom-navigation tab on eight screens against a table of expected outcomes. One
 * order is placed first, and its id goes as order_id to every screen, so screens that need one get
 * a real one. For each screen and tab, a fresh activity is built and the tab is selected. Then the
 * next started activity and isFinishing are compared with that row of the table.
 */
package com.selretor.tronuser

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** On each screen with the two bottom bars, each tab does what that screen's listener says. */
@RunWith(RobolectricTestRunner::class)
class BottomBarTest : AppHost() {
    /**
     * The first two tabs sit on bottomnav and the last two on bottomnav1; the loop picks the bar
     * by index.
     */
    private val tabs = listOf(R.id.navigation_home, R.id.navigation_history, R.id.navigation_message, R.id.navigation_account)

    /** For each tab, in the order of [tabs]: the screen it opens (or null) and whether this screen closes. */
    private val expected = mapOf<Class<out AppCompatActivity>, List<Pair<Class<*>?, Boolean>>>(
        MainActivity::class.java to listOf(null to false, HistoryActivity::class.java to false, MessageActivity::class.java to false, ProfileActivity::class.java to false),
        HistoryActivity::class.java to listOf(null to true, null to false, MessageActivity::class.java to true, ProfileActivity::class.java to true),
        HistoryDetailActivity::class.java to listOf(null to true, null to false, MessageActivity::class.java to true, ProfileActivity::class.java to true),
        MessageActivity::class.java to listOf(null to true, HistoryActivity::class.java to true, null to false, ProfileActivity::class.java to true),
        ProfileActivity::class.java to listOf(null to true, HistoryActivity::class.java to true, MessageActivity::class.java to true, null to false),
        VoucherActivity::class.java to listOf(null to true, HistoryActivity::class.java to true, MessageActivity::class.java to true, ProfileActivity::class.java to true),
        ShareActivity::class.java to listOf(null to true, HistoryActivity::class.java to true, MessageActivity::class.java to true, ProfileActivity::class.java to true),
        PakeTronActivity::class.java to listOf(null to true, HistoryActivity::class.java to true, MessageActivity::class.java to true, ProfileActivity::class.java to true))

    @Test
    fun eachTabOfEachScreenOpensItsScreenAndClosesAsItsListenerSays() {
        val rider = loginRider()
        val trip = backend.placeOrder(rider, backend.halteBySort("1")!!, backend.halteBySort("2")!!, 1, "0").id
        for ((screen, outcomes) in expected) {
            tabs.forEachIndexed { i, tab ->
                val activity = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("order_id", trip)).setup().get()
                val bar = activity.findViewById<BottomNavigationView>(if (i < 2) R.id.bottomnav else R.id.bottomnav1)
                // Setting selectedItemId goes through the bar's item-selected listener, as a tap
                // would.
                bar.selectedItemId = tab
                val (opens, closes) = outcomes[i]
                val what = "${screen.simpleName} tab $i"
                // A null expected screen means no Intent may be queued; for example,
                // MainActivity's home tab starts nothing and leaves the screen open.
                assertEquals(what, opens?.name, shadowOf(activity).nextStartedActivity?.component?.className)
                assertEquals(what, closes, activity.isFinishing)
            }
        }
    }
}
