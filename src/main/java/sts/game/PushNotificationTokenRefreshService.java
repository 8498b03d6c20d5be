package sts.game;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts the class held in
 * PushNotificationRegistrationService.ms_pushNotificationRegistrationClass, which must be set
 * before a refresh arrives.
 */
public abstract class PushNotificationTokenRefreshService
    extends InstanceIDListenerService
{
    private static final boolean ms_debug = false;
    
    /*----- Non-Static Members -----*/
    
    @Override
    public void onTokenRefresh()
    {
        // Kick off the registration service so that a new token is fetched
        startService( new Intent( getApplicationContext(), PushNotificationRegistrationService.ms_pushNotificationRegistrationClass ) );
    }
}
