/*
 * Builds the app's AlertDialogs and sends the order requests that some of their buttons start.
 * Each factory inflates a layout, creates the dialog, clears the window background, wires its
 * listeners and returns it without showing it, so callers must call show(). Each request helper
 * builds a JsonObject with a secretkey made by sha1 of SALT_KEY, user_session and user_id, then
 * enqueues it on ApiClient.getClient. Only a "200" status leads to MainActivity.activityResult;
 * any other outcome just logs and shows a toast. The thank-you dialog opens the rating dialog when
 * it is dismissed, and the rating dialog sends the rating when it is dismissed in turn.
 */
package com.selretor.tronuser

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.selretor.driver.Model.LocationData
import com.selretor.driver.Model.StatusData
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.Adapter.ImageSliderAdapter
import com.selretor.tronuser.Model.ApiGetImages
import com.selretor.tronuser.Model.ApiOrder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A stateless holder of factories and request helpers; sendCancelOrder writes the shared
 * user_order_id and user_order_num values, and the helpers read the shared session values.
 */
object DialogUtil {
    fun createDialogVoucher(context: Context): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_voucher_success, null)

        val dialog = AlertDialog.Builder(context).setView(view).create()

        // A Dialog has its window by the time create() returns, so the !! holds. The transparent
        // drawable lets the layout's own shape show instead of the default dialog frame. Every
        // factory below repeats this step.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    fun createDialogTransaction(context: Context): AlertDialog {
        // No listener is attached, so the dialog closes only through the default cancel on back or
        // an outside touch, or when the caller dismisses it.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_sampai, null)

        val dialog = AlertDialog.Builder(context).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * ruteid, trayekid and halteid pass unchanged into the image request body as rute_id,
     * trayek_id and haltesort.
     */
    fun createDialogShowImage(
        context: Context,
        ruteid: String,
        trayekid: String,
        halteid: String
    ): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_show_image, null)

        val dialog = AlertDialog.Builder(context).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The cast throws ClassCastException unless context is a MainActivity. The request starts
        // right away, and its result fills the dialog asynchronously.
        getImage(context as MainActivity, dialog, ruteid, trayekid, halteid)

        view.findViewById<FloatingActionButton>(R.id.fabClose).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    fun createDialogForceLogin(context: Context): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_force_login, null)

        val dialog = AlertDialog.Builder(context).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The dialog closes after the activity is launched.
        view.findViewById<TextView>(R.id.tvNext).setOnClickListener {
            context.startActivity(Intent(context, RegisterActivity::class.java))
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    fun createDialogCancelOrder(activity: MainActivity): AlertDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_cancel_order, null)

        val dialog = AlertDialog.Builder(activity).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Here tvCancel confirms and sends the cancel request, while tvNext only closes, which is
        // the reverse of the force-login dialog's labels.
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            // The request is asynchronous, so the dialog is already dismissed when the reply
            // comes; the callback works only through activity.
            sendCancelOrder(activity)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.tvNext).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

    fun createDialogVerifikasi(activity: MainActivity): AlertDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_verification_qr, null)

        val dialog = AlertDialog.Builder(activity).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<Button>(R.id.btnVerification).setOnClickListener {
            dialog.dismiss()
        }

        return dialog

    }

    fun createDialogThankyou(activity: MainActivity, order_id: String): AlertDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_thankyou, null)

        val dialog = AlertDialog.Builder(activity).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // A tap anywhere on the content dismisses the dialog, which fires the dismiss listener
        // below.
        view.setOnClickListener {
            dialog.dismiss()
        }

        // Every dismissal, whether by tap, back or an outside touch, opens the rating dialog for
        // the same order_id.
        dialog.setOnDismissListener {
            createDialogFeedbackTron(activity, order_id).show()
            dialog.dismiss()
        }

        return dialog
    }

    fun createDialogFeedback(activity: MainActivity): AlertDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback, null)

        val dialog = AlertDialog.Builder(activity).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<Button>(R.id.btnSend).setOnClickListener {
            dialog.dismiss()
        }

        view.findViewById<RatingBar>(R.id.rbDriver)
            .setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(p0: RatingBar?, p1: Float, p2: Boolean) {


                }

            })

        return dialog
    }

    fun createDialogFeedbackTron(activity: MainActivity, order_id: String): AlertDialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback_tron, null)

        val dialog = AlertDialog.Builder(activity).setView(view).create()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // btnSend reports finish with StatusData(1) at once. The dismissal that follows sends the
        // rating through the listener below.
        view.findViewById<Button>(R.id.btnSend).setOnClickListener {
            activity.activityResult(REQUEST_CODE_FINISH, StatusData(1))
            dialog.dismiss()
        }

        // The rating and comment are read at dismissal, so they are sent however the dialog
        // closes. RatingBar.rating is a Float and toInt truncates it, so 3.5 stars is sent as 3.
        dialog.setOnDismissListener {
            val rating = view.findViewById<RatingBar>(R.id.rbDriver).rating
            val comment = view.findViewById<EditText>(R.id.comment).text.toString()
            sendRatingOrder(activity, order_id, rating.toInt(), comment)
        }

        return dialog
    }

    fun getImage(
        activity: MainActivity,
        dialog: AlertDialog,
        ruteid: String,
        trayekid: String,
        halteid: String
    ) {
        val json = JsonObject()
        // The digest is recomputed on every call, so it follows the current session and user
        // values.
        json.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        json.addProperty("appID", APP_ID)
        json.addProperty("haltesort", halteid)
        json.addProperty("rute_id", ruteid)
        json.addProperty("trayek_id", trayekid)

        ApiClient.getClient.riderGetHalteImages(json).enqueue(object : Callback<ApiGetImages> {
            override fun onResponse(
                call: Call<ApiGetImages>,
                response: Response<ApiGetImages>
            ) {
                // A null body gives a null status, which fails the comparison, so the !! on the
                // body below is reached only when the body is non-null.
                if (response.body()?.status == "200") {
                    // The views are found through the dialog rather than the inflated view. On
                    // success the spinner hides and the images fill a horizontal list.
                    dialog.findViewById<ContentLoadingProgressBar>(R.id.pbLoadImage)!!.hide()

                    val lm = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

                    dialog.findViewById<RecyclerView>(R.id.rvImageSlider)!!.run {
                        layoutManager = lm
                        adapter = ImageSliderAdapter(response.body()!!.images, activity)
                    }
                } else {
                    // With a non-"200" status or a null body, the response is only logged and
                    // shown in a toast, and the spinner stays visible.
                    Log.d("okh", response.body().toString())
                    Toast.makeText(activity, "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiGetImages>, t: Throwable) {
                // Network and conversion failures end here with no retry, and the dialog stays
                // open.
                Log.d("okh", t.message.toString())
                Toast.makeText(activity, "Jaringan Bermasalah", Toast.LENGTH_LONG).show()

            }
        })
    }

    fun sendCancelOrder(activity: MainActivity) {
        val json = JsonObject()
        json.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        json.addProperty("appid", APP_ID)
        json.addProperty("rider_session", user_session)
        json.addProperty("rider_id", user_id)
        // The order cancelled is the shared user_order_id and user_order_num, not a parameter.
        json.addProperty("order_id", user_order_id) //order_id
        json.addProperty("jumlah_penumpang", user_order_num)//quantity

        ApiClient.getClient.riderCancelOrder(json).enqueue(object : Callback<ApiOrder> {
            override fun onResponse(call: Call<ApiOrder>, response: Response<ApiOrder>) {
                if (response.body()?.status == "200") {
                    // The order id and count are reset in memory and then in PREFS_FILENAME, so
                    // both match after a restart.
                    user_order_id = ""
                    user_order_num = 0
                    // Mode 0 is Context.MODE_PRIVATE. Each key gets its own edit() and apply(), so
                    // the two are committed as separate asynchronous writes.
                    activity.getSharedPreferences(PREFS_FILENAME, 0).run {
                        edit().putString("order_id", user_order_id).apply()
                        edit().putInt("order_num", user_order_num!!).apply()
                    }
                    // The cancellation is reported with the current nowLatitude and nowLongitude
                    // wrapped in a LocationData.
                    activity.activityResult(
                        REQUEST_CODE_CANCEL,
                        LocationData(nowLatitude, nowLongitude)
                    )

                } else {
                    Log.d("okh", response.body().toString())
                    Toast.makeText(activity, "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiOrder>, t: Throwable) {
                Log.d("okh", t.message.toString())
                Toast.makeText(activity, "Jaringan Bermasalah", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * When called from the rating dialog, rating is already a truncated whole number, and comment
     * is whatever text the EditText held, possibly empty.
     */
    fun sendRatingOrder(
        activity: MainActivity,
        order_id: String,
        rating: Int,
        comment: String
    ) {
        val json = JsonObject()
        json.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        json.addProperty("appid", APP_ID)
        json.addProperty("rider_session", user_session)
        json.addProperty("rider_id", user_id)
        json.addProperty("order_id", order_id) //order_id
        json.addProperty("rating", rating)
        json.addProperty("comment_by_passenger", comment)

        ApiClient.getClient.riderRatingOrder(json).enqueue(object : Callback<ApiOrder> {
            override fun onResponse(call: Call<ApiOrder>, response: Response<ApiOrder>) {
                if (response.body()?.status == "200") {
                    // Success reports REQUEST_CODE_FINISH with StatusData(1), the same code and
                    // payload that btnSend in the rating dialog passes.
                    activity.activityResult(
                        REQUEST_CODE_FINISH,
                        StatusData(1)
                    )

                } else {
                    Log.d("okh", response.body().toString())
                    Toast.makeText(activity, "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiOrder>, t: Throwable) {
                // A failed request is not stored or retried, so the rating and comment are
                // dropped.
                Log.d("okh", t.message.toString())
                Toast.makeText(activity, "Jaringan Bermasalah", Toast.LENGTH_LONG).show()
            }

        })

    }

}
