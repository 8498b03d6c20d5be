/*
 * Checks the renderer's system services in a running game. These cover alert and confirm dialogs
 * answered by button, opening URLs and mail, asynchronous host lookup, battery, disk, asset and id
 * queries, keeping the screen on, and the focus, pause, resume and exit lifecycle calls. Each
 * request made through the renderer is followed by idling the main looper or by awaiting the
 * engine's answer before its result is read.
 */
package sts.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetAddress;

import sts.host.Device;
import sts.host.Engine;
import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class SystemTest
{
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
     * Idles so the dialog is shown, clicks the chosen button on the latest dialog, then idles
     * again so the answer is sent.
     */
    private static void press(int button)
    {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dialogsAnswerWithTheButtonPressed()
    {
        m_renderer.systemAlertMessage("Title", "Message");
        press(DialogInterface.BUTTON_POSITIVE);
        // An alert answers with one call once its button is pressed.
        assertEquals(1, Engine.calls("completeSystemAlertMessage").size());

        m_renderer.systemConfirmMessage("Quit?", "Really?", "Yes", "No");
        press(DialogInterface.BUTTON_POSITIVE);
        m_renderer.systemConfirmMessage("Quit?", "Really?", "Yes", "No");
        press(DialogInterface.BUTTON_NEGATIVE);
        // A confirm answers true for the positive button and false for the negative one.
        assertEquals("[completeSystemConfirmMessage(true), completeSystemConfirmMessage(false)]",
            Engine.calls("completeSystemConfirmMessage").toString());
    }

    @Test
    public void urlsAndMailStartTheirActivities()
    {
        // The game's own activity views its redirect URL; nothing on the host views another.
        assertTrue(m_renderer.canHandleUrl(GameActivity.ms_googleAuthRedirectUri));
        assertFalse(m_renderer.canHandleUrl("https://game.example/news"));

        // Other URLs are opened with a plain view intent.
        m_renderer.handleUrl("https://game.example/news");
        Intent view = shadowOf(m_game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());

        // Mail goes through a chooser that wraps an HTML send intent; the body read back has lost
        // its tags, leaving Hi.
        m_renderer.handleEmail("support@game.example", "Help", "<b>Hi</b>");
        Intent chooser = shadowOf(m_game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertArrayEquals(new String[]{"support@game.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void hostLookupAnswersAddressesOrNone() throws InterruptedException
    {
        m_renderer.beginAsyncResolve("localhost");
        // localhost resolves to at least one address, and the first is a loopback address.
        Object[] found = Engine.await("completeAsyncResolve");
        assertEquals("localhost", found[0]);
        InetAddress[] addresses = (InetAddress[]) found[1];
        assertTrue(addresses.length > 0);
        assertTrue(addresses[0].isLoopbackAddress());

        m_renderer.beginAsyncResolve("no-such-host.invalid");
        Object[] none = Engine.await("completeAsyncResolve", 2);
        assertEquals("no-such-host.invalid", none[0]);
        // A failed lookup answers with the host name and an empty array, not null.
        assertEquals(0, ((InetAddress[]) none[1]).length);
    }

    @Test
    public void deviceStateReachesTheRenderer()
    {
        // Before any battery broadcast the level reads as full.
        assertEquals(1.0f, m_renderer.getBatteryLevel(), 0);
        m_game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 30)
            .putExtra(BatteryManager.EXTRA_SCALE, 200)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowLooper.idleMainLooper();
        // The level is level over scale, 30 / 200 = 0.15, and USB power counts as plugged in.
        assertEquals(0.15f, m_renderer.getBatteryLevel(), 1e-6);
        assertTrue(m_renderer.isPluggedIn());

        ShadowStatFs.registerStats(m_game.getFilesDir(), 100, 20, 10);
        // Free disk is the available blocks times the block size, 10 × 4096, not the 20 free
        // blocks.
        assertEquals(10L * 4096, m_renderer.getFreeDisk());

        AssetFileDescriptor config = m_renderer.getAssetFd("Client.cfg");
        // The asset's length is the size of its text, while a missing asset gives null.
        assertEquals("source=googleplay\n".length(), config.getLength());
        m_renderer.closeAssetFd(config);
        assertNull(m_renderer.getAssetFd("missing.cfg"));
        assertNotNull(m_renderer.getHardwareDeviceId());

        m_renderer.disableIdle();
        ShadowLooper.idleMainLooper();
        // disableIdle keeps the render view's screen on, and enableIdle turns that off again.
        assertTrue(m_game.getRenderView().getKeepScreenOn());
        m_renderer.enableIdle();
        ShadowLooper.idleMainLooper();
        assertFalse(m_game.getRenderView().getKeepScreenOn());
    }

    @Test
    public void focusPauseResumeAndExitReachTheGame() throws InterruptedException
    {
        m_game.onWindowFocusChanged(true);
        // Window focus is passed on to the engine.
        assertEquals(true, Engine.await("onFocusChanged")[0]);

        m_controller.pause();
        assertNotNull(Engine.await("onPause"));
        m_controller.resume();
        // await with 2 reads the second onResume, since the first came at start-up.
        assertNotNull(Engine.await("onResume", 2));

        m_renderer.exit();
        ShadowLooper.idleMainLooper();
        // exit finishes the activity.
        assertTrue(m_game.isFinishing());
    }
}
