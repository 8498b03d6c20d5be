/*
 * Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging): the members the
 * game calls. There is no messaging server here, so the registration token is made on this device,
 * once per process, and handed out through a real Task of play-services-tasks.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging
{
    private static final FirebaseMessaging ms_instance = new FirebaseMessaging();

    private final String m_token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance()
    {
        return ms_instance;
    }

    public Task<String> getToken()
    {
        return Tasks.forResult(m_token);
    }
}
