/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging): the callbacks the
 * game overrides. Whoever delivers a token or a message calls them on the started service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onNewToken(String token) {}

    public void onMessageReceived(RemoteMessage message) {}
}
