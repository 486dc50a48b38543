/*
 * Robolectric tests that start MainActivity without first logging a rider in, then try each
 * guarded entry point. The entry points are the history tab of bottomnav, the message and account
 * tabs of bottomnav1, and the paketron view. Each one must open a login dialog instead of its own
 * screen. In that dialog, tvNext starts RegisterActivity and closes the dialog, while tvCancel
 * closes it and starts nothing.
 */
package com.selretor.tronuser

import android.view.View
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selretor.tronuser.Activity.Fragment.ChoosePickupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Without a saved rider, the tabs, PakeTron and "Pesan" ask for a login first. */
@RunWith(RobolectricTestRunner::class)
class LoginRequiredTest : AppHost() {

    @Test
    fun historyTabOfAGuestShowsTheForceLoginDialogWhoseNextOpensRegister() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(2000)
        // The pickup sheet is checked first, so any screen started later can only come from the
        // login dialog.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is ChoosePickupFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottom_sheet).visibility)

        // Setting selectedItemId behaves as a tap on that item and runs the selection listener.
        main.findViewById<BottomNavigationView>(R.id.bottomnav).selectedItemId = R.id.navigation_history
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        // Nothing has started yet, so the RegisterActivity checked below can only come from
        // tvNext.
        assertEquals(null, shadowOf(main).peekNextStartedActivity())
        dialog.click(R.id.tvNext)
        assertEquals(RegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun messageAccountAndPakeTronOfAGuestAskForLoginAndCancelCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(2000)
        main.findViewById<BottomNavigationView>(R.id.bottomnav1).selectedItemId = R.id.navigation_message
        // Each dialog is cancelled before the next entry point is tried; only the last one, from
        // paketron, is checked for closing.
        latestDialog()!!.click(R.id.tvCancel)
        main.findViewById<BottomNavigationView>(R.id.bottomnav1).selectedItemId = R.id.navigation_account
        latestDialog()!!.click(R.id.tvCancel)
        main.findViewById<View>(R.id.paketron).performClick()
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        dialog.click(R.id.tvCancel)
        assertFalse(dialog.isShowing)
        assertEquals(null, shadowOf(main).peekNextStartedActivity())
    }
}
