/*
 * Stand-in for the device: starts the game on the Robolectric host and plays its GL surface, which
 * Robolectric never creates: created, changed to a size, and frames drawn, through the renderer
 * that the game set on its render view, with a GL10 that answers nothing.
 * Run as a test class, it is the game's start: it prints each call the engine received.
 */
package sts.host;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class Device
{
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "stand-in" : null);

    /** The launch activity created, started and resumed, as the launcher starts it. */
    public static ActivityController<StarLegends> launch()
    {
        Engine.reset();
        ActivityController<StarLegends> controller = Robolectric.buildActivity(StarLegends.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static GLSurfaceView.Renderer renderer(GLSurfaceView view)
    {
        try
        {
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            return (GLSurfaceView.Renderer) field.get(view);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static void surface(StarLegends game, int width, int height)
    {
        GLSurfaceView.Renderer renderer = renderer(game.getRenderView());
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, width, height);
    }

    public static void frames(StarLegends game, int count)
    {
        GLSurfaceView.Renderer renderer = renderer(game.getRenderView());
        for (int i = 0; i < count; ++i)
        {
            renderer.onDrawFrame(GL);
        }
    }

    /** The game launched and its surface changed to 1280x720, so the engine has the renderer. */
    public static ActivityController<StarLegends> play()
    {
        ActivityController<StarLegends> controller = launch();
        surface(controller.get(), 1280, 720);
        return controller;
    }

    /** Runs the main looper's posted work, then everything queued on the GL thread so far. */
    public static void settle(StarLegends game) throws InterruptedException
    {
        ShadowLooper.idleMainLooper();
        CountDownLatch done = new CountDownLatch(1);
        game.getRenderView().queueEvent(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void start() throws InterruptedException
    {
        StarLegends game = play().get();
        frames(game, 4);
        settle(game);
        for (Engine.Call call : Engine.calls())
        {
            System.out.println("engine: " + call);
        }
    }
}
