/*
 * Starts the game with a 720 by 1280 surface and checks start-up: one onCreate, an init that gets
 * the size, the renderer and the Client.cfg text, then onResume and stepping.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sts.host.Device;
import sts.host.Engine;
import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void startInitsTheEngineWithItsRendererAndClientConfig() throws InterruptedException
    {
        StarLegends game = Device.launch().get();
        Device.surface(game, 720, 1280);

        assertEquals(1, Engine.calls("onCreate").size());
        Object[] init = Engine.await("init");
        // init takes the height, 1280, before the width, 720.
        assertEquals(1280, init[0]);
        assertEquals(720, init[1]);
        assertSame(Device.renderer(game.getRenderView()), init[3]);
        assertEquals("source=googleplay\n", init[9]);
        assertNotNull(Engine.await("onResume"));

        Device.frames(game, 3);
        // Three frames give two step calls.
        assertEquals(2, Engine.calls("step").size());
    }
}
