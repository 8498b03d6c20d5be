/*
 * Sets the shared static settings of the game activity and its notification classes, then loads
 * the native game library. The nested receiver and service call an empty static method so that the
 * JVM initializes this class, running its static block, before they use those settings, whichever
 * class is loaded first.
 */
package sts.sl;

import sts.game.GameActivity;

public class StarLegends extends GameActivity
{
    /**
     * Loading this class runs the activity's static setup first.
     */
    public static class NotificationReceiver extends sts.game.NotificationReceiver
    {
        static
        {
            StarLegends.forceInitialize();
        }
    }

    public static class PushNotificationListenerService extends sts.game.PushNotificationListenerService
    {
        static
        {
            StarLegends.forceInitialize();
        }
    }

    /**
     * Empty on purpose: any call to it forces class initialization of StarLegends.
     */
    static void forceInitialize() {}

    static
    {
        ms_packageName = "sts.sl";
        ms_applicationName = "Star Legends";

        // Set the Google authentication credentials.
        ms_googleAuthRedirectUri = "https://account.vendor.example/app/oauth2callback";
        ms_googleAuthClientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

        ms_applicationInForeground = false;

        // Set up the push notification service.
        PushNotificationDeviceTokenReceiver.ms_updateAction = "sts.sl.notification_token.update";

        // These are static fields inherited from sts.game.NotificationReceiver, reached through
        // the nested subclass.
        NotificationReceiver.ms_notificationReceiverClass = NotificationReceiver.class;
        NotificationReceiver.ms_notificationLaunchClass = StarLegends.class;
        NotificationReceiver.ms_notificationSmallIcon = R.drawable.notification_bw;
        NotificationReceiver.ms_notificationStackFormatString = R.string.notification_stack_format_string;
        NotificationReceiver.ms_addAction = "sts.sl.notification.add";
        NotificationReceiver.ms_clearAction = "sts.sl.notification.clear";
        NotificationReceiver.ms_channelId = "sts.sl.notification.channel";

        // Runs once, during class initialization; on Android the name maps to libstarlegends.so.
        System.loadLibrary("starlegends");
    }
}
