/*
 * Runs in-app purchases against the BillingStore test store: prices for listed products, paid and
 * unpaid purchases, consumption by token, and reconnection after a lost connection. Each test
 * resets the store and lists two products before the game starts. Counts of engine calls are read
 * after Device.settle, and resumeAfter sets how long the game stays paused before the resume
 * queries the store again.
 */
package sts.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sts.game.iap.ProductList;
import sts.host.Device;
import sts.host.Engine;
import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
    private ActivityController<StarLegends> m_controller;
    private StarLegends m_game;
    private GameActivity.Renderer m_renderer;

    @Before
    public void start() throws InterruptedException
    {
        // The store is reset and stocked before the game starts, so its first connection sees both
        // products.
        BillingStore.reset();
        BillingStore.listProduct("gems_100", "$0.99");
        BillingStore.listProduct("gems_500", "$3.99");
        m_controller = Device.play();
        m_game = m_controller.get();
        m_renderer = Engine.renderer;
        // Settles start-up work so that counts taken in the tests begin from a quiet state.
        Device.settle(m_game);
    }

    /**
     * Settles first, so calls from work still running are counted.
     */
    private int count(String name) throws InterruptedException
    {
        Device.settle(m_game);
        return Engine.calls(name).size();
    }

    /** Back to the game after the given time away: the resume queries the store again. */
    private void resumeAfter(int seconds)
    {
        m_controller.pause();
        // Advances the main looper's clock by the given seconds while the game is paused.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        m_controller.resume();
    }

    /**
     * Counts successes and failures before buying, checks that exactly one new answer of either
     * kind arrived, and returns its arguments.
     */
    private Object[] buy(String sku, String payload) throws InterruptedException
    {
        int successes = count("onInAppPurchaseSuccess");
        int failures = Engine.calls("onInAppPurchaseFailure").size();
        m_renderer.iapInitiatePurchase(sku, payload);
        Device.settle(m_game);
        List<Engine.Call> success = Engine.calls("onInAppPurchaseSuccess");
        List<Engine.Call> failure = Engine.calls("onInAppPurchaseFailure");
        assertEquals(successes + failures + 1, success.size() + failure.size());
        // A new success sits at the old success count as its index; otherwise the new failure sits
        // at the old failure count.
        return success.size() > successes ? success.get(successes).args : failure.get(failures).args;
    }

    @Test
    public void pricesOfListedProductsReachTheEngine() throws InterruptedException
    {
        int answers = count("onInAppPurchaseSkusReceived");
        m_renderer.iapRetrieveProductPrices(new HashSet<>(Arrays.asList("gems_100", "gems_500", "gems_unknown")));
        // Waits for the answer after those already counted. The list holds only products the store
        // knows, so gems_unknown is absent.
        ProductList list = (ProductList) Engine.await("onInAppPurchaseSkusReceived", answers + 1)[0];

        Map<String, String> prices = new HashMap<>();
        for (int i = 0; i < list.getNumberOfProducts(); ++i)
        {
            // Prices arrive as UTF-8 bytes.
            prices.put(list.getProduct(i).getSku(), new String(list.getProduct(i).getPrice(), StandardCharsets.UTF_8));
        }
        assertEquals(Map.of("gems_100", "$0.99", "gems_500", "$3.99"), prices);

        // Ids that the store lists none of get no answer.
        m_renderer.iapRetrieveProductPrices(new HashSet<>(Arrays.asList("gems_unknown")));
        // The count is still only one above where it began.
        assertEquals(answers + 1, count("onInAppPurchaseSkusReceived"));
    }

    @Test
    public void aPaidPurchaseIsReportedOnceAndAnUnpaidOneFails() throws InterruptedException
    {
        BillingStore.payNextPurchase();
        // A paid purchase succeeds with the purchase token first, the product id second, and third
        // the purchase JSON, which holds the same token.
        Object[] success = buy("gems_100", "transaction-1");
        assertEquals("gems_100", success[1]);
        assertFalse(((String) success[0]).isEmpty());
        assertTrue((String) success[2], ((String) success[2]).contains("\"purchaseToken\":\"" + success[0] + "\""));

        // The resume's query finds the unconsumed purchase, but within 30 s it is not reported again.
        resumeAfter(20);
        assertEquals(1, count("onInAppPurchaseSuccess"));

        // Without payNextPurchase the purchase fails with the id and a null, and so does an id the
        // store does not list.
        assertArrayEquals(new Object[]{"gems_500", null}, buy("gems_500", "transaction-2"));
        assertArrayEquals(new Object[]{"gems_unknown", null}, buy("gems_unknown", "transaction-3"));
    }

    @Test
    public void completingConsumesThePurchase() throws InterruptedException
    {
        BillingStore.payNextPurchase();
        String token = (String) buy("gems_100", "transaction-1")[0];

        // An unknown token consumes nothing, so the purchase is delivered again later.
        m_renderer.iapCompletePurchase("not-a-token");
        // 31 s is past the 30 s window, so the still-unconsumed purchase is reported a second time
        // with the same token.
        resumeAfter(31);
        assertEquals(2, count("onInAppPurchaseSuccess"));
        assertEquals(token, Engine.calls("onInAppPurchaseSuccess").get(1).args[0]);

        // Completing with the real token consumes the purchase, so after another 31 s nothing new
        // arrives.
        m_renderer.iapCompletePurchase(token);
        resumeAfter(31);
        assertEquals(2, count("onInAppPurchaseSuccess"));
    }

    @Test
    public void theClientReconnectsAfterOneThenTwoSeconds() throws InterruptedException
    {
        // Reconnection waits 1000 ms after the first disconnect and 2000 ms after the second.
        for (int delayMs : new int[]{1000, 2000})
        {
            BillingStore.disconnect();
            ShadowLooper.idleMainLooper();
            // One millisecond short of the delay the client is still down, so even a paid purchase
            // fails.
            ShadowLooper.idleMainLooper(delayMs - 1, TimeUnit.MILLISECONDS);
            BillingStore.payNextPurchase();
            assertArrayEquals("not yet connected after " + (delayMs - 1) + " ms", new Object[]{"gems_100", null}, buy("gems_100", "t"));

            // The last millisecond brings the connection back, and the paid purchase succeeds.
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertEquals("connected after " + delayMs + " ms", "gems_100", buy("gems_100", "t")[1]);
        }
    }
}
