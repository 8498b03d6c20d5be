/*
 * Static helpers that build a notification builder or channel for a given channel id and set a
 * window's display-cutout mode, so callers reach these newer platform APIs through one class.
 */
package sts.game;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public final class ApiModelHelper
{
	public static Notification.Builder newNotificationBuilder(Context context, String channelId)
	{
		return new Notification.Builder(context, channelId);
	}

	public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance)
	{
		return new NotificationChannel(id, name, importance);
	}

	/**
	 * The field exists only from API level P, so callers check the SDK level first, as
	 * GameActivity.onCreate does before passing the short-edges mode.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode)
	{
		layoutParams.layoutInDisplayCutoutMode = mode;
	}
}
