/*
 * Connects to Tapjoy and manages two placements: an offer wall and a rewarded video. initialize
 * posts Init to the UI thread, which runs it on the thread pool. Init calls Tapjoy.connect, sets
 * the user id once connected, and only when that succeeds creates the "offer_wall" and
 * "free_item_movie" delegates and starts their first content request. A failure in either step
 * clears both delegates. Then showOfferWall does nothing, hasVideo returns false, and showVideo
 * reports an unfinished video to the activity. Each delegate keeps its placement loaded by
 * requesting again after a failure or a dismissal.
 */
package sts.game.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import sts.game.AsyncTask;
import sts.game.GameActivity;

public class TapjoyImplementation {
    private GameActivity m_gameActivity;

    private String m_packageName;
    private String m_tapjoyAppId;

    /**
     * Stays null until setUserID succeeds and is reset to null on a connect or setUserID failure;
     * each public method checks for null before use.
     */
    private TapjoyOfferDelegate m_offerDelegate = null;
    private TapjoyVideoDelegate m_videoDelegate = null;

    /**
     * Gates all logging here and also turns on the SDK's own logging option during connect.
     */
    private static boolean ms_debug = false;

    public TapjoyImplementation(GameActivity gameActivity, String packageName, String tapjoyAppId) {
        m_gameActivity = gameActivity;
        // Used only as the log tag.
        m_packageName = packageName + ".tapjoy";
        m_tapjoyAppId = tapjoyAppId;
    }

    public void initialize(Context context, String accountId) {
        m_gameActivity.runOnUiThread(() -> new Init(context, accountId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    public void onStart(Activity activity) {
        if (ms_debug)
            Log.i(m_packageName, "onStart");

        Tapjoy.onActivityStart(activity);
    }

    public void onStop(Activity activity) {
        if (ms_debug)
            Log.i(m_packageName, "onStop");

        Tapjoy.onActivityStop(activity);
    }

    public void showOfferWall(Context context) {
        if (ms_debug)
            Log.i(m_packageName, "calling showOfferWall");

        // Does nothing until the offer delegate has been created by a successful setUserID.
        if (m_offerDelegate != null)
            m_offerDelegate.showContent();
    }

    public boolean hasVideo() {
        if (m_videoDelegate != null) {
            return m_videoDelegate.hasVideo();
        } else {
            return false;
        }
    }

    public void showVideo(Context context) {
        if (ms_debug)
            Log.i(m_packageName, "calling showVideo");

        if (m_videoDelegate != null) {
            m_videoDelegate.showContent();
        } else {
            // Without a delegate the activity still gets a completion result, false, at once.
            m_gameActivity.onTapjoyVideoCompleted(false);
        }
    }

    public void actionComplete(String actionId) {
        Tapjoy.actionComplete(actionId);
    }

    public boolean getEnabled() {
        // Returns true whatever the connection state is.
        return true;
    }

    /**
     * Wraps one named placement. It preloads content and can show that content as soon as it
     * arrives when a show was asked for before it was ready.
     */
    class TapjoyOfferDelegate {
        TJPlacement m_placement;
        /**
         * True only while a show request is waiting for content; the next ready event for this
         * placement shows the content and resets it.
         */
        Boolean m_autoShow;

        TapjoyOfferDelegate(Context context, String name) {
            if (ms_debug)
                Log.i(m_packageName, "TapjoyOfferDelegate: " + name);

            m_placement = Tapjoy.getPlacement(name, new TJPlacementListener() {
                private boolean m_inRequestFailure = false;

                @Override
                public void onClick(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "onClick: " + placement.getName());
                }

                @Override
                public void onRequestSuccess(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "onRequestSuccess: " + placement.getName());
                }

                @Override
                public void onRequestFailure(TJPlacement placement, TJError error) {
                    if (ms_debug)
                        Log.i(m_packageName, "onRequestFailure: " + placement.getName());

                    // Each failure starts a new request at once. The flag blocks re-entry when
                    // requestContent reports a failure inside this same call, so a nested failure
                    // does not recurse; later asynchronous failures retry again.
                    if (m_placement == placement) {
                        if (!m_inRequestFailure) {
                            m_inRequestFailure = true;
                            m_placement.requestContent();
                            m_inRequestFailure = false;
                        }
                    }
                }

                @Override
                public void onContentReady(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "onContentReady: " + placement.getName());

                    // A ready event with no waiting show leaves the content cached for showContent
                    // and hasVideo.
                    if (m_placement == placement) {
                        if (m_autoShow) {
                            placement.showContent();
                        }

                        m_autoShow = false;
                    }
                }

                @Override
                public void onContentShow(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "onContentShow: " + placement.getName());
                }

                @Override
                public void onContentDismiss(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "onContentDismiss: " + placement.getName());

                    // After the user dismisses content, the next item is requested so the
                    // placement is ready again.
                    if (m_placement == placement) {
                        m_placement.requestContent();
                    }
                }

                @Override
                public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                    if (ms_debug)
                        Log.i(m_packageName, "onPurchaseRequest: " + placement.getName());
                }

                @Override
                public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                    if (ms_debug)
                        Log.i(m_packageName, "onRewardRequest: " + placement.getName());
                }
            });

            // Set after getPlacement; before this line the field is still null.
            m_autoShow = false;
        }

        /**
         * Kept out of the constructor so that the first request starts only after the subclass
         * constructor has attached its video listener.
         */
        public void finalizeInit() {
            m_placement.requestContent();
        }

        void showContent() {
            if (ms_debug)
                Log.i(m_packageName, "showContent: " + m_placement.getName());

            // Ready content is shown now. Otherwise the show is recorded in m_autoShow and carried
            // out by onContentReady.
            if (m_placement.isContentReady()) {
                if (ms_debug)
                    Log.i(m_packageName, "showContent: " + m_placement.getName() + " content ready");

                m_placement.showContent();
            } else {
                if (ms_debug)
                    Log.i(m_packageName, "showContent: " + m_placement.getName() + " request content");

                // Set before requestContent, so content that comes back synchronously inside that
                // call, or before it returns, is shown by that ready event.
                m_autoShow = true;

                m_placement.requestContent();
            }
        }
    }

    /**
     * Adds a video listener that reports the outcome to the activity: onVideoComplete passes true
     * and onVideoError passes false, each only for this delegate's placement.
     */
    class TapjoyVideoDelegate extends TapjoyOfferDelegate {
        TapjoyVideoDelegate(Context context, String name) {
            super(context, name);

            if (ms_debug)
                Log.i(m_packageName, "TapjoyVideoDelegate");

            m_placement.setVideoListener(new TJPlacementVideoListener() {
                @Override
                public void onVideoStart(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "TapjoyVideoDelegate:onVideoStart: " + placement.getName());
                }

                @Override
                public void onVideoError(TJPlacement placement, String message) {
                    if (ms_debug)
                        Log.i(m_packageName, "TapjoyVideoDelegate:onVideoError: " + placement.getName());

                    if (m_placement == placement) {
                        m_gameActivity.onTapjoyVideoCompleted(false);
                    }
                }

                @Override
                public void onVideoComplete(TJPlacement placement) {
                    if (ms_debug)
                        Log.i(m_packageName, "TapjoyVideoDelegate:onVideoComplete: " + placement.getName());

                    if (m_placement == placement) {
                        m_gameActivity.onTapjoyVideoCompleted(true);
                    }
                }
            });
        }

        public boolean hasVideo() {
            // False while a request is loading or after it failed, so the game can hide the video
            // offer until content is cached.
            return m_placement.isContentReady();
        }
    }

    /**
     * Runs connect off the UI thread; the later steps happen in SDK callbacks, not in
     * doInBackground itself.
     */
    private class Init extends AsyncTask<Void, Void, Void> {
        private final Context m_context;
        private final String m_accountId;

        Init(final Context context, final String accountId) {
            m_context = context;
            m_accountId = accountId;
        }

        protected Void doInBackground(Void... params) {
            if (ms_debug) {
                Log.i(m_packageName, "initialize tapjoyAppId" + " " + m_tapjoyAppId);
                Log.i(m_packageName, "initialize accountId" + " " + m_accountId);
            }

            // Options stay empty unless debugging is on.
            Hashtable<String, String> hashtable = new Hashtable<String, String>();

            if (ms_debug) {
                hashtable.put("TJC_OPTION_ENABLE_LOGGING", "true");
            }

            Tapjoy.connect(m_context, m_tapjoyAppId, hashtable, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    if (ms_debug)
                        Log.i(m_packageName, "Tapjoy.connect.onConnectSuccess");

                    // The user id is set only after connect succeeds, and the delegates are
                    // created only after the id is accepted.
                    Tapjoy.setUserID(m_accountId, new TJSetUserIDListener() {
                        @Override
                        public void onSetUserIDFailure(String error) {
                            if (ms_debug)
                                Log.i(m_packageName, "Tapjoy.setUserID.onSetUserIDFailure: " + error);

                            m_offerDelegate = null;
                            m_videoDelegate = null;
                        }

                        @Override
                        public void onSetUserIDSuccess() {
                            if (ms_debug)
                                Log.i(m_packageName, "Tapjoy.setUserID.onSetUserIDSuccess");

                            // The null checks keep existing delegates if setUserID succeeds again,
                            // for example after a second initialize, so placements are not
                            // duplicated.
                            if (m_offerDelegate == null) {
                                m_offerDelegate = new TapjoyOfferDelegate(m_context, "offer_wall");

                                m_offerDelegate.finalizeInit();
                            }

                            if (m_videoDelegate == null) {
                                m_videoDelegate = new TapjoyVideoDelegate(m_context, "free_item_movie");

                                m_videoDelegate.finalizeInit();
                            }
                        }
                    });
                }

                @Override
                public void onConnectFailure() {
                    if (ms_debug)
                        Log.i(m_packageName, "Tapjoy.connect.onConnectFailure");

                    // Clearing both delegates sends the public methods down their fallback paths
                    // until a later initialize succeeds.
                    m_offerDelegate = null;
                    m_videoDelegate = null;
                }
            });

            return null;
        }    // doInBackground
    }    // Init
}
