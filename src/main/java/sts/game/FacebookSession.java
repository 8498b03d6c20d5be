/*
 * Wraps Facebook login for the game activity. The constructor registers a login callback with the
 * SDK's LoginManager and, if a non-expired token already exists, fetches the profile at once.
 * onActivityResult hands Facebook request codes to the callback manager; a successful login then
 * runs requestCredentials, which issues a Graph /me request from the UI thread. When the response
 * has both an id and a name, the id, name and email are stored on the render view's game thread
 * and native code is told through onFacebookLogin. isLoggedIn needs both a valid token and those
 * stored fields, and logout clears the fields and the SDK session.
 */
package sts.game;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.json.JSONObject;

public class FacebookSession {
    private static final boolean ms_debug = false;

    /**
     * Held weakly so the session does not keep the activity alive; each callback re-reads it and
     * does nothing once it has been collected.
     */
    private final WeakReference<GameActivity> m_activity;
    private final CallbackManager m_callbackManager;

    private String m_uid;
    private String m_name;
    private String m_email;

    FacebookSession(GameActivity activity) {
        m_activity = new WeakReference<>(activity);

        FacebookSdk.setIsDebugEnabled(ms_debug);
        m_callbackManager = CallbackManager.Factory.create();
        // The callback is bound to m_callbackManager, so it only fires for results passed in
        // through onActivityResult.
        LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                debugLog("LoginManager onSuccess");
                requestCredentials();
            }

            @Override
            public void onCancel() {
                debugLog("LoginManager onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                // Logout is queued on the game thread, the same thread that writes the fields in
                // requestCredentials, so clearing and storing never run at the same time.
                GameActivity activity = m_activity.get();
                if (activity != null) {
                    debugLog(String.format("LoginManager onError: %s", e.toString()));
                    // Log out on the game thread
                    activity.getRenderView().queueEvent(() -> logout());
                }
            }
        });

        // Restores a session kept by the SDK from an earlier run without showing any login UI.
        if (getAuthToken() != null) {
            requestCredentials();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_callbackManager != null) {
            // Only Facebook request codes are forwarded; other activity results are ignored here.
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                m_callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void trackInstall() {
        GameActivity activity = m_activity.get();
        if (activity != null) {
            debugLog("Facebook install tracking initiated.");
            AppEventsLogger.activateApp(activity.getApplication());
        }
    }

    public void login() {
        GameActivity activity = m_activity.get();
        if (activity != null) {
            // With a valid token no login UI is shown; only the profile is fetched again.
            if (getAuthToken() != null) {
                requestCredentials();
            } else {
                // The login result arrives through the registered callback
                LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
            }
        }
    }

    /**
     * A valid token alone gives false until the queued store of uid and name has run on the game
     * thread.
     */
    public boolean isLoggedIn() {
        return getAuthToken() != null && m_uid != null && !m_uid.isEmpty()
                && m_name != null && !m_name.isEmpty();
    }

    // Null when there is no valid token
    public String getAuthToken() {
        // Gives null both when there is no current token and when it has expired.
        String token = null;
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (!accessToken.isExpired()) {
                token = accessToken.getToken();
            }
        }
        return token;
    }

    // Null when logged out
    public String getName() {
        return m_name;
    }

    // Null when logged out
    public String getEmail() {
        return m_email;
    }

    /**
     * Fields are cleared on the calling thread; any exception from the SDK logout is swallowed.
     */
    public void logout() {
        m_uid = null;
        m_name = null;
        m_email = null;
        try {
            // User may not be logged in, ignore
            LoginManager.getInstance().logOut();
        } catch (Exception ignored) {
        }
    }

    private void requestCredentials() {
        GameActivity activity = m_activity.get();
        if (activity != null) {
            // The request is built and started on the UI thread with whatever token is current at
            // that moment; its callback does the parsing.
            activity.runOnUiThread(() -> GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                            (JSONObject object, GraphResponse response) -> {
                                final GameActivity activity1 = m_activity.get();
                                if (activity1 != null && object != null) {
                                    // Missing keys become empty strings. If the id or the name is
                                    // empty, nothing is stored and any earlier state stays; an
                                    // empty email is still stored.
                                    final String id = object.optString("id", "");
                                    final String name = object.optString("name", "");
                                    final String email = object.optString("email", "");
                                    if (!id.isEmpty() && !name.isEmpty()) {
                                        // Store on the game thread
                                        activity1.getRenderView().queueEvent(() -> {
                                            m_uid = id;
                                            m_name = name;
                                            m_email = email;
                                            GameActivity.Jni.onFacebookLogin(id);
                                        });
                                    }
                                }

                                // A request error is only logged; the stored state is left
                                // unchanged.
                                if (response != null) {
                                    FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        debugLog(String.format("FacebookSession /me error: %s", error.toString()));
                                    }
                                }
                            }).executeAsync()
            );
        }
    }

    /**
     * The body is empty, so calls to it have no effect.
     */
    private void debugLog(String log) {
    }
}
