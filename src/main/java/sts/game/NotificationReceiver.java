/*
 * Turns add and clear broadcasts into one stacked status-bar notification and remembers which
 * messages it shows in its own preferences file. Each onReceive reloads that list, because the
 * field starts empty in every receiver instance. An add replaces any entry with the same key pair,
 * appends the new message and reposts under the fixed id 0, while a clear, sent when the user
 * dismisses the notification, empties the list. Whether an add is shown depends on the switches
 * LocalNotificationManager stored, and the public static fields must be set before any broadcast
 * arrives because every builder and intent here reads them.
 */
package sts.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

// Application/Game specific setup
//---------------------------------------------------------------------------------------------------------------------

public abstract class NotificationReceiver extends BroadcastReceiver
{
    // Members
    //-----------------------------------------------------------------------------------------------------------------

    public  static       String   ms_channelId;

    /**
     * Together with the package, these identify the broadcasts that scheduling, cancelling and the
     * delete intent must agree on.
     */
    public  static       Class<?> ms_notificationReceiverClass;
    public  static       String   ms_addAction;
    public  static       String   ms_clearAction;

    public  static       int      ms_notificationSmallIcon;
    /**
     * Resource id of a format string that receives the number of stacked messages.
     */
    public  static       int      ms_notificationStackFormatString;

    public  static       Class<?> ms_notificationLaunchClass;


    private static final boolean ms_debug = false;

    /**
     * Every post and cancel uses this one id, so each update replaces the notification on screen;
     * it is also the delete intent's request code, and a key CRC equal to it gets no launch type.
     */
    private static final int ms_notificationId = 0;
    /**
     * Key CRC reserved for push messages; the push switch applies only to entries with this key.
     */
    public  static final int ms_pushNotificationId = 1;

    private static final String ms_visibleNotificationDataPreferencesFile =
        GameActivity.ms_packageName + ".visible_notifications";

    /**
     * This is static, so the channel is created at most once per process.
     */
    private static boolean ms_channelSetupDone = false;

    /**
     * The entries currently shown, oldest first; the last one supplies the ticker, the tap intent
     * and the single-message text.
     */
    private final NotificationList m_notifications = new NotificationList();


    // Notification manager
    //-----------------------------------------------------------------------------------------------------------------

    NotificationManager
    getNotificationManager(Context context)
    {
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // The notification channel is created once, on first use
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !ms_channelSetupDone)
            {
                String channelName = context.getString(GameActivity.getResource("string", "notification_channel_name"));
                String channelDescription = context.getString(GameActivity.getResource("string", "notification_channel_description"));

                NotificationChannel channel = new NotificationChannel(ms_channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                channel.setDescription(channelDescription);
                // On O and later, sound and vibration come from this channel rather than from the
                // user's sound and vibrate switches.
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);

                ms_channelSetupDone = true;
            }
        }
        return (notificationManager);
    }


    // Methods
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public void
    onReceive(Context context, Intent intent)
    {
        // Broadcasts without an action are ignored entirely.
        if (intent.getAction() != null)
        {
            //NOTE: Restore state before acting on the event
            load(context);

            if (intent.getAction().equals(ms_clearAction))
            {
                // Dismissal empties the remembered stack, so the next add starts a fresh
                // notification with a single message.
                m_notifications.clear();
                cancelNotification(context);
                save(context);
            }
            else if (intent.getAction().equals(ms_addAction))
            {
                // A fresh manager is loaded only to read the stored switches; its list is not
                // used.
                LocalNotificationManager localNotificationManager =
                    new LocalNotificationManager();
                localNotificationManager.load(context);

                Bundle extras = intent.getExtras();
                if (extras != null)
                {
                    String longMessage = extras.getString("long_message");
                    // getInt returns 0 for a missing extra.
                    int notificationKeyCrc = extras.getInt("notification_key_crc");
                    int instanceKey = extras.getInt("instance_key");
                    boolean restoredFromThePast = extras.getBoolean("restored_from_the_past");

                    // Nothing is posted while the app is in the foreground or before the
                    // preference flag is stored as true; such messages are dropped, not queued.
                    if (longMessage != null &&
                        !GameActivity.ms_applicationInForeground &&
                        localNotificationManager.getNotificationsPreferenceExists()) //NOTE: Only notify once the user
                        //has configured notification preferences
                    {
                        // Push entries, whose key CRC equals ms_pushNotificationId, follow the
                        // push switch and all others follow the local switch; e.g. key 1 with push
                        // disabled gives false even when local is enabled.
                        boolean weHandleLocalNotification =
                            !(
                              ((notificationKeyCrc != ms_pushNotificationId) &&
                               !localNotificationManager.getLocalNotificationsEnabled()) ||
                              ((notificationKeyCrc == ms_pushNotificationId) &&
                               !localNotificationManager.getPushNotificationsEnabled())
                             );

                        if (weHandleLocalNotification)
                        {
                            // Don't play the sound when restoring notifications from the past
                            boolean playSound = !restoredFromThePast &&
                                                localNotificationManager.getNotificationSoundEnabled();

                            // Don't vibrate when restoring notifications from the past
                            boolean vibrate = !restoredFromThePast &&
                                              localNotificationManager.getNotificationVibrateEnabled();

                            // Re-adding a key pair moves it to the end instead of listing it
                            // twice; pushes always use instance -1, so only the newest push
                            // message stays in the stack.
                            NotificationData notificationData =
                                m_notifications.find(notificationKeyCrc,
                                                     instanceKey);
                            if (notificationData != null)
                            {
                                m_notifications.remove(notificationData);
                            }

                            // The entry is stored with the current time in seconds, not the
                            // scheduled time.
                            notificationData = new NotificationData(notificationKeyCrc,
                                                                    instanceKey,
                                                                    longMessage,
                                                                    System.currentTimeMillis() / 1000L);
                            m_notifications.add(notificationData);

                            // The notification is posted first, and save then persists the list
                            // that is now on screen.
                            updateNotification(context, playSound, vibrate);
                            save(context);
                        }
                    }
                }
            }
        }
    }

    private void
    updateNotificationNonDeprecated(Context context)
    {
        if (context != null &&
            !m_notifications.isEmpty())
        {
            // The newest entry drives the ticker, the tap target and the request code.
            NotificationData notificationData = m_notifications.get(m_notifications.size() - 1);

            Notification.Builder builder = new Notification.Builder(context, ms_channelId);
            builder.setSmallIcon(ms_notificationSmallIcon);
            builder.setContentTitle(GameActivity.ms_applicationName);
            builder.setAutoCancel(true);

            // With two or more entries the text is the count, e.g. three entries format the stack
            // string with 3, and each message becomes one inbox line in the order it was added.
            if (m_notifications.size() > 1)
            {
                String longMessage = String.format(context.getResources().getText(ms_notificationStackFormatString).toString(),
                                                   m_notifications.size());

                builder.setContentText(longMessage);

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                for (NotificationData notificationDataInStack : m_notifications)
                {
                    inboxStyle.addLine(notificationDataInStack.m_messageText);
                }

                builder.setStyle(inboxStyle);
            }
            else
            {
                builder.setContentText(notificationData.m_messageText);
            }

            builder.setTicker(notificationData.m_messageText);

            Intent launchIntent = new Intent(context, ms_notificationLaunchClass);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A push gets "push_notification", key CRC 0 gets no launch type, and any other key
            // gets "local_notification"; the key CRC is attached in every case.
            if (notificationData.m_notificationKeyCrc == ms_pushNotificationId)
            {
                launchIntent.putExtra("notification_launch_type", "push_notification");
            }
            else if (notificationData.m_notificationKeyCrc != ms_notificationId)
            {
                launchIntent.putExtra("notification_launch_type", "local_notification");
            }
            launchIntent.putExtra("notification_key_crc", notificationData.m_notificationKeyCrc);

            // The request code comes from the newest entry's key pair, so taps for different
            // newest entries use distinct PendingIntents whose extras are not shared.
            builder.setContentIntent(PendingIntent.getActivity(context,
                                                               notificationData.buildPendingIntentKey(),
                                                               launchIntent,
                                                               NotificationData.buildPendingIntentFlags(0)));

            // Dismissing the notification sends the clear action back to this receiver class,
            // which empties the stored stack.
            Intent clearIntent = new Intent(context, ms_notificationReceiverClass);
            clearIntent.setPackage(GameActivity.ms_packageName);
            clearIntent.setAction(ms_clearAction);
            builder.setDeleteIntent(PendingIntent.getBroadcast(context,
                                                               ms_notificationId,
                                                               clearIntent,
                                                               NotificationData.buildPendingIntentFlags(0)));

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null)
            {
                notificationManager.notify(ms_notificationId, notification);
            }
        }
    }

    /**
     * Used only on the pre-O path; lights are always requested, while sound and vibration are
     * requested only when the caller allows them.
     */
    private static void
    setNotificationDefaultsDeprecated(Notification notification, boolean playSound, boolean vibrate)
    {
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        if (playSound)
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate)
        {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
    }

    /**
     * Builds the same content as updateNotificationNonDeprecated with NotificationCompat, plus the
     * defaults that supply sound, vibration and lights on versions without channels.
     */
    private void
    updateNotificationDeprecated(Context context, boolean playSound, boolean vibrate)
    {
        if (context != null &&
            !m_notifications.isEmpty())
        {
            NotificationData notificationData = m_notifications.get(m_notifications.size() - 1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ms_channelId);
            builder.setSmallIcon(ms_notificationSmallIcon);
            builder.setContentTitle(GameActivity.ms_applicationName);
            builder.setAutoCancel(true);

            if (m_notifications.size() > 1)
            {
                String longMessage = String.format(context.getResources().getText(ms_notificationStackFormatString).toString(),
                                                   m_notifications.size());

                builder.setContentText(longMessage);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (NotificationData notificationDataInStack : m_notifications)
                {
                    inboxStyle.addLine(notificationDataInStack.m_messageText);
                }

                builder.setStyle(inboxStyle);
            }
            else
            {
                builder.setContentText(notificationData.m_messageText);
            }

            builder.setTicker(notificationData.m_messageText);

            Intent launchIntent = new Intent(context, ms_notificationLaunchClass);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (notificationData.m_notificationKeyCrc == ms_pushNotificationId)
            {
                launchIntent.putExtra("notification_launch_type", "push_notification");
            }
            else if (notificationData.m_notificationKeyCrc != ms_notificationId)
            {
                launchIntent.putExtra("notification_launch_type", "local_notification");
            }
            launchIntent.putExtra("notification_key_crc", notificationData.m_notificationKeyCrc);

            builder.setContentIntent(PendingIntent.getActivity(context,
                                                               notificationData.buildPendingIntentKey(),
                                                               launchIntent,
                                                               NotificationData.buildPendingIntentFlags(0)));

            Intent clearIntent = new Intent(context, ms_notificationReceiverClass);
            clearIntent.setPackage(GameActivity.ms_packageName);
            clearIntent.setAction(ms_clearAction);
            builder.setDeleteIntent(PendingIntent.getBroadcast(context,
                                                               ms_notificationId,
                                                               clearIntent,
                                                               NotificationData.buildPendingIntentFlags(0)));

            Notification notification = builder.build();

            // This must follow build(), because the defaults are set on the built Notification
            // object.
            setNotificationDefaultsDeprecated(notification, playSound, vibrate);

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null)
            {
                notificationManager.notify(ms_notificationId, notification);
            }
        }
    }

    private void
    updateNotification(Context context, boolean playSound, boolean vibrate)
    {
        // playSound and vibrate are dropped on O and later, where the channel decides them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            updateNotificationNonDeprecated(context);
        }
        else
        {
            updateNotificationDeprecated(context, playSound, vibrate);
        }
    }

    private void
    cancelNotification(Context context)
    {
        // Removes the notification shown under the shared id and leaves the stored list to the
        // caller.
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null)
        {
            notificationManager.cancel(ms_notificationId);
        }
    }

    private void
    load(Context context)
    {
        // Reads the same key layout as LocalNotificationManager, but from the separate
        // visible-notifications file.
        SharedPreferences dataFile = context.getSharedPreferences(ms_visibleNotificationDataPreferencesFile, Context.MODE_PRIVATE);

        m_notifications.load(dataFile);
    }

    private void
    save(Context context)
    {
        SharedPreferences dataFile = context.getSharedPreferences(ms_visibleNotificationDataPreferencesFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor dataFileEditor = dataFile.edit();

        // Clearing first removes the keys of entries beyond the new count.
        dataFileEditor.clear();

        m_notifications.save(dataFileEditor);

        dataFileEditor.apply();
    }
}
