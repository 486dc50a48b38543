/*
 * Drives the rider's map screen, from choosing a pickup and a dropoff through confirming an order
 * to following the driver until the trip ends. Once the map is ready, CallbackDone shades
 * everything outside the service area and opens the pickup sheet. The chosen fragments report back
 * through activityResult, which moves mode_selection from 1 (pickup) to 2 (dropoff), then 3
 * (confirm), then 0 (order running). While the activity is resumed, two main-thread Handlers poll
 * the server: every 5 s for order status and driver position, and every 30 s for the wallet
 * balance. Order id and last_state are kept in SharedPreferences, so a restarted activity picks
 * the running order back up.
 */
package com.selretor.tronuser

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.selretor.driver.Model.IResponseData
import com.selretor.driver.Model.LocationData
import com.selretor.driver.Model.StatusData
import com.selretor.tronuser.API.ApiClient
import com.selretor.tronuser.Activity.Fragment.ChooseDropoffFragment
import com.selretor.tronuser.Activity.Fragment.ChoosePickupFragment
import com.selretor.tronuser.Activity.Fragment.OrderConfirmFragment
import com.selretor.tronuser.Activity.Fragment.WaitDriverAssignFragment
import com.selretor.tronuser.Activity.Fragment.WaitPickupFragment
import com.selretor.tronuser.Model.ApiBalanceCheck
import com.selretor.tronuser.Model.ApiDriverPosition
import com.selretor.tronuser.Model.ApiOrderInfo
import com.selretor.tronuser.Model.TestModel
import io.karn.notify.Notify
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens for spinner selection and for clicks on the centre, add and remove buttons. Most of its
 * state lives in shared top-level variables such as mode_selection, user_order_id, the pick/halte
 * coordinates and direction, which the fragments also read and write.
 */
class MainActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    private lateinit var mapInstance: MapsUtil
    /**
     * Set to true only at the end of CallbackDone, after the overlay is drawn and the pickup sheet
     * is shown.
     */
    private var map_ready: Boolean = false

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Kept so that later status polls can reuse the instance already on screen rather than
     * replacing it on every 5 s tick.
     */
    private var waitDriverAssignFragment: WaitDriverAssignFragment? = null
    private var waitPickupFragment: WaitPickupFragment? = null

    lateinit var mainHandler: Handler
    lateinit var ewalletHandler: Handler
    var sharedPref: SharedPreferences? = null
    /**
     * True while a driver is heading to the rider or the trip is ongoing. checkCar does nothing
     * while it is false.
     */
    private var car_running: Boolean = false
    private var notificationManager: NotificationManager? = null
    /**
     * Mirrors the "last_state" preference. An empty string means no order is being restored, and
     * any other value is the last order status seen from the server.
     */
    private var last_state: String? = ""

    /**
     * Pops a fragment back-stack entry if there is one. Otherwise it falls back to the default
     * back behaviour, which leaves the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed()
            return
        }
        supportFragmentManager.popBackStack()
    }

    /**
     * Shared by both bottom navigation bars. Returning false keeps the tapped item from becoming
     * selected. That happens when a guest (empty user_phone) taps history, account or messages,
     * which shows the forced-login dialog instead of opening the screen.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    // Home is this screen already, so it only accepts the selection.
                    return true
                }
                R.id.navigation_history -> {
                    if (user_phone == "") {
                        DialogUtil.createDialogForceLogin(this@MainActivity).show()
                        return false
                    }
                    startActivity(Intent(this@MainActivity, HistoryActivity::class.java))
                    return true
                }

                R.id.navigation_account -> {
                    if (user_phone == "") {
                        DialogUtil.createDialogForceLogin(this@MainActivity).show()
                        return false
                    }
                    startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                    return true
                }


                R.id.navigation_message -> {
                    if (user_phone == "") {
                        DialogUtil.createDialogForceLogin(this@MainActivity).show()
                        return false
                    }
                    startActivity(Intent(this@MainActivity, MessageActivity::class.java))
                    return true
                }
            }
            return false
        }


    }


    /**
     * Builds a closed ring around the whole world, used as the outer edge of the shading polygon.
     * Each side goes through a midpoint at longitude 0 or latitude 0, which keeps every edge under
     * 180 degrees of longitude, so no edge takes the short way across the antimeridian. For
     * example, the top edge runs from -179.99 to 0 and then from 0 to 179.99, never straight from
     * -179.99 to 179.99.
     */
    private fun createBoundsOfEntireMap(): ArrayList<LatLng> {

        //here are the arraylist of all bounds
        val listofBounds = ArrayList<LatLng>()

        // With 0.01 the corners sit at latitude ±89.99 and longitude ±179.99.
        val THRESHOLD: Float = 0.01f // small inset from the poles and the antimeridian
        listofBounds.add(LatLng(90 - THRESHOLD.toDouble(), -180 + THRESHOLD.toDouble())) // top-left corner of the map
        listofBounds.add(LatLng(0.0, -180 + THRESHOLD.toDouble())) // left edge of the map
        listofBounds.add(LatLng(-90 + THRESHOLD.toDouble(), -180 + THRESHOLD.toDouble())) // bottom-left corner
        listofBounds.add(LatLng(-90 + THRESHOLD.toDouble(), 0.0)) // bottom edge
        listofBounds.add(LatLng(-90 + THRESHOLD.toDouble(), 180 - THRESHOLD.toDouble())) // bottom-right corner
        listofBounds.add(LatLng(0.0, 180 - THRESHOLD.toDouble())) // right edge
        listofBounds.add(LatLng(90 - THRESHOLD.toDouble(), 180 - THRESHOLD.toDouble())) // top-right corner
        listofBounds.add(LatLng(90 - THRESHOLD.toDouble(), 0.0)) // top edge
        listofBounds.add(LatLng(90 - THRESHOLD.toDouble(), -180 + THRESHOLD.toDouble())) // close the map at top-left corner

        return listofBounds
    }

    /**
     * Waits 2 s and then finishes map setup on the thread that called it, because Handler() binds
     * to the current looper. It makes sure direction draws on this map, shades the world outside
     * the service area and opens the pickup step.
     */
    fun CallbackDone() {
        Handler().postDelayed( {
            // A DirectionsUtil is rebuilt only when there is none or it was made for a different
            // map object, so an existing one on the same map is reused.
            if (direction?.mMap != mapInstance.mMap) {
                direction = DirectionsUtil(this@MainActivity, mapInstance.mMap)
            }
            // service area, left uncovered by the shaded overlay
            val serviceArea = arrayListOf<LatLng>()
            serviceArea.add(LatLng(-7.024860, 107.514080))
            serviceArea.add(LatLng(-7.024010, 107.528880))
            serviceArea.add(LatLng(-7.025630, 107.544830))
            serviceArea.add(LatLng(-7.031670, 107.561330))
            serviceArea.add(LatLng(-7.044790, 107.589220))
            serviceArea.add(LatLng(-7.050580, 107.587290))
            serviceArea.add(LatLng(-7.049430, 107.566550))
            serviceArea.add(LatLng(-7.041350, 107.544300))
            serviceArea.add(LatLng(-7.030170, 107.513890))

            // The service area is added as a hole in a polygon that covers the world, so only the
            // land outside it gets the 0x33000000 fill (black with alpha 0x33, about 20% opacity).
            mapInstance.mMap.addPolygon(
                    PolygonOptions()
                            .fillColor(0x33000000)
                            .clickable(false)
                            .addAll(createBoundsOfEntireMap())
                            .strokeColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                            .addHole(serviceArea)
            )
            // The sheet starts INVISIBLE in onCreate and is shown only here, once the map can take
            // markers.
            findViewById<LinearLayout>(R.id.bottom_sheet).visibility = LinearLayout.VISIBLE
            showFragment(ChoosePickupFragment.newInstance())
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            findViewById<LinearLayout>(R.id.targetLayout).visibility = View.VISIBLE
            mapInstance.adjustCamera(15f)
            map_ready = true
        }, 2000)
    }

    /**
     * Wires the views, sets up MapsUtil, and restores the saved order id, last_state and
     * coordinates from preferences. Polling starts in onResume, not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedPref = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        val navView = findViewById<BottomNavigationView>(R.id.bottomnav)
        val navView1 = findViewById<BottomNavigationView>(R.id.bottomnav1)
        // The same listener is used for both navigation bars, so they behave the same way.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        navView1.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        findViewById<FloatingActionButton>(R.id.fabCenter).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRemove).setOnClickListener(this)

        val testList = ArrayList<TestModel>()
        testList.add(TestModel("Kab. Bandung", "5341413"))
        val adapter = ArrayAdapter<TestModel>(this, android.R.layout.simple_spinner_dropdown_item, testList)
        findViewById<AppCompatSpinner>(R.id.spRoute).adapter = adapter


        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet))
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // peekHeight is in pixels, so 125 gives a different physical height on different screen
        // densities.
        bottomSheetBehavior.peekHeight = 125
        bottomSheetBehavior.isHideable = false
        // The sheet and the target pin stay hidden until CallbackDone runs, so the user can't pick
        // a point before the map is ready.
        findViewById<LinearLayout>(R.id.bottom_sheet).visibility = LinearLayout.INVISIBLE
        findViewById<LinearLayout>(R.id.targetLayout).visibility = View.INVISIBLE
        findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE

        // When a finger touches the route spinner, the camera recenters on a fixed point at zoom
        // 13. The event is then passed to the spinner's own onTouchEvent so the dropdown still
        // opens. If the view is null, the handler returns true and consumes the event.
        findViewById<AppCompatSpinner>(R.id.spRoute).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mapInstance.adjustCameraLatLong(-7.042139954, 107.557305358, 13f)
                    }
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        // Selecting an entry other than position 0 restarts the pickup step (see onItemSelected).
        findViewById<AppCompatSpinner>(R.id.spRoute).onItemSelectedListener = this

        // Starts PakeTronActivity only for a logged-in user. Guests get the forced-login dialog
        // instead.
        findViewById<LinearLayout>(R.id.paketron).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (user_phone == "") {
                    DialogUtil.createDialogForceLogin(this@MainActivity).show()
                    return
                }
                val intent = Intent(this@MainActivity, PakeTronActivity::class.java)
                startActivity(intent)
            }
        })

        // Opens the top-up page in WebActivity. The page title and address are passed as the
        // "name" and "url" extras. No login is checked here.
        findViewById<LinearLayout>(R.id.tronpay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(baseContext, WebActivity::class.java)
                intent.putExtra("name", "Topup")
                intent.putExtra("url", "https://app.shuttle.example/dashboard/pages/topup-information.php")
                startActivity(intent)
            }
        })

        // Steps back one stage of order entry. From mode 2 it clears every marker and returns to
        // pickup. From mode 3 it clears only the dropoff markers, the halte markers, the curve and
        // the route, so the pickup marker stays, and returns to dropoff. In every mode, including
        // 0 and 1, it then shows and expands the sheet and the target pin.
        findViewById<FloatingActionButton>(R.id.fabBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mode_selection == 2) {
                    mode_selection = 1
                    mapInstance.clearAllMarker()
                    findViewById<ImageView>(R.id.targetPoint).setImageResource(R.drawable.ic_pinjemput)
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.targetPassenger).visibility = LinearLayout.VISIBLE
                    findViewById<LinearLayout>(R.id.targetLayout).visibility = View.VISIBLE
                    showFragment(ChoosePickupFragment.newInstance())
                } else if (mode_selection == 3) {
                    mode_selection = 2
                    mapInstance.clearDestinationMarker()
                    mapInstance.clearHalteMarker()
                    mapInstance.clearCurve()
                    direction?.clear()
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.VISIBLE
                    showFragment(ChooseDropoffFragment.newInstance())
                }
                findViewById<LinearLayout>(R.id.bottom_sheet).visibility = LinearLayout.VISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                findViewById<LinearLayout>(R.id.targetLayout).visibility = View.VISIBLE

            }
        })


        // MapsUtil receives the map fragment, the centre pin image and this activity. The pin
        // drawable starts as the pickup icon, and later steps swap it for the dropoff icon.
        mapInstance = MapsUtil(this@MainActivity, supportFragmentManager.findFragmentById(R.id.map) as com.google.android.gms.maps.SupportMapFragment, findViewById<ImageView>(R.id.targetPoint), this)
        findViewById<ImageView>(R.id.targetPoint).setImageResource(R.drawable.ic_pinjemput)

        // An empty string here means no order is running. checkLastOrder reads this on every poll.
        user_order_id = sharedPref?.getString("order_id", "")

        last_state = sharedPref?.getString("last_state", "")
        // When nothing is being restored, all coordinates are reset to 0.0 and the flow starts at
        // pickup. Otherwise the saved coordinates are read back through getDouble with 0.0 as the
        // default, and mode_selection is left as it is.
        if (last_state == "") {
            srcLatitude = 0.0
            srcLongitude = 0.0
            destLatitude = 0.0
            destLongitude = 0.0
            mode_selection = 1
        } else {
            srcLatitude = sharedPref?.getDouble("srcLatitude", 0.0)
            srcLongitude = sharedPref?.getDouble("srcLongitude", 0.0)
            destLatitude = sharedPref?.getDouble("destLatitude", 0.0)
            destLongitude = sharedPref?.getDouble("destLongitude", 0.0)
        }


        // Both handlers post to the main looper, so the polling runnables and the UI changes they
        // make run on the UI thread.
        mainHandler = Handler(Looper.getMainLooper())
        ewalletHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Makes sure the halte-to-halte route is requested only once while an order is "ongoing". It
     * goes back to false when there is no order any more.
     */
    private var direction_call: Boolean = false

    /**
     * Runs on every 5 s poll. With an order id it enters mode 0, hides the target pin and asks the
     * server for status. Without one, if the screen is still in mode 0, the previous order has
     * ended, so it stops car tracking and resets to pickup through the FINISH branch of
     * activityResult.
     */
    fun checkLastOrder() {
        if (user_order_id != "") {
            Log.d("OKHaA", user_order_id)
            mode_selection = 0
            findViewById<LinearLayout>(R.id.targetPassenger).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.targetLayout).visibility = View.INVISIBLE

            checkOrder()
        } else {
            direction_call = false
            if (mode_selection == 0) {
                mode_selection = 1
                car_running = false
                mapInstance.clearCarMarker()
                findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                activityResult(REQUEST_CODE_FINISH, StatusData(1))
            }
        }
    }

    /**
     * Posts a system notification through the Notify library. Tapping it reopens MainActivity
     * through a PendingIntent with request code 0.
     */
    fun addNotification(titleName: String, description: String) {
        Notify.with(this)
            .content {
                this.title = titleName
                this.text = description
            }
            .meta {
                clickIntent = PendingIntent.getActivity(this@MainActivity, 0, Intent(this@MainActivity, MainActivity::class.java), 0)
            }
            .show()
    }


    /**
     * Swaps the one fragment in R.id.container without adding to the back stack.
     * commitAllowingStateLoss lets network callbacks that arrive after onSaveInstanceState swap
     * fragments without throwing, but the swap can be lost if the activity state is later
     * restored.
     */
    fun showFragment(fragment: Fragment) {
        val tr = supportFragmentManager.beginTransaction()
        tr.replace(R.id.container, fragment)
        tr.commitAllowingStateLoss()
    }

    /**
     * Handles the results that the order-flow fragments report, chosen by code. Each branch runs
     * only when data is the expected type (LocationData, or StatusData for FINISH), and any other
     * type is ignored. The chosen points are read from the shared pick/halte variables, not from
     * data.
     */
    fun activityResult(code: Int, data: IResponseData?) {
        when(code) {
            REQUEST_CODE_PICKUP -> {
                if (data is LocationData) {
                    // Choosing a new point means the user is starting over, so the saved
                    // last_state is cleared. A restart will then no longer restore the old
                    // coordinates.
                    if (last_state != "") {
                        last_state = ""
                        sharedPref!!.edit().putString("last_state", last_state).apply()
                    }
                    mode_selection = 2
                    is_halte_selected = false
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.targetPoint).setImageResource(R.drawable.ic_pinturun)
                    findViewById<LinearLayout>(R.id.targetPassenger).visibility = View.GONE
                    mapInstance.clearSelectionMarker()
                    // The pickup marker goes at the point just chosen, and the centre pin switches
                    // to the dropoff icon for the next step.
                    mapInstance.setSourceMarker(pickLatitude, pickLongitude)
                    showFragment(ChooseDropoffFragment.newInstance())
                }
            }
            REQUEST_CODE_DROPOFF -> {
                if (data is LocationData) {
                    if (last_state != "") {
                        last_state = ""
                        sharedPref!!.edit().putString("last_state", last_state).apply()
                    }
                    mode_selection = 3
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.VISIBLE
                    mapInstance.clearSelectionMarker()
                    mapInstance.setDestinationMarker(pickLatitude, pickLongitude)
                    mapInstance.setSourceHalteMarker(srcHalteLatitude, srcHalteLongitude)
                    mapInstance.setDestinationHalteMarker(destHalteLatitude, destHalteLongitude)
                    // Draws the route between the two haltes that the dropoff fragment chose,
                    // before the confirm step is shown.
                    direction?.findRouteManual(srcHalteLatitude, srcHalteLongitude, destHalteLatitude, destHalteLongitude)
                    showFragment(OrderConfirmFragment.newInstance())
                }
            }
            REQUEST_CODE_CONFIRM -> {
                if (data is LocationData) {
                    mode_selection = 0
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                    // After confirming, the route shown is from the rider's own location to the
                    // pickup halte. The srcLatitude and srcLongitude values are unwrapped with !!
                    // and must already be set.
                    direction?.findRouteManual(srcLatitude!!, srcLongitude!!, srcHalteLatitude, srcHalteLongitude)
                    waitDriverAssignFragment = WaitDriverAssignFragment.newInstance()
                    showFragment(waitDriverAssignFragment!!)
                }
            }
            // CANCEL and FINISH reset the screen in the same way: every marker and the route are
            // cleared, mode goes back to 1 and the pickup step is shown again.
            REQUEST_CODE_CANCEL-> {
                if (data is LocationData) {
                    mapInstance.clearAllMarker()
                    direction?.clear()
                    mode_selection = 1
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                    findViewById<ImageView>(R.id.targetPoint).setImageResource(R.drawable.ic_pinjemput)
                    findViewById<LinearLayout>(R.id.targetPassenger).visibility = LinearLayout.VISIBLE
                    findViewById<LinearLayout>(R.id.targetLayout).visibility = View.VISIBLE
                    showFragment(ChoosePickupFragment.newInstance())
                }
            }
            REQUEST_CODE_FINISH-> {
                if (data is StatusData) {
                    mapInstance.clearAllMarker()
                    direction?.clear()
                    mode_selection = 1
                    findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                    findViewById<ImageView>(R.id.targetPoint).setImageResource(R.drawable.ic_pinjemput)
                    findViewById<LinearLayout>(R.id.targetPassenger).visibility = LinearLayout.VISIBLE
                    findViewById<LinearLayout>(R.id.targetLayout).visibility = View.VISIBLE
                    showFragment(ChoosePickupFragment.newInstance())
                }
            }
        }
    }

    /**
     * Handles only REQUEST_CODE_SEARCH. On success it moves the camera to the returned "lat"/"lng"
     * extras, which default to 0.0 if missing. On an Autocomplete error it only logs the status
     * message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                val lat = resultData!!.getDoubleExtra("lat", 0.0)
                val lng = resultData!!.getDoubleExtra("lng", 0.0)
                mapInstance.adjustCamera(LatLng(lat, lng))
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                val status = Autocomplete.getStatusFromIntent(resultData!!)
                Log.i("result", status.statusMessage.toString())
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // Position 0 is skipped, so the selection event for the first entry changes nothing. Any
        // other entry reopens the pickup step.
        if (pos != 0) {
            findViewById<LinearLayout>(R.id.bottom_sheet).visibility = LinearLayout.VISIBLE
            mode_selection = 1
            showFragment(ChoosePickupFragment.newInstance())
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            findViewById<LinearLayout>(R.id.targetLayout).visibility = View.VISIBLE
            Log.d("OKH", "GASS")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    /**
     * Polls every 5000 ms while resumed, first order status and then the driver position. It posts
     * itself again after each run, so one post in onResume keeps it going until onPause removes
     * it.
     */
    private val updateOrderStatus = object : Runnable {
        override fun run() {
            checkLastOrder()
            checkCar()
            mainHandler.postDelayed(this, 5000)
        }
    }

    /**
     * Polls the wallet balance every 30000 ms, in the same self-posting way as updateOrderStatus.
     */
    private val updateEwalletBalance = object : Runnable {
        override fun run() {
            getTronpayBalance()
            ewalletHandler.postDelayed(this, 30000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing the callbacks stops both polls while the screen is not in front. Any network
        // call already in flight can still finish and update the views.
        mainHandler.removeCallbacks(updateOrderStatus)
        ewalletHandler.removeCallbacks(updateEwalletBalance)
    }

    override fun onResume() {
        super.onResume()
        // post runs the first poll straight away instead of waiting one interval.
        mainHandler.post(updateOrderStatus)
        ewalletHandler.post(updateEwalletBalance)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabCenter -> {
                mapInstance.adjustCamera(15f)
            }
            // The passenger count is capped at 5. For example, a tap at 4 gives 5 and hides the
            // add button, and a tap at 5 can't happen because the button is already gone. Any tap
            // shows the remove button again.
            R.id.ivAdd -> {
                numPassangers++
                if (numPassangers >= 5) {
                    findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
                    numPassangers = 5
                }
                findViewById<TextView>(R.id.tvPassangers).text = numPassangers.toString() + " Penumpang"
                findViewById<ImageView>(R.id.ivRemove).visibility = View.VISIBLE
            }
            R.id.ivRemove -> {
                // The count never drops below 1. For example, a tap at 2 gives 1 and hides the
                // remove button, and a tap at 1 does nothing. A successful decrement always shows
                // the add button again.
                if (numPassangers > 1) {
                    numPassangers--
                    if (numPassangers == 1) {
                        findViewById<ImageView>(R.id.ivRemove).visibility = View.GONE
                        numPassangers = 1
                    }
                    findViewById<TextView>(R.id.tvPassangers).text = numPassangers.toString() + " Penumpang"
                    findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Skipped for guests. It sends phone_number, the "rider" role and a secretkey made with sha1
     * over SALT_KEY followed by the phone number. If the response status is 200 and a
     * current_balance is present, the label shows it with an "Rp " prefix. Otherwise the label is
     * left as it is.
     */
    fun getTronpayBalance() {
        if (user_phone == "") return
        val body = JsonObject()
        body.addProperty("appID", "YOUR_APP_ID")
        body.addProperty("phone_number", user_phone)
        body.addProperty("secretkey", sha1(SALT_KEY + user_phone))
        body.addProperty("whois", "rider")

        val call = ApiClient.getClient.checkTronpayBalance(body)
        call.enqueue(object : Callback<ApiBalanceCheck> {
            override fun onResponse(call: Call<ApiBalanceCheck>?, response: Response<ApiBalanceCheck>?) {
                if (response?.body()?.status == 200) {
                    val new_saldo = response?.body()?.data?.pockets?.current_balance
                    if (new_saldo != null) {
                        findViewById<TextView>(R.id.tvSaldo).text = "Rp $new_saldo"
                    }
                }
            }

            // Every failed poll shows a short network-error toast, so a lost connection repeats it
            // every 30 s.
            override fun onFailure(call: Call<ApiBalanceCheck>?, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Toast.makeText(this@MainActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Signs the request with sha1 over SALT_KEY + user_session + user_id, and sends the session,
     * rider id and stored order id. The response drives all the order-stage UI: terminal states
     * reset the screen, and the other states set markers, route, driver details and the matching
     * fragment.
     */
    fun checkOrder() {
        val body = JsonObject()
        body.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        body.addProperty("appID", "YOUR_APP_ID")
        body.addProperty("rider_session", user_session)
        body.addProperty("rider_id", user_id)
        body.addProperty("order_id", user_order_id)

        val call = ApiClient.getClient.riderCheckOrder(body)
        call.enqueue(object : Callback<ApiOrderInfo> {
            override fun onResponse(call: Call<ApiOrderInfo>?, response: Response<ApiOrderInfo>?) {
                if (response!!.body()?.status == "200") {
                    Log.d("OKHAa", response.body()!!.order_status)
                    // "completed", "cancel" and "nodriver" end the order. Only "completed" shows
                    // the thank-you dialog. In each of these cases the stored last_state and
                    // order_id are cleared, so the next poll finds no order.
                    if (response.body()!!.order_status == "completed" || response.body()!!.order_status == "cancel" || response.body()!!.order_status == "nodriver") {
                        if (response.body()!!.order_status == "completed") {
                            DialogUtil.createDialogThankyou(this@MainActivity, user_order_id!!).show()
                        }
                        sharedPref!!.edit().putString("last_state", "").apply()
                        sharedPref!!.edit().putString("order_id", "").apply()
                        user_order_id = ""
                        // FINISH resets the map to pickup mode. After this, the check in
                        // checkLastOrder no longer finds mode 0, because it is now 1.
                        activityResult(REQUEST_CODE_FINISH, StatusData(1))
                        if (car_running) {
                            mapInstance.clearCarMarker()
                            car_running = false
                        }
                    } else {
                        // Halte coordinates and the total price are copied into shared variables
                        // that the fragments shown below read.
                        srcHalteLatitude = response.body()!!.lat_pickup.toDouble()
                        srcHalteLongitude = response.body()!!.lon_pickup.toDouble()
                        destHalteLatitude = response.body()!!.lat_destination.toDouble()
                        destHalteLongitude = response.body()!!.lon_destination.toDouble()
                        destPrice = response.body()!!.biaya_total.toLong()
                        if (response.body()!!.order_status == "waiting" || response.body()!!.order_status == "assigned") {

                            findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                            // The status is written to preferences only when it changes, so a poll
                            // that repeats the same status doesn't write again.
                            if (last_state != response.body()!!.order_status) {
                                last_state = response.body()!!.order_status
                                sharedPref!!.edit().putString("last_state", last_state).apply()
                            }
                            mapInstance.setSourceMarker( srcLatitude!!, srcLongitude!!)
                            mapInstance.setDestinationMarker(destLatitude!!, destLongitude!!)
                            mapInstance.setSourceHalteMarker(srcHalteLatitude, srcHalteLongitude)
                            mapInstance.setDestinationHalteMarker(destHalteLatitude, destHalteLongitude)
                            direction?.findRouteManual(srcHalteLatitude, srcHalteLongitude, destHalteLatitude, destHalteLongitude)
                            // A new WaitDriverAssignFragment is made when none exists or the old
                            // one is hidden or not attached. Otherwise the one on screen is passed
                            // to showFragment again.
                            if (waitDriverAssignFragment == null || waitDriverAssignFragment!!.isHidden || !waitDriverAssignFragment!!.isAdded) {
                                waitDriverAssignFragment = WaitDriverAssignFragment.newInstance()
                            }
                            showFragment(waitDriverAssignFragment!!)
                        } else if (response.body()!!.order_status == "pickup") {
                            findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                            // The "driver found" notification fires only on the change into
                            // "pickup", not on every 5 s poll.
                            if (last_state != "pickup") {
                                last_state = "pickup"
                                sharedPref!!.edit().putString("last_state", last_state).apply()
                                addNotification("Driver ditemukan", "Driver Anda sedang menuju ke lokasi Anda")
                            }
                            mapInstance.setSourceMarker(srcLatitude!!, srcLongitude!!)
                            mapInstance.setDestinationMarker(destLatitude!!, destLongitude!!)
                            mapInstance.setSourceHalteMarker(srcHalteLatitude, srcHalteLongitude)
                            mapInstance.setDestinationHalteMarker(destHalteLatitude, destHalteLongitude)
                            // Driver, vehicle, rating and payment details go into shared variables
                            // for WaitPickupFragment. The rating is kept only when the server
                            // sends one.
                            driverDate = response.body()!!.orderdate
                            driverPhone = response.body()!!.driver_phone_number
                            driverName = response.body()!!.driver_name
                            driverPlate = response.body()!!.vehicle_plat_number
                            driverVehicle = response.body()!!.vehicle_id
                            response.body()!!.rating_average?.let { driverRating = it.toFloat() }
                            paymentMethod = response.body()!!.payment_method
                            // During pickup the route shown is from the rider to the pickup halte.
                            // car_running turns on driver tracking in checkCar.
                            direction?.findRouteManual(srcLatitude!!, srcLongitude!!, srcHalteLatitude, srcHalteLongitude)
                            car_running = true

                            waitPickupFragment = WaitPickupFragment.newInstance()
                            showFragment(waitPickupFragment!!)
                        } else if (response.body()!!.order_status == "ongoing") {
                            findViewById<FloatingActionButton>(R.id.fabBack).visibility = View.GONE
                            if (last_state != "ongoing") {
                                last_state = "ongoing"
                                sharedPref!!.edit().putString("last_state", last_state).apply()
                            }
                            // The rider is on board now, so the pickup-side markers and the curve
                            // are removed and only the destination side stays.
                            mapInstance.clearSourceHalteMarker()
                            mapInstance.clearSourceMarker()
                            mapInstance.setDestinationMarker(destLatitude!!, destLongitude!!)
                            mapInstance.setDestinationHalteMarker(destHalteLatitude, destHalteLongitude)
                            mapInstance.clearCurve()
                            driverName = response.body()!!.driver_name
                            driverPlate = response.body()!!.vehicle_plat_number
                            driverVehicle = response.body()!!.vehicle_id
                            driverDate = response.body()!!.orderdate
                            response.body()!!.rating_average?.let { driverRating = it.toFloat() }
                            destHalteName = response.body()!!.haltename_end
                            srcHalteName = response.body()!!.haltename_start
                            destHalteID = response.body()!!.halteid_end
                            srcHalteID = response.body()!!.halteid_start
                            // Passenger count and halte names and ids come from the server here,
                            // so the ongoing view matches the order and not the local counter.
                            // jumlah_penumpang is unwrapped with !!.
                            numPassangers = response.body()!!.jumlah_penumpang!!.toInt()
                            paymentMethod = response.body()!!.payment_method
                            if (direction_call == false) {
                                direction_call = true
                                direction?.findRouteManual(srcHalteLatitude, srcHalteLongitude, destHalteLatitude, destHalteLongitude)
                            }
                            car_running = true
                            // An existing WaitPickupFragment is shown again and told to switch to
                            // its ongoing-trip view. A new instance is shown plainly, without that
                            // call.
                            if (waitPickupFragment != null) {
                                showFragment(waitPickupFragment!!)
                                waitPickupFragment!!.onGoingToDestination()
                            } else {
                                waitPickupFragment = WaitPickupFragment.newInstance()
                                showFragment(waitPickupFragment!!)
                            }
                        }
                    }
                } else {
                    // A non-"200" status shows the server's message, or "Server bermasalah" when
                    // there is none.
                    Log.d("okhERR", response.body().toString())
                    Toast.makeText(this@MainActivity, response.body()?.message ?: "Server bermasalah", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ApiOrderInfo>?, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Log.d("okh", "TEST")
                Toast.makeText(this@MainActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Runs only while car_running is true. It uses the same signed fields as checkOrder. The car
     * marker moves only when the server returns a "200" status with both lat and lon non-empty. An
     * empty position leaves the marker where it was.
     */
    fun checkCar() {
        if (car_running == false) return
        val body = JsonObject()
        body.addProperty("secretkey", sha1(SALT_KEY + user_session + user_id))
        body.addProperty("appID", "YOUR_APP_ID")
        body.addProperty("rider_session", user_session)
        body.addProperty("rider_id", user_id)
        body.addProperty("order_id", user_order_id)

        val call = ApiClient.getClient.riderCheckDriverPosition(body)
        call.enqueue(object : Callback<ApiDriverPosition> {
            override fun onResponse(call: Call<ApiDriverPosition>?, response: Response<ApiDriverPosition>?) {
                if (response!!.body()?.status == "200") {
                    if (response.body()!!.lat != "" && response.body()!!.lon != "") {
                        mapInstance.setCarMarker(response.body()!!.lat.toDouble(), response.body()!!.lon.toDouble())
                    }
                } else {
                    Log.d("okhERR", response.body().toString())
                }
            }

            override fun onFailure(call: Call<ApiDriverPosition>?, t: Throwable?) {
                Log.d("okh", t?.message.toString())
                Log.d("okh", "TEST")
                Toast.makeText(this@MainActivity, "Jaringan Anda Bermasalah", Toast.LENGTH_LONG).show()
            }
        })
    }


}
