/*
 * Fills a drop-off waiting sheet with the fare and driver details. onCreateView inflates the
 * layout and binds its views to lateinit fields, and onViewCreated then writes the shared
 * top-level values into them. onViewCreated must follow onCreateView, or the fields would still be
 * uninitialized.
 */
package com.selretor.tronuser.Activity.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selretor.tronuser.R
import com.selretor.tronuser.destPrice
import com.selretor.tronuser.driverName
import com.selretor.tronuser.driverPlate
import com.selretor.tronuser.driverVehicle

/**
 * Shows the fare and driver details from top-level values in com.selretor.tronuser. They
 * are read once in onViewCreated, so later changes appear only when the view is recreated.
 */
class WaitDropoffFragment : Fragment() {
    /**
     * test and tvPrice are both bound to R.id.tvPrice, so they refer to the same TextView.
     */
    private lateinit var test: TextView
    private lateinit var qrcode:LinearLayout
    private lateinit var tvPrice: TextView
    private lateinit var tvdriverName: TextView
    private lateinit var tvdriverPlate: TextView
    private lateinit var tvdriverVehicle: TextView

    companion object {
        /**
         * Takes no arguments and sets no Bundle, because every displayed value comes from the
         * shared top-level values.
         */
        fun newInstance(): WaitDropoffFragment {
            return WaitDropoffFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view = layoutInflater.inflate(R.layout.sheet_wait_dropoff, container, false)
        test = view.findViewById(R.id.tvPrice)
        qrcode = view.findViewById(R.id.qrcode)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvdriverName = view.findViewById(R.id.driverName)
        tvdriverPlate = view.findViewById(R.id.driverPlate)
        tvdriverVehicle = view.findViewById(R.id.driverVehicle)
        return view
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value is appended after "Rp." with no formatting, so a destPrice of 15000 shows as
        // "Rp.15000".
        tvPrice.setText("Rp."+ destPrice)
        tvdriverName.setText(driverName)
        tvdriverPlate.setText(driverPlate)
        tvdriverVehicle.setText(driverVehicle)
    }


}
