/*
 * An ArrayList of NotificationData that can look up an entry by its key pair and store or restore
 * the whole list in SharedPreferences. Each entry is written under four keys prefixed with its
 * index, e.g. "0:timestamp", and the number of entries is written under "count". load reads
 * indices 0 to count - 1 back in the same order, so the list round-trips with its order intact.
 */
package sts.game;

import android.content.SharedPreferences;

import java.util.ArrayList;

// NotificationList DerivedFrom ArrayList<NotificationData>
//-----------------------------------------------------------------------------------------------------------------

public class NotificationList extends ArrayList<NotificationData>
{
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------

    public NotificationData
    find(int notificationKeyCrc, int instanceKey)
    {
        // A linear scan that returns the first, oldest-added match or null; later duplicates are
        // reached only by removing that one and searching again.
        for (NotificationData notificationData : this)
        {
            if (notificationData.m_notificationKeyCrc == notificationKeyCrc &&
                notificationData.m_instanceKey == instanceKey)
            {
                return (notificationData);
            }
        }

        return (null);
    }

    public void
    save(SharedPreferences.Editor dataFileEditor)
    {
        // save adds keys but removes none, so callers clear the editor first; otherwise stale
        // higher indices would remain beside the new count.
        int count = 0;
        for (NotificationData notificationData : this)
        {
            String notificationKeyCrcKey = Integer.toString(count) + ":notificationKeyCrc";
            String instanceKeyKey = Integer.toString(count) + ":instanceKey";
            String longMessageKey = Integer.toString(count) + ":longMessage";
            String timestampKey = Integer.toString(count) + ":timestamp";

            dataFileEditor.putInt(notificationKeyCrcKey, notificationData.m_notificationKeyCrc);
            dataFileEditor.putInt(instanceKeyKey, notificationData.m_instanceKey);
            dataFileEditor.putString(longMessageKey, notificationData.m_messageText);
            dataFileEditor.putLong(timestampKey, notificationData.m_timestamp);

            ++count;
        }

        dataFileEditor.putInt("count", count);
    }

    public void
    load(SharedPreferences dataFile)
    {
        // Loading replaces the list rather than appending to it; with no stored count the list
        // ends up empty.
        this.clear();

        int count = dataFile.getInt("count", 0);

        for (int i = 0; i < count; ++i)
        {
            String notificationKeyCrcKey = Integer.toString(i) + ":notificationKeyCrc";
            String instanceKeyKey = Integer.toString(i) + ":instanceKey";
            String longMessageKey = Integer.toString(i) + ":longMessage";
            String timestampKey = Integer.toString(i) + ":timestamp";

            int notificationKeyCrc = dataFile.getInt(notificationKeyCrcKey, 0);
            // For a missing entry key the instance falls back to -1, the key CRC to 0 and the
            // timestamp to 0, and LocalNotificationManager.save treats that timestamp as past.
            int instanceKey = dataFile.getInt(instanceKeyKey, -1);
            String longMessage = dataFile.getString(longMessageKey, "");
            long timestamp = dataFile.getLong(timestampKey, 0);

            NotificationData notificationData =
                new NotificationData(notificationKeyCrc,
                                     instanceKey,
                                     longMessage,
                                     timestamp);

            this.add(notificationData);
        }
    }
}
