/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging): a message is
 * built from a Bundle of its data fields, and getData gives them back as a map.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
    private final Bundle m_bundle;

    public RemoteMessage(Bundle bundle)
    {
        m_bundle = bundle;
    }

    public Map<String, String> getData()
    {
        Map<String, String> data = new HashMap<>();
        for (String key : m_bundle.keySet())
        {
            data.put(key, m_bundle.getString(key));
        }
        return data;
    }
}
