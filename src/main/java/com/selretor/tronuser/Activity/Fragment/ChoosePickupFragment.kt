/*
 * Shows the pickup panel, which mirrors the shared source name and address and lets the user
 * confirm the pickup point or open a search. Views and the main-thread Handler are bound in
 * onCreateView, and click handlers are attached in onViewCreated. While the fragment is resumed, a
 * Runnable rereads the app-wide top-level variables every 500 ms. Confirming stores the picked
 * coordinates in shared preferences as the source and passes control to MainActivity.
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
import com.selretor.tronuser.REQUEST_CODE_PICKUP
import com.selretor.tronuser.REQUEST_CODE_SEARCH
import com.selretor.tronuser.PREFS_FILENAME
import com.selretor.tronuser.srcAddress
import com.selretor.tronuser.srcName
import com.selretor.tronuser.is_halte_process
import com.selretor.tronuser.is_halte_selected
import com.selretor.tronuser.nowLatitude
import com.selretor.tronuser.nowLongitude
import com.selretor.tronuser.pickLatitude
import com.selretor.tronuser.pickLongitude
import com.selretor.tronuser.putDouble

class ChoosePickupFragment : Fragment() {
    private lateinit var tvAddress: TextView
    private lateinit var tvName: TextView
    private lateinit var btnPickup: Button
    private lateinit var etSearchForm: EditText

    companion object {
        fun newInstance(): ChoosePickupFragment {
            return ChoosePickupFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.sheet_pickup, container, false)
        btnPickup = view.findViewById(R.id.btnPickup)
        tvName = view.findViewById(R.id.tvName)
        tvAddress = view.findViewById(R.id.tvAddress)
        etSearchForm = view.findViewById(R.id.etSearchForm)
        mainHandler = Handler(Looper.getMainLooper())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Writes pickLatitude and pickLongitude under srcLatitude and srcLongitude, using two
        // separate asynchronous applies. It then reports REQUEST_CODE_PICKUP to MainActivity with
        // the now coordinates, not the picked ones. The casts need the host to be a MainActivity.
        btnPickup.setOnClickListener {
            (activity as MainActivity).getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE).edit().putDouble("srcLatitude", pickLatitude).apply()
            (activity as MainActivity).getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE).edit().putDouble("srcLongitude", pickLongitude).apply()
            (activity as MainActivity).activityResult(REQUEST_CODE_PICKUP, LocationData(nowLatitude, nowLongitude))
        }
        // Starts SearchActivity with no setLokasiTujuan extra, unlike the drop-off sheet, so the
        // search is treated as a pickup search. The result comes back to MainActivity under
        // REQUEST_CODE_SEARCH.
        etSearchForm.setOnClickListener{
            (activity as MainActivity).startActivityForResult(Intent(activity, SearchActivity::class.java), REQUEST_CODE_SEARCH
            )
        }
    }

    /**
     * Rereads srcName, srcAddress and the stop flags every 500 ms and reschedules itself at the
     * end of each run. The panel therefore follows changes made elsewhere without any callback.
     */
    private val updateText = object : Runnable {
        override fun run() {
            tvName.setText(srcName)
            tvAddress.setText(srcAddress)

            // Three states: searching disables the button, a selected stop enables it with the
            // primary style, and otherwise the out-of-zone text disables it. is_halte_process is
            // checked first, so it wins over is_halte_selected.
            if (is_halte_process){
                btnPickup.setEnabled(false)
                btnPickup.setText("Mencari halte terdekat")
                btnPickup.setBackgroundResource(R.drawable.shape_round_block_disable)
            }else{
                if (is_halte_selected){
                    btnPickup.setEnabled(true)
                    btnPickup.setText(getString(R.string.tujuan_jemput_disini))
                    btnPickup.setBackgroundResource(R.drawable.shape_half_block_primary)
                }else{
                    btnPickup.setEnabled(false)
                    btnPickup.setText("Diluar zona")
                    btnPickup.setBackgroundResource(R.drawable.shape_round_block_disable)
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
     * Stops the refresh loop when the fragment leaves the foreground, so no run touches the views
     * while it is paused.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateText)
    }

    /**
     * The first run happens right away, and each run queues the next. onCreateView has already
     * created mainHandler by this point.
     */
    override fun onResume() {
        super.onResume()
        mainHandler.post(updateText)
    }


}
