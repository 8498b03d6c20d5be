/*
 * Covers the notification side of the game under Robolectric: the permission request, the
 * notification settings, local notifications scheduled as alarms and posted when they fire, push
 * tokens and messages, and launches from a posted notification. In these tests a notification is
 * posted only when the game is in the background, the settings record exists and the matching
 * local or push switch is on. Alarms and posted notifications are read from Robolectric shadows
 * after the main looper is idled. background pauses and stops the activity, and restart brings it
 * back.
 */
package sts.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

import sts.host.Device;
import sts.host.Engine;
import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    /**
     * Set before each test from a game started by Device.play.
     */
    private ActivityController<StarLegends> m_controller;
    private StarLegends m_game;
    private GameActivity.Renderer m_renderer;

    @Before
    public void start() throws InterruptedException
    {
        m_controller = Device.play();
        m_game = m_controller.get();
        m_renderer = Engine.renderer;
    }

    /**
     * Robolectric's shadow of the alarm service, which keeps the scheduled alarms and can fire
     * them.
     */
    private static ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Idles the main looper first so posts queued there are counted, then lists every notification
     * currently shown.
     */
    private static List<Notification> posted()
    {
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the body text of a posted notification.
     */
    private static String text(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Fires a pending intent directly, as the system would, and lets the work it queues run.
     */
    private static void send(PendingIntent intent) throws PendingIntent.CanceledException
    {
        intent.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pause then stop: the state in which fired alarms are posted.
     */
    private void background()
    {
        m_controller.pause().stop();
    }

    @Test
    public void permissionAnswersReachTheEngine() throws InterruptedException
    {
        // While the permission is not held, the game asks for POST_NOTIFICATIONS; idling lets the
        // request be made.
        m_renderer.requestNotificationEnable();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(m_game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // The answer arrives through the activity callback, and a grant sends true to the engine.
        m_game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, Engine.await("completeNotificationEnable")[0]);
        m_game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // await with 2 reads the second completeNotificationEnable call; a denial sends false.
        assertEquals(false, Engine.await("completeNotificationEnable", 2)[0]);

        // Once granted, the engine is answered without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        m_renderer.requestNotificationEnable();
        assertEquals(true, Engine.await("completeNotificationEnable", 3)[0]);
        // The last request is still the first one, so no new request was made.
        assertSame(request, shadowOf(m_game).getLastRequestedPermission());
    }

    @Test
    public void settingsSurviveStopAndStart()
    {
        // Defaults before anything is stored: no settings record, with local notifications and
        // sound on.
        assertFalse(m_renderer.getNotificationsPreferenceExists());
        assertTrue(m_renderer.getLocalNotificationsEnabled());
        assertTrue(m_renderer.getNotificationSoundEnabled());

        m_renderer.setNotificationsPreferenceExists(true);
        m_renderer.setLocalNotificationsEnabled(false);
        m_renderer.setPushNotificationsEnabled(true);
        m_renderer.setNotificationSoundEnabled(false);
        m_renderer.setNotificationVibrateEnabled(true);
        background();
        // Values set before a stop and restart read back unchanged.
        m_controller.restart();

        assertTrue(m_renderer.getNotificationsPreferenceExists());
        assertFalse(m_renderer.getLocalNotificationsEnabled());
        assertTrue(m_renderer.getPushNotificationsEnabled());
        assertFalse(m_renderer.getNotificationSoundEnabled());
        assertTrue(m_renderer.getNotificationVibrateEnabled());
    }

    @Test
    public void scheduledNotificationsStackInTheBackgroundUntilCleared() throws Exception
    {
        long now = ShadowSystem.currentTimeMillis();
        m_renderer.setNotificationsPreferenceExists(true);
        // Schedules key 42 to fire 60 seconds from now.
        m_renderer.scheduleLocalNotification(60, 3600, "Your fleet is back", 42);
        m_renderer.scheduleLocalNotification(120, 3600, "Your base is built", 43);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        // The trigger falls within the last second before now plus 60000 ms.
        assertTrue(first.getTriggerAtMs() > now + 59000 && first.getTriggerAtMs() <= now + 60000);
        Intent add = shadowOf(first.operation).getSavedIntent();
        // The alarm's intent carries 42 as notification_key_crc, -1 as instance_key and false for
        // restored_from_the_past.
        assertEquals("sts.sl.notification.add", add.getAction());
        assertEquals(42, add.getIntExtra("notification_key_crc", 0));
        assertEquals(-1, add.getIntExtra("instance_key", 0));
        assertFalse(add.getBooleanExtra("restored_from_the_past", true));

        background();
        // Firing in the background posts one notification with the scheduled text and the app's
        // name as its title.
        alarms().fireAlarm(first);
        ShadowLooper.idleMainLooper();
        assertEquals(1, posted().size());
        assertEquals("Your fleet is back", text(posted().get(0)));
        assertEquals("Star Legends", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A second alarm leaves one stacked notification in place of the first. Its text counts
        // the messages, "2 new messages", and it lists both lines.
        alarms().fireAlarm(scheduled.get(1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, posted().size());
        Notification stack = posted().get(0);
        assertEquals("2 new messages", text(stack));
        assertEquals(2, stack.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // Dismissing the stack sends its delete intent, which removes it.
        send(stack.deleteIntent);
        assertTrue(posted().isEmpty());
        // The stack starts again after a clear.
        send(first.operation);
        // The first alarm, fired again, shows its own text rather than a count.
        assertEquals("Your fleet is back", text(posted().get(0)));
    }

    @Test
    public void nothingIsPostedInTheForegroundWithoutSettingsOrWithLocalOff() throws Exception
    {
        m_renderer.scheduleLocalNotification(60, 3600, "Your fleet is back", 42);
        // The same pending intent is sent three times, once under each condition that blocks
        // posting.
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;

        m_renderer.setNotificationsPreferenceExists(true);
        // The settings exist but the game is in the foreground, so nothing is posted.
        send(alarm);
        assertTrue("in the foreground", posted().isEmpty());

        m_renderer.setNotificationsPreferenceExists(false);
        background();
        // The game is in the background but the settings record is cleared, so nothing is posted.
        send(alarm);
        assertTrue("before settings exist", posted().isEmpty());

        m_controller.restart();
        m_renderer.setNotificationsPreferenceExists(true);
        m_renderer.setLocalNotificationsEnabled(false);
        // The game goes back to the background with local notifications off before the alarm is
        // sent.
        m_controller.stop();
        send(alarm);
        assertTrue("with local notifications off", posted().isEmpty());
    }

    @Test
    public void resumeCancelsTheScheduledAlarms()
    {
        m_renderer.scheduleLocalNotification(60, 3600, "Your fleet is back", 42);
        m_renderer.scheduleLocalNotification(90, 3600, "Your base is built", 43);
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Resuming removes both scheduled alarms.
        m_controller.pause().resume();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void launchFromANotificationReachesTheEngine() throws Exception
    {
        m_renderer.setNotificationsPreferenceExists(true);
        m_renderer.scheduleLocalNotification(60, 3600, "Your fleet is back", 42);
        background();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The posted notification's content intent is the launch intent used below.
        Intent launch = shadowOf(posted().get(0).contentIntent).getSavedIntent();

        // A new activity started with that intent reports a local launch with key 42, followed by
        // two nulls.
        Robolectric.buildActivity(StarLegends.class, launch).setup();
        assertEquals("[local_notification, 42, null, null]",
            java.util.Arrays.toString(Engine.await("updateApplicationLaunchedByType")));

        m_controller.restart().resume();
        // A running game given the same intent reports it again, as the second such call.
        m_controller.newIntent(launch);
        assertEquals("[local_notification, 42, null, null]",
            java.util.Arrays.toString(Engine.await("updateApplicationLaunchedByType", 2)));
    }

    /**
     * Builds a push message whose data holds one key and value.
     */
    private static RemoteMessage message(String key, String value)
    {
        Bundle data = new Bundle();
        data.putString(key, value);
        return new RemoteMessage(data);
    }

    @Test
    public void pushTokensAndMessagesReachTheGame() throws Exception
    {
        m_renderer.requestNotificationToken();
        // The token the game requests reaches the engine and is not empty.
        String token = (String) Engine.await("updatePushNotificationDeviceToken")[0];
        assertFalse(token.isEmpty());

        StarLegends.PushNotificationListenerService service = Robolectric.setupService(StarLegends.PushNotificationListenerService.class);
        // A token refreshed through the listener service is passed on as the next update.
        service.onNewToken("refreshed-token");
        assertEquals("refreshed-token", Engine.await("updatePushNotificationDeviceToken", 2)[0]);

        m_renderer.setNotificationsPreferenceExists(true);
        background();
        // With settings on and the game in the background, a push message's message field becomes
        // the notification text.
        service.onMessageReceived(message("message", "The fleet is under attack"));
        assertEquals("The fleet is under attack", text(posted().get(0)));
        // A message without that field adds nothing: there is still one notification and its text
        // is unchanged.
        service.onMessageReceived(message("title", "no message field"));
        assertEquals(1, posted().size());
        assertEquals("The fleet is under attack", text(posted().get(0)));

        Intent launch = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        m_controller.restart().resume();
        m_controller.newIntent(launch);
        // A launch from the push notification reports push_notification with 1 and two nulls.
        assertEquals("[push_notification, 1, null, null]",
            java.util.Arrays.toString(Engine.await("updateApplicationLaunchedByType")));

        // Starting the game cleared the notification; with push off, none comes back.
        assertTrue(posted().isEmpty());
        // With push turned off, a later message posts nothing.
        m_renderer.setPushNotificationsEnabled(false);
        background();
        service.onMessageReceived(message("message", "The fleet is under attack"));
        assertTrue(posted().isEmpty());
    }
}
