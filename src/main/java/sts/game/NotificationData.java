/*
 * Immutable record of one notification, holding its key CRC, instance key, message and time in
 * seconds, plus helpers that turn a key pair into the request code and flags for its
 * PendingIntent. LocalNotificationManager and NotificationReceiver both derive request codes here,
 * so scheduling, cancelling and tapping agree on them.
 */
package sts.game;

import android.app.PendingIntent;

import java.util.zip.CRC32;

public class NotificationData
{
    // Members
    //-----------------------------------------------------------------------------------------------------------------

    public final int m_notificationKeyCrc;

    /**
     * -1 means no instance; the request code is then the key CRC itself.
     */
    public final int m_instanceKey;

    public final String m_messageText;

    public final long m_timestamp;   // Local notification timestamp is in seconds


    // Static methods
    //-----------------------------------------------------------------------------------------------------------------

    public static int
    buildPendingIntentKey(int notificationKeyCrc, int instanceKey)
    {
        int pendingIntentKey = notificationKeyCrc;

        // Otherwise the pair is hashed as text, e.g. key 5 and instance 2 hash "5:2"; the low 32
        // bits of the CRC32 become the code, which may be negative.
        if (instanceKey != -1)
        {
            String augmentedNotificationKey =
                Integer.toString(notificationKeyCrc) +
                ":" +
                Integer.toString(instanceKey);

            CRC32 crc = new CRC32();
            crc.update(augmentedNotificationKey.getBytes());

            pendingIntentKey = (int) crc.getValue();
        }

        return (pendingIntentKey);
    }


    // Construction/Destruction
    //-----------------------------------------------------------------------------------------------------------------

    NotificationData(int notificationKeyCrc, int instanceKey, String longMessage, long timestamp)
    {
        m_notificationKeyCrc = notificationKeyCrc;
        m_instanceKey = instanceKey;
        m_messageText = longMessage;
        m_timestamp = timestamp;
    }


    // Methods
    //-----------------------------------------------------------------------------------------------------------------

    public int
    buildPendingIntentKey()
    {
        return buildPendingIntentKey(m_notificationKeyCrc, m_instanceKey);
    }

    public static int
    buildPendingIntentFlags(int previousFlags)
    {
        // Every PendingIntent built in these files gets its flags through this helper, so all of
        // them are immutable.
        int pendingIntentFlags = previousFlags | PendingIntent.FLAG_IMMUTABLE;

        return pendingIntentFlags;
    }
}
