/*
 * Keeps the user's notification switches and the list of pending local notifications in one
 * private preferences file. load replaces the in-memory state from that file, and save writes it
 * back after dropping entries whose time has passed, so setters and scheduling persist only once
 * save runs. scheduleLocalNotification arms an RTC_WAKEUP alarm whose broadcast reaches
 * NotificationReceiver with the add action, and records the entry. The cancel methods rebuild a
 * matching PendingIntent from the same key pair to remove both the alarm and the entry. Every
 * access to the list is synchronized on the list itself.
 */
package sts.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;

public class LocalNotificationManager
{
    // Private members
    //-----------------------------------------------------------------------------------------------------------------

    private static final boolean ms_debug = false;

    /**
     * Built from the package name and kept apart from the file NotificationReceiver uses for the
     * notifications already on screen.
     */
    private static final String ms_localNotificationDataPreferencesFile =
        GameActivity.ms_packageName + ".local_notifications";

    /**
     * NotificationReceiver posts nothing while the stored value is false.
     */
    private boolean m_notificationsPreferenceExists = false;

    /**
     * Local and push notifications are gated separately; NotificationReceiver picks which switch
     * to read by whether the key CRC equals its push id.
     */
    private boolean m_localNotificationsEnabled = false;
    private boolean m_pushNotificationsEnabled = false;

    /**
     * These take effect only through the pre-O builder path of NotificationReceiver, and never for
     * notifications restored from the past.
     */
    private boolean m_notificationSoundEnabled = false;
    private boolean m_notificationVibrateEnabled = false;

    /**
     * Entries that are scheduled but not yet due, in scheduling order; the same key pair can
     * appear more than once if it is scheduled repeatedly.
     */
    private final NotificationList m_localNotificationList = new NotificationList();


    // Construction
    //-----------------------------------------------------------------------------------------------------------------

    LocalNotificationManager()
    {
    }


    // Configure/Load/Save
    //-----------------------------------------------------------------------------------------------------------------

    public void
    load(Context context)
    {
        SharedPreferences dataFile =
            context.getSharedPreferences(ms_localNotificationDataPreferencesFile, Context.MODE_PRIVATE);

        // A missing key gives false for this flag but true for the four switches below, so with an
        // empty file every switch is on but nothing is shown yet.
        m_notificationsPreferenceExists = dataFile.getBoolean("notifications_preference_exists", false);

        m_localNotificationsEnabled = dataFile.getBoolean("local_notifications_enabled", true);
        m_pushNotificationsEnabled = dataFile.getBoolean("push_notifications_enabled", true);

        m_notificationSoundEnabled = dataFile.getBoolean("notification_sound_enabled", true);
        m_notificationVibrateEnabled = dataFile.getBoolean("notification_vibrate_enabled", true);

        // The list is swapped under the lock, so a concurrent schedule or cancel sees either the
        // old list or the new one, never a half-loaded one.
        synchronized(m_localNotificationList)
        {
            m_localNotificationList.clear();
            m_localNotificationList.load(dataFile);
        }
    }

    public void
    save(Context context)
    {
        SharedPreferences dataFile =
            context.getSharedPreferences(ms_localNotificationDataPreferencesFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor dataFileEditor = dataFile.edit();

        long nowInMilliseconds = System.currentTimeMillis();

        // Clearing first drops indexed entry keys left over from a longer list saved earlier,
        // because NotificationList.save writes only indices 0 to count - 1.
        dataFileEditor.clear();

        dataFileEditor.putBoolean("notifications_preference_exists", m_notificationsPreferenceExists);

        dataFileEditor.putBoolean("local_notifications_enabled", m_localNotificationsEnabled);
        dataFileEditor.putBoolean("push_notifications_enabled", m_pushNotificationsEnabled);

        dataFileEditor.putBoolean("notification_sound_enabled", m_notificationSoundEnabled);
        dataFileEditor.putBoolean("notification_vibrate_enabled", m_notificationVibrateEnabled);

        synchronized(m_localNotificationList)
        {
            //NOTE: prune past notifications before saving
            Iterator<NotificationData> it = m_localNotificationList.iterator();
            while (it.hasNext())
            {
                NotificationData notificationData = it.next();
                // Timestamps are in seconds and are scaled to milliseconds here; an entry due
                // exactly now is also dropped, e.g. timestamp 100 is pruned once the clock reads
                // 100000 ms.
                if (notificationData.m_timestamp * 1000L <= nowInMilliseconds)
                {
                    it.remove();
                }
            }

            m_localNotificationList.save(dataFileEditor);
        }

        dataFileEditor.apply();
    }


    // Accesors
    //-----------------------------------------------------------------------------------------------------------------

    public boolean
    getNotificationsPreferenceExists()
    {
        return (m_notificationsPreferenceExists);
    }

    public void
    setNotificationsPreferenceExists(boolean m_notificationsPreferenceExists)
    {
        this.m_notificationsPreferenceExists = m_notificationsPreferenceExists;
    }

    public boolean
    getLocalNotificationsEnabled()
    {
        return (m_localNotificationsEnabled);
    }

    public void
    setLocalNotificationsEnabled(boolean enabled)
    {
        m_localNotificationsEnabled = enabled;
    }

    public boolean
    getPushNotificationsEnabled()
    {
        return (m_pushNotificationsEnabled);
    }

    public void
    setPushNotificationsEnabled(boolean enabled)
    {
        m_pushNotificationsEnabled = enabled;
    }

    public boolean
    getNotificationSoundEnabled()
    {
        return (m_notificationSoundEnabled);
    }

    public void
    setNotificationSoundEnabled(boolean enabled)
    {
        m_notificationSoundEnabled = enabled;
    }

    public boolean
    getNotificationVibrateEnabled()
    {
        return (m_notificationVibrateEnabled);
    }

    public void
    setNotificationVibrateEnabled(boolean enabled)
    {
        m_notificationVibrateEnabled = enabled;
    }


    // Local notification scheduling
    //-----------------------------------------------------------------------------------------------------------------

    public void
    scheduleLocalNotification(Context context,
                              int notificationKeyCrc,
                              int instanceKey,
                              String longMessage,
                              long timestamp)
    {
        long nowInMilliseconds = System.currentTimeMillis();
        long timestampInMilliseconds = timestamp * 1000L;

        // A time that has already passed still gets an alarm, which AlarmManager fires at once;
        // the flag tells the receiver to post it without sound or vibration.
        boolean restoredFromThePast = timestampInMilliseconds < nowInMilliseconds;

        // A later cancel must reproduce the action, component and package; the extras carry the
        // payload and are not part of the intent match.
        Intent notificationIntent = new Intent(context, NotificationReceiver.ms_notificationReceiverClass);
        notificationIntent.setAction(NotificationReceiver.ms_addAction);
        notificationIntent.setPackage(GameActivity.ms_packageName);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("long_message", longMessage);
        notificationIntent.putExtra("notification_key_crc", notificationKeyCrc);
        notificationIntent.putExtra("instance_key", instanceKey);
        notificationIntent.putExtra("restored_from_the_past", restoredFromThePast);

        //NOTE: Its pending intent key identifies this notification across the application, also when canceling it
        NotificationData notificationData =
            new NotificationData(notificationKeyCrc,
                                 instanceKey,
                                 longMessage,
                                 timestamp);

        // The same pair always gives the same key, so rescheduling it with FLAG_UPDATE_CURRENT
        // refreshes the extras of the existing PendingIntent, and the alarm set below replaces the
        // earlier one.
        int pendingIntentKey = notificationData.buildPendingIntentKey();

        PendingIntent pendingIntent = null;
        try
        {
            pendingIntent = PendingIntent.getBroadcast(context,
                                                       pendingIntentKey,
                                                       notificationIntent,
                                                       NotificationData.buildPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        }
        catch(SecurityException se)
        {
            // On failure the method returns before recording the entry, so a later save does not
            // persist it.
            Log.d(GameActivity.ms_packageName,
                  "LocalNotificationManager::scheduleLocalNotification: Unable to schedule local notification " +
                  "because of an exception:  " +  se.toString());
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service no alarm is set, but the entry is still recorded below.
        if (alarmManager != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestampInMilliseconds);

            alarmManager.set(AlarmManager.RTC_WAKEUP,
                             calendar.getTimeInMillis(),
                             pendingIntent);
        }

        synchronized(m_localNotificationList)
        {
            // The entry is added even when one with the same pair already exists;
            // cancelLocalNotification removes all of them.
            m_localNotificationList.add(notificationData);
        }
    }

    public void
    cancelLocalNotification(Context context,
                            int notificationKeyCrc,
                            int instanceKey)
    {
        // The loop repeats until find returns null, so every duplicate of the pair is canceled;
        // each pass removes one entry, so the loop ends.
        synchronized(m_localNotificationList)
        {
            for (NotificationData notificationData = m_localNotificationList.find(notificationKeyCrc,
                                                                                  instanceKey);
                 notificationData != null;
                 notificationData = m_localNotificationList.find(notificationKeyCrc,
                                                                 instanceKey))
            {
                int pendingIntentKey = notificationData.buildPendingIntentKey();

                // Must match the scheduled intent for the alarm to be canceled
                Intent notificationIntent = new Intent(context,
                                                       NotificationReceiver.ms_notificationReceiverClass);
                notificationIntent.setAction(NotificationReceiver.ms_addAction);
                notificationIntent.setPackage(GameActivity.ms_packageName);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null)
                {
                    // Request code and intent match the scheduled ones, so getBroadcast yields a
                    // PendingIntent equal to the one the alarm holds, and cancel removes that
                    // alarm.
                    alarmManager.cancel(PendingIntent.getBroadcast(context,
                                                                   pendingIntentKey,
                                                                   notificationIntent,
                                                                   NotificationData.buildPendingIntentFlags(0)));
                }

                // NotificationData does not override equals, so removal is by identity and takes
                // out exactly the entry that was found.
                m_localNotificationList.remove(notificationData);
            }
        }
    }

    public void
    cancelLocalNotifications(Context context)
    {
        // The monitor is reentrant, so the nested synchronized block in cancelLocalNotification
        // does not deadlock.
        synchronized(m_localNotificationList)
        {
            while (!m_localNotificationList.isEmpty())
            {
                // This cancels by the last entry's pair; that call removes every entry with the
                // pair, so the list shrinks on each pass until it is empty.
                NotificationData notificationData = m_localNotificationList.get(m_localNotificationList.size() - 1);
                cancelLocalNotification(context,
                                        notificationData.m_notificationKeyCrc,
                                        notificationData.m_instanceKey);
            }
        }
    }
}
