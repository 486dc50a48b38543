/*
 * Shows the waiting-for-driver panel with a three-minute countdown and a cancel link. The
 * countdown is created and started in onCreateView, and any earlier timer is cancelled first. When
 * time runs out, the order is cancelled through DialogUtil. onDestroy stops the timer.
 */
package com.selretor.tronuser.Activity.Fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selretor.tronuser.DialogUtil
import com.selretor.tronuser.MainActivity
import com.selretor.tronuser.R
import java.text.SimpleDateFormat
import java.util.Date

class WaitDriverAssignFragment : Fragment() {

    private lateinit var tvBatal: TextView
    private lateinit var tvTimer: TextView
    private lateinit var timer: CountDownTimer
    private lateinit var mActivity: MainActivity

    companion object {
        fun newInstance(): WaitDriverAssignFragment {
            return WaitDriverAssignFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.sheet_wait_driver, container, false)
        tvBatal = view.findViewById(R.id.tvCancelOrder)
        tvTimer = view.findViewById(R.id.tvTimer)


        mActivity = activity as MainActivity
        // start timer here; a rebuilt view first stops the countdown of the view before it
        if (this::timer.isInitialized) timer.cancel()
        // Counts down 180000 ms in 1000 ms ticks. Each tick formats the remaining milliseconds as
        // mm:ss, so 125000 ms shows as 02:05.
        timer = object : CountDownTimer(180000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val simpleDateFormat = SimpleDateFormat("mm:ss")
                val time = simpleDateFormat.format(Date(millisUntilFinished))

                // displays the output in the label
                tvTimer.setText(time)

            }
            // Runs only when the countdown reaches zero without being cancelled. It sends the
            // cancel order directly, with no confirmation dialog.
            override fun onFinish() {
                DialogUtil.sendCancelOrder(mActivity)
            }
        }
        timer.start()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A manual cancel shows a confirmation dialog first. The countdown keeps running until the
        // fragment is destroyed.
        tvBatal.setOnClickListener {
            DialogUtil.createDialogCancelOrder(activity as MainActivity).show()
        }
    }

    /**
     * Cancelling here keeps onFinish from sending a cancel order after the fragment is gone. The
     * timer is always initialized by this point, because onCreateView has already run.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }


}
