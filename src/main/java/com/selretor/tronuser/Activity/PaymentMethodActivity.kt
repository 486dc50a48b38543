/*
 * Lets the user pick a payment method from a radio group, storing the choice in the shared
 * top-level paymentMethod as "0" or "1" and closing the screen as soon as a choice is made. A
 * top-up button opens WebActivity, passing a title and a page address as extras. When user_phone
 * is empty, the second option is disabled and no balance request is made. Otherwise
 * getTronpayBalance posts a JSON body through ApiClient and, if the reply has status 200, shows
 * the returned current balance.
 */
package com.selretor.tronuser.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonObject
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Model.ApiBalanceCheck
import com.selretor.tronuser.R
import com.selretor.tronuser.SALT_KEY
import com.selretor.tronuser.WebActivity
import com.selretor.tronuser.paymentMethod
import com.selretor.tronuser.sha1
import com.selretor.tronuser.user_phone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentMethodActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any other checked id leaves paymentMethod unchanged, but the code still logs it
                // and closes the screen.
                when (checkedId) {
                    R.id.rbTunai -> {
                        paymentMethod = "0"
                    }
                    R.id.rbTronpay -> {
                        paymentMethod = "1"
                    }
                }
                Log.d("payment method", paymentMethod)
                // The choice is passed back only through the shared paymentMethod variable,
                // because no activity result is set.
                finish()
            }
        })
        findViewById<Button>(R.id.topup).setOnClickListener {
            val intent = Intent(this.baseContext, WebActivity::class.java)
            intent.putExtra("name","Topup")
            intent.putExtra("url","https://app.example/portal/dashboard/pages/topup-information.php")
            startActivity(intent)
        }
        // With no phone number stored, the second option cannot be selected and no balance request
        // is sent.
        if(user_phone == ""){
            findViewById<RadioButton>(R.id.rbTronpay).isEnabled = false
        }else{
            getTronpayBalance()
        }

    }

    fun getTronpayBalance(){
        // This repeats the check from onCreate, so a direct call with no phone number also returns
        // before building any request.
        if(user_phone == ""){ return }
        val obj = JsonObject()
        obj.addProperty("appID","APP_ID_PLACEHOLDER")
        obj.addProperty("phone_number",user_phone)
        // The secret key is sha1 applied to SALT_KEY followed by the phone number, so it is
        // different for each phone.
        obj.addProperty("secretkey", sha1(SALT_KEY + user_phone))
        obj.addProperty("whois","rider")

        ApiClient.getClient.checkTronpayBalance(obj).enqueue(object : Callback<ApiBalanceCheck>{
            override fun onResponse(
                call: Call<ApiBalanceCheck>,
                response: Response<ApiBalanceCheck>
            ) {
                if(response != null){
                    // The label changes only when the status is 200 and every step down to
                    // current_balance is non-null. Any other status, a null body or a missing
                    // balance leaves it unchanged without any message.
                    if(response.body()?.status == 200){
                        response.body()?.data?.pockets?.current_balance?.let {
                            // For example, a balance of 15000 is shown as "Saldo : Rp 15000".
                            findViewById<TextView>(R.id.tvTronpaySaldo).setText("Saldo : Rp $it")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ApiBalanceCheck>, t: Throwable?) {
                // This runs when the call itself fails, not when the server returns a non-200
                // status.
                Log.d("okh",t?.message.toString())
                Toast.makeText(this@PaymentMethodActivity,"Jaringan Anda Bermasalah",Toast.LENGTH_SHORT).show()
            }
        })
    }
}
