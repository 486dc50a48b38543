// Stand-in for the io.karn.notify library (not served by any registry here): posts a real
// Android notification with the title, text and click intent given, on its own channel.
package io.karn.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

class Notify private constructor(private val context: Context) {
    class Content {
        var title: CharSequence? = null
        var text: CharSequence? = null
    }

    class Meta {
        var clickIntent: PendingIntent? = null
    }

    private val content = Content()
    private val meta = Meta()

    fun content(init: Content.() -> Unit) = apply { content.init() }

    fun meta(init: Meta.() -> Unit) = apply { meta.init() }

    /** Posts the notification and returns its id. */
    fun show(): Int {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Notify", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(content.title)
            .setContentText(content.text)
            .setContentIntent(meta.clickIntent)
            .setAutoCancel(true)
            .build()
        val id = nextId++
        manager.notify(id, notification)
        return id
    }

    companion object {
        private const val CHANNEL_ID = "application_notification_channel"
        private var nextId = 1

        fun with(context: Context) = Notify(context)
    }
}
