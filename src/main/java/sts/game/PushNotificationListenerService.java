/*
 * Bridges Firebase Cloud Messaging into the game. A new registration token is rebroadcast to the
 * game's token receiver, and a data message that carries a "message" value is handed to
 * NotificationReceiver as an add broadcast. Push and local notifications therefore share one
 * stacked notification and the same stored switches.
 */
package sts.game;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public abstract class PushNotificationListenerService extends FirebaseMessagingService
{
    // Private members
    //-----------------------------------------------------------------------------------------------------------------

    private static final boolean ms_debug = false;


    // Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Called when the FCM registration token is generated or updated; broadcasts the token to the game.
     */
    @Override
    public void
    onNewToken(String token)
    {
        // setPackage limits this broadcast to the game's own package, so only its receiver for the
        // update action gets the token.
        Intent newDeviceTokenIntent = new Intent();
        newDeviceTokenIntent.setAction(GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction);
        newDeviceTokenIntent.setPackage(GameActivity.ms_packageName);
        newDeviceTokenIntent.putExtra("token", token);
        sendBroadcast(newDeviceTokenIntent);
    }

    /**
     * Called when message is received.
     *
     * @param message Remote Message object representing a message the server sent.
     */
    @Override
    public void
    onMessageReceived(RemoteMessage message)
    {
        String longMessage = message.getData().get("message");

        // A message without a "message" data value produces nothing.
        if (longMessage != null)
        {
            Intent addNotificationIntent = new Intent(getApplicationContext(), NotificationReceiver.ms_notificationReceiverClass);
            addNotificationIntent.setAction(NotificationReceiver.ms_addAction);
            addNotificationIntent.setPackage(GameActivity.ms_packageName);
            addNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            addNotificationIntent.putExtra("short_message", longMessage);
            addNotificationIntent.putExtra("long_message", longMessage);
            // The push key CRC with instance -1 makes the receiver apply the push switch and
            // replace any earlier push line; restored_from_the_past set to false lets sound and
            // vibration play.
            addNotificationIntent.putExtra("notification_key_crc", NotificationReceiver.ms_pushNotificationId);
            addNotificationIntent.putExtra("instance_key", -1);
            addNotificationIntent.putExtra("restored_from_the_past", false);
            sendBroadcast(addNotificationIntent);
        }
    }
}
