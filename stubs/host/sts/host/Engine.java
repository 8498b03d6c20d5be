/*
 * Stand-in for the game's native engine: a Robolectric shadow of sts.game.GameActivity$Jni that
 * records each call the Java side makes, with its arguments, and keeps the Renderer from init.
 * The Java side calls some of these from the GL thread, so readers can wait for a call.
 */
package sts.host;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sts.game.GameActivity;
import sts.game.iap.ProductList;

@Implements(className = "sts.game.GameActivity$Jni")
public class Engine
{
    public static final class Call
    {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args)
        {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString()
        {
            String text = Arrays.deepToString(args);
            return name + "(" + text.substring(1, text.length() - 1) + ")";
        }
    }

    private static final List<Call> ms_calls = new ArrayList<>();
    public static volatile GameActivity.Renderer renderer;

    private static void record(String name, Object... args)
    {
        synchronized (ms_calls)
        {
            ms_calls.add(new Call(name, args));
            ms_calls.notifyAll();
        }
    }

    public static void reset()
    {
        synchronized (ms_calls)
        {
            ms_calls.clear();
        }
        renderer = null;
    }

    public static List<Call> calls()
    {
        synchronized (ms_calls)
        {
            return new ArrayList<>(ms_calls);
        }
    }

    public static List<Call> calls(String name)
    {
        List<Call> found = new ArrayList<>();
        for (Call call : calls())
        {
            if (call.name.equals(name))
            {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * The arguments of the count-th call of that name, or null if it does not come within five
     * seconds. Called on the main thread, it runs the main looper's posted work while it waits.
     */
    public static Object[] await(String name, int count) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        List<Call> found;
        while ((found = calls(name)).size() < count && System.currentTimeMillis() < end)
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                ShadowLooper.idleMainLooper();
            }
            synchronized (ms_calls)
            {
                ms_calls.wait(20);
            }
        }
        return found.size() < count ? null : found.get(count - 1).args;
    }

    public static Object[] await(String name) throws InterruptedException
    {
        return await(name, 1);
    }

    @Implementation protected static void onCreate() { record("onCreate"); }
    @Implementation protected static void init(int w, int h, float dpi, GameActivity.Renderer renderer, String deviceId, String systemVersion, String deviceModel, String languageCode, String countryCode, String configFile, String configPath, String cachePath)
    {
        Engine.renderer = renderer;
        record("init", w, h, dpi, renderer, deviceId, systemVersion, deviceModel, languageCode, countryCode, configFile, configPath, cachePath);
    }
    @Implementation protected static void step() { record("step"); }
    @Implementation protected static void completeTextInput(int sequence, String text) { record("completeTextInput", sequence, text); }
    @Implementation protected static void onPause() { record("onPause"); }
    @Implementation protected static void onResume() { record("onResume"); }
    @Implementation protected static void onFocusChanged(boolean hasFocus) { record("onFocusChanged", hasFocus); }
    @Implementation protected static void onKeyDown(int keyCode) { record("onKeyDown", keyCode); }
    @Implementation protected static void onKeyUp(int keyCode) { record("onKeyUp", keyCode); }
    @Implementation protected static void touchMove(float x, float y, int pointerId) { record("touchMove", x, y, pointerId); }
    @Implementation protected static void touchBegin(float x, float y, int pointerId) { record("touchBegin", x, y, pointerId); }
    @Implementation protected static void touchEnd(float x, float y, int pointerId, boolean lastPointer) { record("touchEnd", x, y, pointerId, lastPointer); }
    @Implementation protected static void touchCancel(float x, float y, int pointerId) { record("touchCancel", x, y, pointerId); }
    @Implementation protected static void setDefaultAudioParams(int sampleRate, int samplesPerBuffer) { record("setDefaultAudioParams", sampleRate, samplesPerBuffer); }
    @Implementation protected static void onGlSurfaceCreated() { record("onGlSurfaceCreated"); }
    @Implementation protected static void completeSystemConfirmMessage(boolean confirmed) { record("completeSystemConfirmMessage", confirmed); }
    @Implementation protected static void completeSystemAlertMessage() { record("completeSystemAlertMessage"); }
    @Implementation protected static void completeAsyncResolve(String hostname, InetAddress[] addresses) { record("completeAsyncResolve", hostname, addresses); }
    @Implementation protected static void completeNotificationEnable(boolean granted) { record("completeNotificationEnable", granted); }
    @Implementation protected static void onGoogleAuthLogin() { record("onGoogleAuthLogin"); }
    @Implementation protected static void onGoogleAuthSetToken(String token) { record("onGoogleAuthSetToken", token); }
    @Implementation protected static void onInAppPurchaseSkusReceived(ProductList productList) { record("onInAppPurchaseSkusReceived", productList); }
    @Implementation protected static void onInAppPurchaseSuccess(String productDesc, String skuDesc, String purchaseDesc, String purchaseUniqueId) { record("onInAppPurchaseSuccess", productDesc, skuDesc, purchaseDesc, purchaseUniqueId); }
    @Implementation protected static void onInAppPurchaseFailure(String skuId, byte[] purchaseToken) { record("onInAppPurchaseFailure", skuId, purchaseToken); }
    @Implementation protected static void updateApplicationLaunchedByType(String type, long keyCrc, String message, String meta) { record("updateApplicationLaunchedByType", type, keyCrc, message, meta); }
    @Implementation protected static void updatePushNotificationDeviceToken(String token) { record("updatePushNotificationDeviceToken", token); }
    @Implementation protected static void onFacebookLogin(String uid) { record("onFacebookLogin", uid); }
}
