/*
 * Fetches a GCM registration token for GameActivity.ms_gcmSenderId on the IntentService worker
 * thread. It then broadcasts the token to the app's own package under
 * PushNotificationDeviceTokenReceiver.ms_updateAction, in a 'token' extra. If any step throws, it
 * logs a warning and sends no broadcast.
 */
package sts.game;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

public abstract class PushNotificationRegistrationService
    extends IntentService
{
    /**
     * Holds the concrete subclass to start; PushNotificationTokenRefreshService passes this class
     * object to startService when the token is refreshed.
     */
    public static Class<?> ms_pushNotificationRegistrationClass;
    
    /*----- Non-Static Members -----*/
    
    public PushNotificationRegistrationService()
    {
        super( "PushNotificationRegistrationService" );
    }
    
    @Override
    protected void onHandleIntent( Intent intent )
    {
        try
        {
            // The class-wide lock makes fetch-and-broadcast runs from separate instances happen
            // one at a time.
            synchronized ( PushNotificationRegistrationService.class )
            {
                final String token = InstanceID.getInstance( this ).getToken( GameActivity.ms_gcmSenderId,
                                                                              "GCM",
                                                                              null /* no options */ );
                Log.i( GameActivity.ms_packageName, "GCM Registration Token: " + token );
                
                final Intent updateIntent = new Intent();
                updateIntent.setAction( GameActivity.PushNotificationDeviceTokenReceiver.ms_updateAction );
                updateIntent.setPackage( GameActivity.ms_packageName );
                updateIntent.putExtra( "token", token );
                sendBroadcast( updateIntent );
            }
        }
        catch ( Exception e )
        {
            android.util.Log.w( GameActivity.ms_packageName, "Failed to complete token refresh: ", e );
        }
    }
}
