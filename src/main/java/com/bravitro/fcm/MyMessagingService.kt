/*
 * Turns incoming Firebase data messages into local notifications and passes refreshed registration
 * tokens to setFcmToken. For each message with a non-empty data map, onMessageReceived makes sure
 * the channel exists, builds a notification from the "title" and "message" keys, and posts it
 * under a time-derived id. The current user's id decides whether tapping the notification opens
 * HomeActivity.
 */
package com.bravitro.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bravitro.HomeActivity
import com.bravitro.R
import com.bravitro.utils.IK_FROM_FCM
import com.bravitro.utils.getUserDetails
import com.bravitro.utils.setFcmToken
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyMessagingService : FirebaseMessagingService() {
/**
 * createNotificationChannel registers its channel under the same literal; on Android O and later
 * the two must match for posted notifications to show.
 */
private val CHANNEL_ID = "hai"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        if (remoteMessage.data.isNotEmpty()) {
            createNotificationChannel()

            val notificationIntent = Intent(this, HomeActivity::class.java)
            notificationIntent.putExtra(IK_FROM_FCM, true)
            // A time-based request code gives each notification its own PendingIntent instead of
            // reusing a matching earlier one; the IK_FROM_FCM extra goes along into HomeActivity.
            val pendingIntent =
                PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), notificationIntent, 0)

            val builder : NotificationCompat.Builder

            // Users with id "0" get a notification without a tap action
            if( getUserDetails(this).id.equals("0")) {

                builder = NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_craft_noty)
                        .setContentTitle(remoteMessage.data?.get("title"))
                        .setContentText(remoteMessage.data?.get("message"))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setColor(resources.getColor(R.color.colorAccent))
                        .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.data["message"]))
                        .setAutoCancel(true)
            }
            else
            {
                // Same as above plus a content intent, so tapping opens HomeActivity.
                builder = NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_craft_noty)
                        .setContentTitle(remoteMessage.data?.get("title"))
                        .setContentIntent(pendingIntent)
                        .setContentText(remoteMessage.data?.get("message"))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setColor(resources.getColor(R.color.colorAccent))
                        .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.data["message"]))
                        .setAutoCancel(true)
            }

            val notificationManager = NotificationManagerCompat.from(this)
            // The millisecond time divided by 4 and truncated by toInt gives a per-message id
            // (1000 ms gives 250), so new notifications sit beside earlier ones; two messages with
            // equal quotients share an id and the later replaces the earlier.
            notificationManager.notify((System.currentTimeMillis() / 4).toInt(), builder.build())
          }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
        }

    }

    /**
     * Acts only on API 26 and later, and registers the channel only when none with this id exists,
     * so calling it for every message leaves an existing channel unchanged.
     */
    private fun createNotificationChannel()
    {

        val CHANNEL_ID="hai"
        val name = CHANNEL_ID
        val descriptionText = "channelDesc"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.description = descriptionText

            val notificationManager = getSystemService(NotificationManager::class.java)!!
            if(notificationManager.getNotificationChannel(CHANNEL_ID)==null)
            {
                notificationManager.createNotificationChannel(mChannel)
            }

        }
    }


    /**
     * Firebase calls this when the registration token changes.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        setFcmToken(this,token)
    }

}
