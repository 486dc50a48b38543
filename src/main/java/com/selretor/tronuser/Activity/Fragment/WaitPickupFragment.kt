/*
 * Shows the pickup waiting sheet with the fare, order, driver, rating, ETA and payment method, all
 * read from shared top-level values when the view is created. It also provides a button that dials
 * the driver. Guidance text starts in the pickup state. onGoingToDestination switches it to the
 * destination state and records this in goingToDestination, which onViewCreated re-applies. This
 * lets the switch be requested before or after the view exists.
 */
package com.selretor.tronuser.Activity.Fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.selretor.tronuser.R
import com.selretor.tronuser.destHalteName
import com.selretor.tronuser.destPrice
import com.selretor.tronuser.driverDate
import com.selretor.tronuser.driverETA
import com.selretor.tronuser.driverName
import com.selretor.tronuser.driverPhone
import com.selretor.tronuser.driverPlate
import com.selretor.tronuser.driverRating
import com.selretor.tronuser.driverVehicle
import com.selretor.tronuser.paymentMethod
import com.selretor.tronuser.srcHalteName
import com.selretor.tronuser.user_order_id

class WaitPickupFragment : Fragment() {
    private lateinit var tvTripEstimation: TextView
    private lateinit var tvPhone: ImageView
    private lateinit var tvPrice: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvdriverName: TextView
    private lateinit var tvdriverPlate: TextView
    private lateinit var tvdriverVehicle: TextView
    private lateinit var rbDriver2: RatingBar
    private lateinit var tvOrderId: TextView
    private lateinit var tvGuidance: TextView
    private lateinit var tvAddress: TextView
    /**
     * Once set to true, nothing here sets it back to false, so any later view of this instance
     * opens in the destination state.
     */
    private var goingToDestination = false
    private var expDuration: String = "0 Menit"
    private var expTime: String = "00:00:00"


    companion object {
        fun newInstance(): WaitPickupFragment {
            return WaitPickupFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = layoutInflater.inflate(R.layout.sheet_wait_dropoff_new, container, false)
        tvPrice = view.findViewById(R.id.tvPrice)
        tvPhone = view.findViewById(R.id.tvPhone)
        tvdriverName = view.findViewById(R.id.tvdriverName)
        tvdriverPlate = view.findViewById(R.id.tvdriverPlate)
        tvdriverVehicle = view.findViewById(R.id.tvdriverVehicle)
        tvDate = view.findViewById(R.id.tvDate)
        tvOrderId = view.findViewById(R.id.tvOrderId)
        rbDriver2 = view.findViewById(R.id.rbDriver2)
        tvGuidance = view.findViewById(R.id.tvGuidance)
        tvAddress = view.findViewById(R.id.tvAddress)
        tvTripEstimation = view.findViewById(R.id.tvTripEstimation)
        return view
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // driverPhone is read when the button is tapped, not when the view is bound, so the dialer
        // gets the value current at tap time. ACTION_DIAL only fills in the number, and the user
        // still has to place the call.
        tvPhone.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:"+ driverPhone)
                startActivity(intent)
            }

        })
        tvPrice.setText("Rp."+ destPrice)
        // For example, a user_order_id of 42 shows as "Pemesanan 42".
        tvOrderId.setText("Pemesanan " + user_order_id)
        tvdriverName.setText(driverName)
        tvdriverPlate.setText(driverPlate)
        tvdriverVehicle.setText(driverVehicle)
        tvDate.setText(driverDate)
        // driverRating must be non-null before the view is created, because the !! throws a
        // NullPointerException otherwise.
        rbDriver2.setRating(driverRating!!)
        // For example, a driverETA of 7 produces "...sekitar 7 menit".
        tvTripEstimation.setText("Anda akan tiba di lokasi tujuan sekitar "+ driverETA +" menit")
        // These three lines set up the pickup state, and onGoingToDestination overwrites all
        // three.
        tvGuidance.setText("Silahkan menuju halte virtual, driver akan menjemput di :")
        tvAddress.setText(srcHalteName)
        tvAddress.setTextColor(resources.getColor(R.color.colorPrimaryDark))
        // Only the string "1" switches the logo and label to Tronpay. Any other value leaves the
        // layout's own payment display.
        if(paymentMethod == "1"){
            // These two views are looked up on demand through requireView() instead of being
            // cached in fields.
            requireView().findViewById<ImageView>(R.id.ivPaymentLogo).setImageDrawable(ResourcesCompat.getDrawable(activity!!.resources, R.drawable.tronpay, null))
            requireView().findViewById<TextView>(R.id.tvPaymentMethod).setText("Tronpay")
        }
        // This runs last so that the destination state overrides the pickup text set just above.
        if (goingToDestination) onGoingToDestination()

    }

    /**
     * Called before the view is created (the sheet only just committed), onViewCreated makes the
     * switch.
     */
    fun onGoingToDestination(){
        goingToDestination = true
        // Without a view, the lateinit fields may not be bound yet, or may belong to a destroyed
        // view. Returning early only records the flag, and onViewCreated applies it later.
        if (view == null) return
        tvGuidance.setText("Anda berada dalam kendaraan menuju :")
        tvAddress.setText(destHalteName)
        // The fixed colour replaces the colorPrimaryDark set for the pickup stop.
        tvAddress.setTextColor(Color.parseColor("#fbc02d"))
    }

}
