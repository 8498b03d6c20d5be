/*
 * Drives the game's Google sign-in under Robolectric in two ways. Through the renderer,
 * googleAuthLogin starts a browser, and a later view intent carrying the redirect hands the token
 * to the engine. Through GoogleAuthWebViewActivity, a web view client turns the redirect into an
 * activity result. Device and Engine supply the running game and the record of engine calls that
 * each check reads, and the redirect must match the URI the launch class sets.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sts.host.Device;
import sts.host.Engine;
import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest
{
    /**
     * Callback that the login URL names and that incoming redirects carry; the token or error
     * follows its # fragment.
     */
    private static final String REDIRECT = "https://account.vendor.example/app/oauth2callback";

    /**
     * Starts a login and returns the URL of the view intent it launched, after checking that
     * intent's action; idling the main looper lets queued work run before the started activity is
     * read.
     */
    private static String login(StarLegends game, GameActivity.Renderer renderer)
    {
        renderer.googleAuthLogin();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    @Test
    public void signInInTheBrowserReachesTheEngine() throws InterruptedException
    {
        ActivityController<StarLegends> controller = Device.play();
        StarLegends game = controller.get();
        GameActivity.Renderer renderer = Engine.renderer;

        String url = login(game, renderer);
        // On this first login the URL is an authorization request, with redirect_uri between other
        // parameters and approval_prompt=force as the last one.
        assertTrue(url, url.startsWith("https://accounts.google.com/o/oauth2/auth?"));
        assertTrue(url, url.contains("&redirect_uri=" + REDIRECT + "&"));
        assertTrue(url, url.endsWith("&approval_prompt=force"));

        // A redirect without a token changes nothing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "#error=access_denied")));
        // Settles the game so any handling of the error redirect has finished before the absence
        // of a token call is checked.
        Device.settle(game);
        assertTrue(Engine.calls("onGoogleAuthSetToken").isEmpty());
        assertFalse(renderer.googleAuthIsLoggedIn());

        // The token is read up to the next &, so an = inside it is kept, as the expected ya29.a=b
        // shows.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "#access_token=ya29.a=b&token_type=Bearer")));
        assertEquals("ya29.a=b", Engine.await("onGoogleAuthSetToken")[0]);
        Engine.await("onGoogleAuthLogin");
        // The token call comes directly before the login call: these are the last two recorded
        // calls, in that order.
        assertEquals("[onGoogleAuthSetToken(ya29.a=b), onGoogleAuthLogin()]",
            Engine.calls().subList(Engine.calls().size() - 2, Engine.calls().size()).toString());
        assertTrue(renderer.googleAuthIsLoggedIn());
        // The redirect is handled once, not again on the resume that follows it or on a later one.
        controller.pause().resume();
        Device.settle(game);
        assertEquals(1, Engine.calls("onGoogleAuthSetToken").size());
        // Once signed in, a new login URL no longer carries approval_prompt, unlike the first one
        // at the top of the test.
        assertFalse(login(game, renderer).contains("approval_prompt"));

        // Clearing the credentials turns the logged-in state back to false.
        renderer.googleAuthClearCredentials();
        assertFalse(renderer.googleAuthIsLoggedIn());
    }

    private static WebView webView(Activity activity)
    {
        // Takes the content view's first child as the group holding the web view and searches only
        // that group's direct children.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); ++i)
        {
            if (layout.getChildAt(i) instanceof WebView)
            {
                return (WebView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }

    private static GoogleAuthWebViewActivity openPage(String url) throws ClassNotFoundException
    {
        // The launch activity's class sets the redirect URI, as it does when the game runs.
        Class.forName(StarLegends.class.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setup takes the activity through create, start and resume with an intent whose data is
        // the page to load.
        return Robolectric.buildActivity(GoogleAuthWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webViewScreenReturnsTheTokenFromTheRedirect() throws ClassNotFoundException
    {
        // The screen loads the intent's URL as given, query included.
        GoogleAuthWebViewActivity screen = openPage("https://accounts.google.com/o/oauth2/auth?x=1");
        WebView view = webView(screen);
        assertEquals("https://accounts.google.com/o/oauth2/auth?x=1", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Pages on the way are shown, with their URL as the title.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://accounts.google.com/signin"));
        // A page that starts loading puts its URL in the screen's title, and the screen stays
        // open.
        client.onPageStarted(view, "https://accounts.google.com/signin", null);
        assertEquals("https://accounts.google.com/signin", screen.getTitle().toString());
        assertFalse(screen.isFinishing());

        // Only the redirect is overridden. It is not loaded, the screen finishes with RESULT_OK,
        // and the access_token value is taken even after another parameter and with an = inside
        // it.
        assertTrue(client.shouldOverrideUrlLoading(view, REDIRECT + "#state=s&access_token=t=1"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("t=1", shadowOf(screen).getResultIntent().getStringExtra("google_oauth_token"));
    }

    @Test
    public void webViewScreenFinishesWithoutATokenOrOnAnError() throws ClassNotFoundException
    {
        GoogleAuthWebViewActivity screen = openPage("https://accounts.google.com/o/oauth2/auth");
        WebView view = webView(screen);
        // A redirect with an error and no token still finishes the screen, but as cancelled and
        // with no result intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, REDIRECT + "#error=access_denied"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());

        screen = openPage("https://accounts.google.com/o/oauth2/auth");
        view = webView(screen);
        // A load error such as a failed host lookup also closes the screen; its result code is not
        // checked here.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no network", "https://accounts.google.com/o/oauth2/auth");
        assertTrue(screen.isFinishing());
    }
}
