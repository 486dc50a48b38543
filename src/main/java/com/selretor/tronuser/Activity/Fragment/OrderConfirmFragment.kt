/*
 * Shows a confirmation sheet for a trip between two stops: it fetches a fare quote and then places
 * the order. Route, stop, user and pricing values are package-level variables. This fragment reads
 * them for display and requests, and writes the quote results and the new order id back into them.
 * The order button stays disabled until getPrice succeeds. A click then shows a login dialog, runs
 * getTronpayBalance (which passes the balance on to sendOrder), or calls sendOrder(0) directly.
 */
package com.selretor.tronuser.Activity.Fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.JsonObject
import com.selretor.driver.Model.LocationData
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.PaymentMethodActivity
import com.selretor.tronuser.DialogUtil
import com.selretor.tronuser.MainActivity
import com.selretor.tronuser.Model.ApiBalanceCheck
import com.selretor.tronuser.Model.ApiHalteBiaya
import com.selretor.tronuser.Model.ApiOrder
import com.selretor.tronuser.R
import com.selretor.tronuser.APP_ID
import com.selretor.tronuser.REQUEST_CODE_CONFIRM
import com.selretor.tronuser.srcName
import com.selretor.tronuser.srcAddress
import com.selretor.tronuser.destName
import com.selretor.tronuser.destAddress
import com.selretor.tronuser.user_phone
import com.selretor.tronuser.srcRuteID
import com.selretor.tronuser.srcHalteID
import com.selretor.tronuser.destRuteID
import com.selretor.tronuser.destHalteID
import com.selretor.tronuser.paymentMethod
import com.selretor.tronuser.user_session
import com.selretor.tronuser.user_id
import com.selretor.tronuser.SALT_KEY
import com.selretor.tronuser.numPassangers
import com.selretor.tronuser.sha1
import com.selretor.tronuser.potonganPromo
import com.selretor.tronuser.destPrice
import com.selretor.tronuser.driverETA
import com.selretor.tronuser.user_order_id
import com.selretor.tronuser.user_order_num
import com.selretor.tronuser.PREFS_FILENAME
import com.selretor.tronuser.nowLatitude
import com.selretor.tronuser.nowLongitude

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds only view references. Everything it shows or sends comes from the shared package-level
 * variables, so a swap made here also changes what other code reading them sees.
 */
class OrderConfirmFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments because every input is read from the shared variables once the view
         * exists.
         */
        fun newInstance(): OrderConfirmFragment {
            return OrderConfirmFragment()
        }
    }

    /**
     * Order button. Its enabled state and label follow whichever request is in flight.
     */
    private lateinit var btnPesan: Button
    private lateinit var btnSwap: ImageView

    private lateinit var tvFromLocation: TextView
    private lateinit var tvFromAddr: TextView
    private lateinit var tvToLocation: TextView
    private lateinit var tvToAddr: TextView
    private lateinit var tvPrice: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.sheet_confirm, container, false)

        // Views are bound here so that getPrice, which runs first in onViewCreated, can write to
        // tvPrice.
        btnPesan = view.findViewById(R.id.btnOrder)
        btnSwap = view.findViewById(R.id.ivSwap)
        tvFromLocation = view.findViewById(R.id.tvFromLocation)
        tvFromAddr = view.findViewById(R.id.tvFromAddr)
        tvToLocation = view.findViewById(R.id.tvToLocation)
        tvToAddr = view.findViewById(R.id.tvToAddr)
        tvPrice = view.findViewById(R.id.tvPrice)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The quote is requested before the labels are filled. Its callback arrives later and
        // enables the button only on success.
        getPrice()
        tvFromLocation.text = srcName
        tvFromAddr.text = srcAddress
        tvToLocation.text = destName
        tvToAddr.text = destAddress
        // Kept disabled until a quote arrives, so destPrice is set before any order can be sent.
        btnPesan.isEnabled = false
        btnPesan.text = "Proses Perhitungan"
        btnPesan.setBackgroundResource(R.drawable.shape_round_block_disable)

        btnPesan.setOnClickListener {
            // An empty phone means no logged-in user, so the login dialog is shown instead. Method
            // "1", shown as Tronpay in onResume, must first pass the balance check. Any other
            // method passes 0, which sendOrder ignores for non-"1" methods.
            if(user_phone==""){
                DialogUtil.createDialogForceLogin(activity!!).show()
            }else if(paymentMethod=="1"){
                getTronpayBalance()
            }else{
                sendOrder(0)
            }
        }

        // Swaps origin and destination in the shared variables, then asks for a new quote because
        // the start and end stops sent to the server have changed.
        btnSwap.setOnClickListener {
            val tempFromName = srcName
            val tempFromAddr = srcAddress

            srcName = destName
            srcAddress = destAddress

            destName = tempFromName
            destAddress = tempFromAddr
            // The receiver destHalteID is read first, then the lambda sets destHalteID to the old
            // srcHalteID, then srcHalteID gets the saved old destination. This swaps the two
            // without a temporary.
            srcHalteID = destHalteID.also { destHalteID = srcHalteID }
            srcRuteID = destRuteID.also { destRuteID = srcRuteID }
            getPrice()

            tvFromLocation.text = srcName
            tvFromAddr.text = srcAddress
            tvToLocation.text = destName
            tvToAddr.text = destAddress
        }

        // The payment method is chosen in another activity. onResume refreshes the label on
        // return.
        requireView().findViewById<ImageView>(R.id.btnChangePayment).setOnClickListener {
            startActivity(Intent(activity, PaymentMethodActivity::class.java))
        }

        // Shows the origin stop's image. If the fragment has no context, the dialog is skipped.
        requireView().findViewById<ImageView>(R.id.ivShowImage1).setOnClickListener {
            context?.let {
                DialogUtil.createDialogShowImage(it,srcRuteID,"T_BS",srcHalteID).show()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivShowImage2).setOnClickListener {
            context?.let {
                DialogUtil.createDialogShowImage(it,destRuteID,"T_BS",destHalteID).show()
            }
        }
    }

    /**
     * Runs on first display and after returning from PaymentMethodActivity, which keeps the
     * payment label in step with paymentMethod.
     */
    override fun onResume() {
        super.onResume()
        if(paymentMethod=="1"){
            requireView().findViewById<TextView>(R.id.tvPaymentMethod).text = "Tronpay"
            requireView().findViewById<ImageView>(R.id.ivPaymentLogo).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.tronpay));
        }else{
            requireView().findViewById<TextView>(R.id.tvPaymentMethod).text = "Tunai"
            requireView().findViewById<ImageView>(R.id.ivPaymentLogo).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_tunai));
        }
    }

    /**
     * Requests the fare for the current stops and passenger count. On a status "200" body it
     * stores the amount, promo cut and ETA in shared variables and enables ordering.
     */
    fun getPrice() {
        tvPrice.text = "Proses"
        val jsons = JsonObject()
        jsons.addProperty("appid", APP_ID)
        jsons.addProperty("rider_session", user_session)
        // A user without user_id sends the session as rider_id. The secretkey is sha1 over
        // SALT_KEY, that same id and the passenger count, so it always matches the id that is
        // sent.
        if(user_id==""){
            jsons.addProperty("rider_id", user_session)
            jsons.addProperty("secretkey", sha1(SALT_KEY + user_session + numPassangers))
        }else{
            jsons.addProperty("rider_id", user_id)
            jsons.addProperty("secretkey", sha1(SALT_KEY + user_id + numPassangers))
        }
        jsons.addProperty("trayek_id", "T_BS")
        jsons.addProperty("nomorhalte_start", srcHalteID)
        jsons.addProperty("nomorhalte_end", destHalteID) // destination
        jsons.addProperty("jumlah_penumpang", numPassangers)



        ApiClient.getClient.riderHalteBiaya(jsons).enqueue(object : Callback<ApiHalteBiaya> {
            override fun onResponse(call: Call<ApiHalteBiaya>, response: Response<ApiHalteBiaya>) {
                // Status is compared as a string here. A null body also falls into the error
                // branch.
                if (response.body()?.status == "200") {
                    // biaya is parsed to Int and widened into destPrice. That value is checked
                    // against the wallet and sent as biaya, while the label shows biaya_total.
                    val totalFee = response.body()!!.biaya.toInt()
                    potonganPromo = response.body()!!.potongan_promo
                    tvPrice.text = "Rp "+ response.body()!!.biaya_total
                    driverETA = response.body()!!.estimasi_menit_sampai
                    destPrice = totalFee.toLong()
                    btnPesan.isEnabled = true
                    btnPesan.text = "Pesan"
                    btnPesan.setBackgroundResource(R.drawable.shape_half_block_primary)
                }
                else {
                    // The button stays disabled on this path, so ordering waits for a later
                    // successful quote, such as one fetched after a swap.
                    tvPrice.text = "Sistem Bermasalah"
                    Log.d("okh", response.body().toString())
                    Toast.makeText(btnPesan.context, "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiHalteBiaya>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                tvPrice.text = "Jaringan Bermasalah"
                Toast.makeText(btnPesan.context, "Jaringan Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * walletBalance only matters when paymentMethod is "1". For example, a balance of 15000
     * against a destPrice of 20000 stops here with a toast, and the button is re-enabled.
     */
    fun sendOrder(walletBalance: Long) {
        Log.d("payment", paymentMethod)
        if (paymentMethod=="1"){
            Log.d("saldo", walletBalance.toString())
            if(walletBalance < destPrice){
                Toast.makeText(btnPesan.context, "Saldo kamu tidak mencukupi.",Toast.LENGTH_LONG).show()
                btnPesan.text = "Pesan"
                btnPesan.isEnabled = true
                return
            }
        }

        // Disabled while the order request is in flight, so the button cannot send a second order.
        btnPesan.isEnabled = false
        btnPesan.text = "Proses Pesan..."
        btnPesan.setBackgroundResource(R.drawable.shape_round_block_disable)
        val jsons = JsonObject()
        // This secretkey hashes SALT_KEY, session and user_id, unlike the quote's, which uses the
        // rider id and passenger count.
        jsons.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        jsons.addProperty("appid", APP_ID)
        jsons.addProperty("rider_session", user_session)
        jsons.addProperty("trayek_id", "T_BS")
        jsons.addProperty("rider_id", user_id)
        jsons.addProperty("nomorhalte_start", srcHalteID)
        jsons.addProperty("nomorhalte_end", destHalteID)
        jsons.addProperty("jumlah_penumpang", numPassangers.toString())
        jsons.addProperty("biaya", destPrice.toString())
        jsons.addProperty("payment_method", paymentMethod)
        jsons.addProperty("potongan_promo", potonganPromo)
        ApiClient.getClient.riderOrder(jsons).enqueue(object : Callback<ApiOrder> {
            override fun onResponse(call: Call<ApiOrder>, response: Response<ApiOrder>) {
                if (response.body()?.status == "200") {
                    // The order id and passenger count are kept both in the shared variables and
                    // in shared preferences, under order_id and order_num.
                    user_order_id = response.body()!!.order_id
                    user_order_num = numPassangers
                    val sharedPreferences = btnPesan.context.getSharedPreferences(PREFS_FILENAME, 0)
                    sharedPreferences.edit().putString("order_id", user_order_id).apply()
                    // After saving, a MainActivity host receives REQUEST_CODE_CONFIRM with the
                    // current coordinates. Any other host gets no callback.
                    sharedPreferences.edit().putInt("order_num", user_order_num!!).apply()
                    (activity as? MainActivity)?.activityResult(REQUEST_CODE_CONFIRM, LocationData(nowLatitude, nowLongitude))
                } else {
                    Log.d("okh", response.body().toString())
                    // A server error re-enables the button with a retry label. The quoted
                    // destPrice is kept for the retry.
                    btnPesan.isEnabled = true
                    btnPesan.text = "Silahkan Order Ulang"
                    btnPesan.setBackgroundResource(R.drawable.shape_half_block_primary)
                    Toast.makeText(btnPesan.context, "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiOrder>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                // A network failure is handled like a server error: the button is restored for a
                // retry.
                btnPesan.isEnabled = true
                btnPesan.text = "Silahkan Order Ulang"
                btnPesan.setBackgroundResource(R.drawable.shape_half_block_primary)
                Toast.makeText(btnPesan.context, "Jaringan Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Returns without a request for users without a phone. The click handler already sends those
     * users to login.
     */
    fun getTronpayBalance() {
        if(user_phone=="") return
        btnPesan.text = "Tunggu Sebentar..."
        btnPesan.isEnabled = false
        val jsons = JsonObject()
        jsons.addProperty("appID", APP_ID)
        jsons.addProperty("phone_number", user_phone)
        // The secretkey for this endpoint hashes only SALT_KEY and the phone number.
        jsons.addProperty("secretkey", sha1(SALT_KEY + user_phone))
        jsons.addProperty("whois", "rider")
        ApiClient.getClient.checkTronpayBalance(jsons).enqueue(object : Callback<ApiBalanceCheck> {
            override fun onResponse(call: Call<ApiBalanceCheck>, response: Response<ApiBalanceCheck>) {
                // Status is compared as a number here, unlike in the quote and order callbacks.
                if (response.body()?.status == 200) {
                    // The balance comes formatted; keep only its digits
                    response.body()?.data?.pockets?.current_balance?.let {
                        // For example, "Rp 25.000" becomes 25000. If any link in the chain is
                        // null, sendOrder is not called and the button keeps its waiting label.
                        sendOrder(it.replace("[^0-9]".toRegex(), "").toLong())
                    }
                } else {
                    // A non-200 reply restores the button label and enabled state without placing
                    // an order.
                    Toast.makeText(btnPesan.context, "Server bermasalah", Toast.LENGTH_LONG).show()
                    btnPesan.isEnabled = true
                    btnPesan.text = "Pesan"
                }
            }

            // A network failure re-enables the button so the user can retry the balance check.
            override fun onFailure(call: Call<ApiBalanceCheck>, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(btnPesan.context, "Jaringan Anda Bermasalah", Toast.LENGTH_SHORT).show()
                btnPesan.isEnabled = true
                btnPesan.text = "Pesan"
            }
        })
    }

}
