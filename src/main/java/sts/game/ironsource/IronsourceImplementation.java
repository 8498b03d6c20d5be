/*
 * Starts the ironSource SDK for one account and forwards lifecycle calls to it. initialize hops to
 * the UI thread and then runs Init on the shared thread pool, which sets the user id and then
 * calls init with the app id. onPause and onResume pass the activity straight to the SDK, and
 * showOfferWall opens the offer wall directly.
 */
package sts.game.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

import sts.game.AsyncTask;
import sts.game.GameActivity;

public class IronsourceImplementation {
    private final GameActivity m_gameActivity;

    private final String m_packageName;
    private final String m_ironsourceAppId;

    private static final boolean ms_debug = false;

    public IronsourceImplementation(GameActivity gameActivity, String packageName, String ironsourceAppId) {
        m_gameActivity = gameActivity;
        m_packageName = packageName + ".ironsource";
        m_ironsourceAppId = ironsourceAppId;
    }

    public void initialize(String accountId) {
        // Init is created and started from the UI thread, but its SDK calls run on a pool thread.
        m_gameActivity.runOnUiThread(() -> new Init(accountId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void showOfferWall() {
        IronSource.showOfferwall();
    }

    private class Init extends AsyncTask<Void, Void, Void> {
        private final String m_accountId;

        Init(final String accountId) {
            m_accountId = accountId;
        }

        protected Void doInBackground(Void... params) {
            // The user id is set before init, so it is already in place when the SDK starts with
            // this app id.
            IronSource.setUserId(m_accountId);
            IronSource.init(m_gameActivity, m_ironsourceAppId);

            return null;
        }    // doInBackground
    }    // Init
}
