/*
 * Swaps the fragment shown in a container using a bottom-sheet slide animation, tagging it with
 * its class's simple name so it can be looked up by tag.
 */
package com.selretor.tronuser

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtil {
    fun addFragmentToActivity(manager: FragmentManager, fragment: Fragment, frameId: Int) {
        val transaction = manager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.design_bottom_sheet_slide_in, R.anim.design_bottom_sheet_slide_out)
        // replace removes whatever fragment frameId already holds before adding this one.
        transaction.replace(frameId, fragment, fragment::class.java.simpleName)
        transaction.commit()
    }
}
