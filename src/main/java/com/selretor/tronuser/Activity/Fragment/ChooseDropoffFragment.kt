/*
 * Shows the drop-off panel, which mirrors the shared destination name and address and lets the
 * user confirm the drop-off point or open a search. Views and the main-thread Handler are bound in
 * onCreateView, and click handlers are attached in onViewCreated. Between onResume and onPause, a
 * self-reposting Runnable refreshes the panel every 500 ms. Its state comes from app-wide
 * top-level variables (destName, destAddress, is_halte_process, is_halte_selected and the pick and
 * now coordinates), not from fragment arguments.
 */
package com.selretor.tronuser.Activity.Fragment

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selretor.driver.Model.LocationData
import com.selretor.tronuser.Activity.SearchActivity
import com.selretor.tronuser.MainActivity
import com.selretor.tronuser.R
import com.selretor.tronuser.REQUEST_CODE_DROPOFF
import com.selretor.tronuser.REQUEST_CODE_SEARCH
import com.selretor.tronuser.PREFS_FILENAME
import com.selretor.tronuser.destAddress
import com.selretor.tronuser.destName
import com.selretor.tronuser.is_halte_process
import com.selretor.tronuser.is_halte_selected
import com.selretor.tronuser.nowLatitude
import com.selretor.tronuser.nowLongitude
import com.selretor.tronuser.pickLatitude
import com.selretor.tronuser.pickLongitude
import com.selretor.tronuser.putDouble

class ChooseDropoffFragment : Fragment() {
    private lateinit var tvAddress: TextView
    private lateinit var tvName: TextView
    private lateinit var btnDrop: Button
    private lateinit var etSearchForm: EditText
    companion object {
        fun newInstance(): ChooseDropoffFragment {
            return ChooseDropoffFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.sheet_dropoff, container, false)
        btnDrop = view.findViewById(R.id.btnDrop)
        tvName = view.findViewById(R.id.tvName)
        tvAddress = view.findViewById(R.id.tvAddress)
        etSearchForm = view.findViewById(R.id.etSearchForm)
        mainHandler = Handler(Looper.getMainLooper())

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saves pickLatitude and pickLongitude as destLatitude and destLongitude, each through its
        // own editor and asynchronous apply. It then reports REQUEST_CODE_DROPOFF to MainActivity
        // with the now coordinates. The casts need the fragment to be attached to a MainActivity.
        btnDrop.setOnClickListener{
            activity!!.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE).edit()
                .putDouble("destLatitude", pickLatitude).apply()
            activity!!.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE).edit()
                .putDouble("destLongitude", pickLongitude).apply()
            (activity as MainActivity).activityResult(REQUEST_CODE_DROPOFF, LocationData(nowLatitude, nowLongitude))
        }
        // Only this sheet adds setLokasiTujuan, which lets SearchActivity tell a destination
        // search from a pickup search. The search result goes back to MainActivity under
        // REQUEST_CODE_SEARCH.
        etSearchForm.setOnClickListener{
            var intentSearchActivity = Intent(activity, SearchActivity::class.java)
            intentSearchActivity.putExtra("setLokasiTujuan", true)
            (activity as MainActivity).startActivityForResult(intentSearchActivity,
                REQUEST_CODE_SEARCH
            )
        }
    }

    /**
     * Polls the shared state rather than being notified of changes. Each run copies the name and
     * address, chooses one of three button states and schedules itself again 500 ms later, so a
     * change shows up within about half a second.
     */
    private val updateText = object : Runnable {
        override fun run() {
            tvName.setText(destName)
            tvAddress.setText(destAddress)

           // While a stop search is running, the button stays disabled whatever is_halte_selected
           // holds. After that, a selected stop enables it and no stop shows the out-of-zone text.
           if (is_halte_process){
               btnDrop.setEnabled(false)
               btnDrop.setText("Mencari halte terdekat")
               btnDrop.setBackgroundResource(R.drawable.shape_round_block_disable)

           }else{
               if (is_halte_selected){
                   btnDrop.setEnabled(true)
                   btnDrop.setText(getString(R.string.tujuan_disini))
                   btnDrop.setBackgroundResource(R.drawable.shape_half_block_yellow)
               }else{
                   btnDrop.setEnabled(false)
                   btnDrop.setText("Diluar zona")
                   btnDrop.setBackgroundResource(R.drawable.shape_round_block_disable)
               }
           }
            mainHandler.postDelayed(this, 500)
        }
    }

    /***
     * Deklarasi untuk fitur auto timer
     */
    private lateinit var mainHandler: Handler

    /**
     * Removing the pending callback ends the 500 ms loop while the fragment is off screen. Without
     * this, the Runnable would keep rescheduling itself.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateText)
    }

    /**
     * Starts the loop at once. mainHandler is already set here because onCreateView runs before
     * onResume.
     */
    override fun onResume() {
        super.onResume()
        mainHandler.post(updateText)
    }


}
