/*
 * Hosts a native game engine inside an Android activity: the activity builds a GL surface and a
 * hidden text-entry overlay, and forwards lifecycle, touch, key, focus and permission events to
 * static native methods in Jni. Renderer runs on the GL thread, sends the surface size and device
 * details to Jni.init on each surface change, and steps the engine each frame. Its public methods
 * are what native code calls back for dialogs, text input, URLs, notifications, battery, disk and
 * purchases. Work that touches views is posted to the UI thread with m_renderView.post, and many
 * results going back to native code are queued onto the GL thread with queueEvent. onCreate runs
 * install() before setting the renderer, because Jni.init reads the device, locale and path fields
 * that install fills.
 */
package sts.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import sts.game.iap.ProductList;
import sts.game.iap.googleplay.GoogleplayPurchaseService;

/**
 * Declared abstract with no abstract members shown, so the platform starts a concrete subclass;
 * getResource resolves layouts and ids through ms_packageName, so that field must name the package
 * whose R class holds them.
 */
public abstract class GameActivity extends Activity
{
	/**
	 * Lets an NPE from the framework's onPause or onResume surface under its own type; only the
	 * original exception's toString text is kept, not its stack trace or cause.
	 */
	static class ActivitySuperNullPointerException extends NullPointerException
	{
		ActivitySuperNullPointerException(NullPointerException e)
		{
			super(e.toString());
		}
	}

	/**
	 * Creates the GL context with an explicit client-version attribute of 2, asking for an OpenGL
	 * ES 2.0 context, and logs pending EGL errors around the call.
	 */
	private static class EglContextFactory implements GLSurfaceView.EGLContextFactory
	{
		EglContextFactory() {}

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			// Drains errors left by earlier EGL calls, so the check after creation reports only
			// what eglCreateContext raised.
			checkEglError("Before eglCreateContext", egl);
			final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
			// EGL attribute lists are key/value pairs ended by EGL_NONE: here the client-version
			// key followed by 2.
			int[] attribList = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);
			checkEglError("After eglCreateContext", egl);
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * The caller's thread varies: init, step and onGlSurfaceCreated run on the GL thread, onPause,
	 * onResume, onFocusChanged and the resolve, notification, token and auth results are queued
	 * onto it, while touch, key, dialog, text-input, audio and launch-type calls are made directly
	 * on the UI thread.
	 */
	public static class Jni
	{
		public static native void onCreate();
		/**
		 * Called from Renderer.onSurfaceChanged with the longer side as width; the Renderer itself
		 * is passed so native code can call its public methods.
		 */
		public static native void init(int w, int h, float dpi, Renderer renderer, String deviceId, String systemVersion, String deviceModel, String languageCode, String countryCode, String configFile, String configPath, String cachePath);
		public static native void step();
		public static native void completeTextInput(int sequence, String text);
		public static native void onPause();
		public static native void onResume();
		public static native void onFocusChanged(boolean hasFocus);
		public static native void onKeyDown(int keyCode);
		public static native void onKeyUp(int keyCode);
		public static native void touchMove(float x, float y, int pointerId);
		public static native void touchBegin(float x, float y, int pointerId);
		public static native void touchEnd(float x, float y, int pointerId, boolean lastPointer);
		public static native void touchCancel(float x, float y, int pointerId);
		public static native void setDefaultAudioParams(int sampleRate, int samplesPerBuffer);
		public static native void onGlSurfaceCreated();
		public static native void completeSystemConfirmMessage(boolean confirmed);
		public static native void completeSystemAlertMessage();
		public static native void completeAsyncResolve(String hostname, InetAddress[] addresses);
		public static native void completeNotificationEnable(boolean granted);
		public static native void onGoogleAuthLogin();
		public static native void onGoogleAuthSetToken(String token);
		public static native void onInAppPurchaseSkusReceived(ProductList productList);
		public static native void onInAppPurchaseSuccess(String productDesc, String skuDesc, String purchaseDesc, String purchaseUniqueId);
		public static native void onInAppPurchaseFailure(String skuId, byte[] purchaseToken);
		public static native void updateApplicationLaunchedByType(String type, long keyCrc, String message, String meta);
		public static native void updatePushNotificationDeviceToken(String token);
		public static native void onFacebookLogin(String uid);
	}

	/**
	 * One shared instance serves every confirm dialog: the positive button reports true, the
	 * negative false, and any other button value reports nothing.
	 */
	private static class ConfirmDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				Jni.completeSystemConfirmMessage(true);
			}
			else if (which == DialogInterface.BUTTON_NEGATIVE)
			{
				Jni.completeSystemConfirmMessage(false);
			}
		}
	}

	/**
	 * Reports completion for whichever button is clicked; the alert dialogs built here set only an
	 * OK button.
	 */
	private static class AlertDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Jni.completeSystemAlertMessage();
		}
	}

	/**
	 * Pair of engine key values for one Android key code, picked by whether Alt is held; the
	 * one-argument constructor uses the same value for both.
	 */
	private static class WindowKey
	{
		int m_altValue;
		int m_noAltValue;

		WindowKey(int simpleValue)
		{
			m_altValue = simpleValue;
			m_noAltValue = simpleValue;
		}

		WindowKey(int altValue, int noAltValue)
		{
			m_altValue = altValue;
			m_noAltValue = noAltValue;
		}
	}

	private static class RenderViewKeyListener implements View.OnKeyListener
	{
		HashMap<Integer, WindowKey> m_gameKeys = new HashMap<>();

		RenderViewKeyListener()
		{
			// Back sends 144 with Alt held and 0 without; every other entry sends one value either
			// way.
			m_gameKeys.put(KeyEvent.KEYCODE_BACK, new WindowKey(144, 0));
			m_gameKeys.put(KeyEvent.KEYCODE_MENU, new WindowKey(156));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_UP, new WindowKey(152));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_DOWN, new WindowKey(153));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_LEFT, new WindowKey(154));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_RIGHT, new WindowKey(155));
			m_gameKeys.put(KeyEvent.KEYCODE_ENTER, new WindowKey(27));
			m_gameKeys.put(KeyEvent.KEYCODE_SEARCH, new WindowKey(157));
			m_gameKeys.put(KeyEvent.KEYCODE_DPAD_CENTER, new WindowKey(147));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_Y, new WindowKey(145));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_X, new WindowKey(146));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_SELECT, new WindowKey(148));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_START, new WindowKey(149));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_L1, new WindowKey(150));
			m_gameKeys.put(KeyEvent.KEYCODE_BUTTON_R1, new WindowKey(151));
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Key codes absent from the map return false, so the platform handles them as usual.
			if (m_gameKeys.containsKey(keyCode))
			{
				WindowKey windowKey = m_gameKeys.get(keyCode);
				if (windowKey != null)
				{
					final int finalKeyValue = event.isAltPressed() ? windowKey.m_altValue : windowKey.m_noAltValue;
					int action = event.getAction();

					if (action == KeyEvent.ACTION_DOWN)
					{
						// Auto-repeat events from a held key are consumed but not forwarded, so
						// the engine sees one down and one up per press.
						if (event.getRepeatCount() == 0)
						{
							Jni.onKeyDown(finalKeyValue);
						}

						return true;
					}
					else if (action == KeyEvent.ACTION_UP)
					{
						if (event.getRepeatCount() == 0)
						{
							Jni.onKeyUp(finalKeyValue);
						}

						return true;
					}
				}
			}

			// Also reached for any action other than down or up, leaving such events to the
			// platform.
			return false;
		}
    }

	/**
	 * Turns pointer events into begin, move, end and cancel calls keyed by pointer id; it returns
	 * true for every event so the view keeps receiving the rest of the gesture.
	 */
	private static class TouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			int action = event.getActionMasked();

			switch (action)
			{
				case MotionEvent.ACTION_MOVE:
					// A move event can carry several pointers, so each one is reported with its
					// current position rather than only the action index.
					for (int i = 0; i < event.getPointerCount(); ++i)
					{
						Jni.touchMove(event.getX(i), event.getY(i), event.getPointerId(i));
					}

					break;

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					{
						// getActionIndex picks the pointer that changed; for the first finger down
						// it is index 0.
						int index = event.getActionIndex();
						Jni.touchBegin(event.getX(index), event.getY(index), event.getPointerId(index));
					}

					break;

				case MotionEvent.ACTION_UP:
					{
						int index = event.getActionIndex();
						// ACTION_UP means the last pointer lifted, hence lastPointer true;
						// ACTION_POINTER_UP below passes false because other pointers are still
						// down.
						Jni.touchEnd(event.getX(index), event.getY(index), event.getPointerId(index), true);
					}

					break;

				case MotionEvent.ACTION_POINTER_UP:
					{
						int index = event.getActionIndex();
						Jni.touchEnd(event.getX(index), event.getY(index), event.getPointerId(index), false);
					}

					break;

				case MotionEvent.ACTION_CANCEL:
					{
						int index = event.getActionIndex();
						// Only the pointer at the action index is reported as cancelled; other
						// pointers in the gesture get no call.
						Jni.touchCancel(event.getX(index), event.getY(index), event.getPointerId(index));
					}

					break;
			}

			return true;
		}
	}

	/**
	 * Inner, non-static class: it runs on the GL thread yet reads GameActivity fields directly,
	 * and native code reaches its public methods through the instance handed to Jni.init.
	 */
	@SuppressLint("Override")
	public class Renderer implements GLSurfaceView.Renderer
	{
		private final Activity m_activity;

		Renderer(Activity activity)
		{
			this.m_activity = activity;
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			// After onSurfaceCreated sets the flag, the next frame only clears to opaque black and
			// skips Jni.step; each later frame steps the engine.
			if (!m_surfaceCreated)
			{
				Jni.step();
			}
			else
			{
				m_surfaceCreated = false;

				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
			}
		}

		private int getDpiApi1()
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.densityDpi;
		}

		@TargetApi(Build.VERSION_CODES.R)
		private int getDpiApi30()
		{
			return getResources().getConfiguration().densityDpi;
		}

		/**
		 * Returns the display density in dots per inch, read from the resource configuration from
		 * API 30 and from display metrics before that.
		 */
		private int getDpi()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				return getDpiApi30();
			}
			else
			{
				return getDpiApi1();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h)
		{
			// Width and height are ordered so the longer side is the width: a 1080x2400 portrait
			// surface reaches init as 2400x1080.
			int corrected_w = Math.max(w, h);
			int corrected_h = Math.min(w, h);
			Log.d(ms_packageName, String.format("onSurfaceChanged, w=%d h=%d, corrected w=%d h=%d", w, h, corrected_w, corrected_h));
			// GLSurfaceView calls this after creation and again on each size change, so init can
			// reach the engine more than once in a session.
			Jni.init(corrected_w, corrected_h, getDpi(), this, m_deviceId, m_systemVersion, m_deviceModel, m_languageCode, m_countryCode, m_configFile, m_configPath, m_cachePath);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Consumed by the next onDrawFrame.
			m_surfaceCreated = true;

			// Six slots receive the red, green, blue, alpha, depth and stencil bit counts, used
			// only for the log line below.
			int[] vals = new int[6];
			gl.glGetIntegerv(GL10.GL_RED_BITS, vals, 0);
			gl.glGetIntegerv(GL10.GL_GREEN_BITS, vals, 1);
			gl.glGetIntegerv(GL10.GL_BLUE_BITS, vals, 2);
			gl.glGetIntegerv(GL10.GL_ALPHA_BITS, vals, 3);
			gl.glGetIntegerv(GL10.GL_DEPTH_BITS, vals, 4);
			gl.glGetIntegerv(GL10.GL_STENCIL_BITS, vals, 5);

			Log.d(ms_packageName, String.format("gl: renderer:%s vendor:%s r:%d g:%d b:%d a:%d d:%d s:%d",
				gl.glGetString(GL10.GL_RENDERER),
				gl.glGetString(GL10.GL_VENDOR),
				vals[0], vals[1], vals[2], vals[3], vals[4], vals[5]));

			Jni.onGlSurfaceCreated();
		}

		public void exit()
		{
			// finish is called from the UI thread, so exit posts it rather than calling it from
			// the GL thread.
			m_renderView.post(this::exitActivity);
		}

		private void exitActivity()
		{
			((Activity)m_renderView.getContext()).finish();
		}

		public void requestNotificationToken()
		{
			// The token task is created and started from the UI thread, then does its work on the
			// thread pool.
			m_activity.runOnUiThread(() -> {
				PushTokenRequestTask task = new PushTokenRequestTask((GameActivity)m_activity);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			});
		}

		public void scheduleLocalNotification(long triggerInSeconds, long validitySeconds, String message, long keyCrc)
		{
			if (m_localNotificationManager != null)
			{
				// keyCrc is narrowed to int for the notification key, and the fire time is
				// absolute epoch seconds: triggerInSeconds 3600 at 1,700,000,000 s gives
				// 1,700,003,600.
				m_localNotificationManager.scheduleLocalNotification(getApplicationContext(), (int)keyCrc, -1, message, System.currentTimeMillis() / 1000L + triggerInSeconds);
			}
		}

		/**
		 * These notification getters return false, and the setters do nothing, while
		 * m_localNotificationManager is null, which is the case from onStop until the next
		 * onStart.
		 */
		public boolean getNotificationsPreferenceExists()
		{
			return m_localNotificationManager != null && m_localNotificationManager.getNotificationsPreferenceExists();
		}

		public void setNotificationsPreferenceExists(boolean flag)
		{
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setNotificationsPreferenceExists(flag);
			}
		}

		public boolean getLocalNotificationsEnabled()
		{
			return m_localNotificationManager != null && m_localNotificationManager.getLocalNotificationsEnabled();
		}

		public void setLocalNotificationsEnabled(boolean flag)
		{
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setLocalNotificationsEnabled(flag);
			}
		}

		public boolean getPushNotificationsEnabled()
		{
			return m_localNotificationManager != null && m_localNotificationManager.getPushNotificationsEnabled();
		}

		public void setPushNotificationsEnabled(boolean flag)
		{
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setPushNotificationsEnabled(flag);
			}
		}

		public boolean getNotificationSoundEnabled()
		{
			return m_localNotificationManager != null && m_localNotificationManager.getNotificationSoundEnabled();
		}

		public void setNotificationSoundEnabled(boolean flag)
		{
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setNotificationSoundEnabled(flag);
			}
		}

		public boolean getNotificationVibrateEnabled()
		{
			return m_localNotificationManager != null && m_localNotificationManager.getNotificationVibrateEnabled();
		}

		public void setNotificationVibrateEnabled(boolean flag)
		{
			if (m_localNotificationManager != null)
			{
				m_localNotificationManager.setNotificationVibrateEnabled(flag);
			}
		}

		public void beginTextInput(int type, String initialText, String hint, int maxLength, boolean selectAll, int sequence)
		{
			// Whatever thread this ends up running on does not have a looper, so we
			// must do all text field setup on the UI thread.
			m_renderView.post(() ->
			{
				// Stored so handleTextInputEnter and cancelTextInput tag their result with the
				// request it answers.
				m_textInputSequence = sequence;

				// The field is emptied before the new length filter and input type are applied, so
				// no text from the previous request remains.
				m_textInputView.setText("");
				m_textInputView.setSelection(0, 0);
				final InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
				m_textInputView.setFilters(filters);

				int extraTypes = 0;

				// Suggestions are turned off unless the SUGGEST bit is set; the type bits are then
				// checked in the order email, number, password, so a type of 1|2 becomes an email
				// field without masking, and with none set the field capitalises sentences.
				if ((type & TEXT_INPUT_SUGGEST) == 0)
				{
					extraTypes |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				}

				if ((type & TEXT_INPUT_EMAIL) != 0)
				{
					m_textInputView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT | extraTypes);
				}
				else if ((type & TEXT_INPUT_NUMBER) != 0)
				{
					m_textInputView.setInputType(InputType.TYPE_CLASS_NUMBER | extraTypes);
				}
				else if ((type & TEXT_INPUT_PASSWORD) != 0)
				{
					m_textInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT | extraTypes);
				}
				else
				{
					m_textInputView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT | extraTypes);
				}

				// Read by handleTextInputEnter to decide whether submitting clears the field or
				// closes it.
				m_textInputKeepOnEnter = ((type & TEXT_INPUT_KEEP_ON_ENTER) != 0);

				m_textInputView.setText(initialText);
				m_textInputView.setHint(hint);
				m_textInputView.setSelection(initialText.length(), initialText.length());
				m_textInputLayout.setVisibility(View.VISIBLE);
				m_textInputView.requestFocus();
				m_renderView.requestLayout();

				// Selection is set again after the layout request; selectAll chooses the whole
				// text, otherwise the caret goes to the end.
				if (selectAll)
				{
					m_textInputView.setSelection(0, initialText.length());
				}
				else
				{
					m_textInputView.setSelection(initialText.length(), initialText.length());
				}

				// The soft keyboard is shown through the insets controller bound to the text view.
				final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), m_textInputView);
				windowInsetsController.show(WindowInsetsCompat.Type.ime());
			});
		}

		public void cancelTextInput()
		{
			// Delegates to the activity's private cancelTextInput on the UI thread, which hides
			// the overlay and reports an empty result.
			m_renderView.post(() -> ((GameActivity)m_renderView.getContext()).cancelTextInput());
		}

		public void systemAlertMessage(String title, String message)
		{
			m_renderView.post(() ->
			{
				// Built on the UI thread; the OK button reports through the activity's shared
				// alert listener.
				AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
				builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton("OK", ((GameActivity)m_activity).m_alertDialogListener);
				AlertDialog alert = builder.create();
				alert.show();
			});
		}

		public void systemConfirmMessage(String title, String message, String yesAnswer, String noAnswer)
		{
			m_renderView.post(() ->
			{
				// Both answers go through the one confirm listener, which tells them apart by
				// button.
				AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
				builder.setTitle(title)
					.setMessage(message)
					.setPositiveButton(yesAnswer, ((GameActivity)m_activity).m_confirmDialogListener)
					.setNegativeButton(noAnswer, ((GameActivity)m_activity).m_confirmDialogListener);
				AlertDialog alert = builder.create();
				alert.show();
			});
		}

		private boolean canHandleUrlApi1(String url)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			final PackageManager pm = getPackageManager();
			return !pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
		}

		@TargetApi(Build.VERSION_CODES.TIRAMISU)
		private boolean canHandleUrlApi33(String url)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			final PackageManager pm = getPackageManager();
			return !pm.queryIntentActivities(i, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY)).isEmpty();
		}

		/**
		 * True when at least one activity resolves a view intent for the URL; the API 33 path
		 * passes the flag wrapped in ResolveInfoFlags.
		 */
		public boolean canHandleUrl(String url)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				return canHandleUrlApi33(url);
			}
			else
			{
				return canHandleUrlApi1(url);
			}
		}

		public void handleUrl(String url)
		{
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			try
			{
				// A URL with no handling activity is dropped silently; canHandleUrl lets callers
				// check first.
				startActivity(i);
			}
			catch (ActivityNotFoundException ignored) {}
		}

		private Spanned fromHtmlApi1(String html)
		{
			return Html.fromHtml(html);
		}

		@TargetApi(Build.VERSION_CODES.N)
		private Spanned fromHtmlApi24(String html)
		{
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		}

		/**
		 * Parses HTML into styled text, with legacy mode selected explicitly from API 24.
		 */
		private Spanned fromHtml(String html)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				return fromHtmlApi24(html);
			}
			else
			{
				return fromHtmlApi1(html);
			}
		}

		public void handleEmail(String recipient, String subject, String body)
		{
			try
			{
				final Intent i = new Intent(Intent.ACTION_SEND);
				// The body is turned from HTML into styled text for EXTRA_TEXT, and a chooser lets
				// the user pick the sending app; if none can be started nothing happens.
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT, fromHtml(body));
				startActivity(Intent.createChooser(i, "Email:"));
			}
			catch (ActivityNotFoundException ignored) {}
		}

		/**
		 * Returns null when the asset is missing or cannot be opened as a file descriptor, so
		 * native code must handle null and hand a non-null descriptor back to closeAssetFd.
		 */
		public AssetFileDescriptor getAssetFd(String assetName)
		{
			try
			{
				return getAssets().openFd(assetName);
			}
			catch (IOException e)
			{
				return null;
			}
		}

		public void closeAssetFd(AssetFileDescriptor assetFd)
		{
			if (assetFd != null)
			{
				try
				{
					assetFd.close();
				} catch (IOException ignored) {}
			}
		}

		public void disableIdle()
		{
			// Keep-screen-on is a view property, so it is changed on the UI thread; enableIdle
			// below reverses it.
			m_renderView.post(() -> m_renderView.setKeepScreenOn(true));
		}

		public void enableIdle()
		{
			m_renderView.post(() -> m_renderView.setKeepScreenOn(false));
		}

		public float getBatteryLevel()
		{
			// Last value written by the battery receiver on the UI thread: a level/scale fraction,
			// 1.0 until the first broadcast.
			return m_batteryLevel;
		}

		public boolean isPluggedIn()
		{
			return m_pluggedIn;
		}

		public long getFreeDisk()
		{
			// Free bytes under m_cachePath, with a fixed fallback when the query fails.
			return ((GameActivity)m_activity).getAvailableCacheBytes();
		}

		public String getHardwareDeviceId()
		{
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// Returns an empty string, not null, when ANDROID_ID is unavailable.
			return androidId != null ? androidId : "";
		}

		public void beginAsyncResolve(String hostname)
		{
			// Lookup runs on the thread pool; Resolver hands the addresses back to native code on
			// the GL thread.
			m_renderView.post(() -> {
				GameActivity.Resolver resolver = new GameActivity.Resolver(hostname, m_renderView);
				resolver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			});
		}

		public void requestNotificationEnable()
		{
			// The weak reference lets the posted task skip its work if the activity is gone before
			// the post runs.
			WeakReference<GameActivity> reference = new WeakReference<>((GameActivity)m_activity);

			m_renderView.post(() ->
			{
				GameActivity activity = reference.get();
				if (activity != null)
				{
					String permission = Manifest.permission.POST_NOTIFICATIONS;

					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
					{
						// The answer arrives in onRequestPermissionsResult under
						// PERMISSION_RESULT_POST_NOTIFICATIONS; a permission already granted
						// completes at once with true.
						ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_RESULT_POST_NOTIFICATIONS);
					}
					else
					{
						activity.m_renderView.queueEvent(() -> Jni.completeNotificationEnable(true));
					}
				}
			});
		}

		public void googleAuthLogin()
		{
			m_renderView.post(() ->
			{
				// Token response type: the redirect returns the access token in the URI fragment,
				// which handleGoogleAuthIntent parses.
				String url = "https://accounts.google.com/o/oauth2/auth?" +
					"scope=https://www.googleapis.com/auth/userinfo.email+https://www.googleapis.com/auth/userinfo.profile" +
					"&response_type=token" +
					"&redirect_uri=" + ms_googleAuthRedirectUri +
					"&client_id=" + ms_googleAuthClientId;

				// The consent prompt is forced only when the stored gauth flag is false.
				if (!googleAuthIsLoggedIn())
				{
					url += "&approval_prompt=force";
				}

				final Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));

				try
				{
					// The result comes back as an intent to ms_googleAuthRedirectUri, handled in
					// onNewIntent and onResume.
					startActivity(i);
				}
				catch (ActivityNotFoundException ignored) {}
			});
		}

		public boolean googleAuthIsLoggedIn()
		{
			// gauth is set when handleGoogleAuthIntent receives an access_token and cleared by
			// googleAuthClearCredentials.
			return getPreferences(MODE_PRIVATE).getBoolean("gauth", false);
		}

		public void googleAuthClearCredentials()
		{
			getPreferences(MODE_PRIVATE).edit().putBoolean("gauth", false).apply();
		}

		public void iapRetrieveProductPrices(Set<String> skuList)
		{
			// Purchase calls act only when Client.cfg names googleplay as the source; for any
			// other source they do nothing.
			if (m_sourceName.equals("googleplay"))
			{
				GoogleplayPurchaseService.retrieveProductPrices(skuList);
			}
		}

		public void iapInitiatePurchase(String skuId, String developerPayload)
		{
			if (m_sourceName.equals("googleplay"))
			{
				// The service takes the payload first and the SKU second, the reverse of this
				// method's parameters.
				GoogleplayPurchaseService.initiatePurchase(developerPayload, skuId);
			}
		}

		public void iapCompletePurchase(String purchaseToken)
		{
			if (m_sourceName.equals("googleplay"))
			{
				GoogleplayPurchaseService.completePurchase(purchaseToken);
			}
		}
	}

	/**
	 * Looks up every address for a hostname off the UI thread; an unknown host yields an empty
	 * array, so native code still gets a completion.
	 */
	private static class Resolver extends AsyncTask<Void, Void, InetAddress[]>
	{
		private final String m_hostname;
		private final WeakReference<GLSurfaceView> m_renderView;

		Resolver(String rawHostname, GLSurfaceView renderView)
		{
			m_hostname = rawHostname;
			m_renderView = new WeakReference<>(renderView);
		}

		@Override
		protected InetAddress[] doInBackground(Void... params)
		{
			InetAddress[] addrs;

			try
			{
				addrs = InetAddress.getAllByName(m_hostname);
			}
			catch (UnknownHostException e)
			{
				addrs = new InetAddress[0];
			}

			return addrs;
		}

		/**
		 * Runs on the UI thread; if the render view is gone the result is dropped and native code
		 * receives no completion for that hostname.
		 */
		protected void onPostExecute(InetAddress[] addrs)
		{
			GLSurfaceView renderView = m_renderView.get();

			if (renderView != null)
			{
				renderView.queueEvent(() -> Jni.completeAsyncResolve(m_hostname, addrs));
			}
		}
	}

	/**
	 * The background thread only starts the token request; the completion listener runs later,
	 * hops to the UI thread, rechecks the weak reference there and queues a non-empty token to
	 * native code on the GL thread.
	 */
	private static class PushTokenRequestTask extends AsyncTask<Void, Void, Void>
	{
		private final WeakReference<GameActivity> m_activity;

		PushTokenRequestTask(GameActivity activity)
		{
			m_activity = new WeakReference<>(activity);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
				tokenTask.addOnCompleteListener((task) ->
				{
					if (task.isSuccessful())
					{
						String token = tokenTask.getResult();
						if (token != null && !token.isEmpty())
						{
							GameActivity activity = m_activity.get();
							if (activity != null)
							{
								activity.runOnUiThread(() ->
								{
									GameActivity activity2 = m_activity.get();
									if (activity2 != null)
									{
										activity2.getRenderView().queueEvent(() -> Jni.updatePushNotificationDeviceToken(token));
									}
								});
							}
						}
					}
				});
			}
			catch (IllegalStateException ignored) {}

			return null;
		}
	}

	/**
	 * Forwards a token delivered by an in-app broadcast under the "token" extra; onCreate builds
	 * its filter from ms_updateAction, so that field needs its value by then.
	 */
	public static class PushNotificationDeviceTokenReceiver extends BroadcastReceiver
	{
		public static String ms_updateAction;
		public static final String ms_tokenKey = "token";

		private final WeakReference<GameActivity> m_activity;

		PushNotificationDeviceTokenReceiver(GameActivity activity)
		{
			m_activity = new WeakReference<>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			GameActivity activity = m_activity.get();
			if (activity != null)
			{
				final String token = intent.getStringExtra(ms_tokenKey);
				// The extra is passed as read, so a broadcast without it sends null.
				activity.getRenderView().queueEvent(() -> Jni.updatePushNotificationDeviceToken(token));
			}
		}
	}

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_RESULT_POST_NOTIFICATIONS = 42424242;

	// Flags passed to beginTextInput
	private static final int TEXT_INPUT_PASSWORD = 1;
	/**
	 * Distinct bits, so the native side can combine them; beginTextInput decides precedence when
	 * several are set.
	 */
	private static final int TEXT_INPUT_EMAIL = 2;
	private static final int TEXT_INPUT_NUMBER = 4;
	private static final int TEXT_INPUT_SUGGEST = 8;
	private static final int TEXT_INPUT_KEEP_ON_ENTER = 0x10;

	/**
	 * Used as the log tag, the package for reflective R lookups and package-info queries, and the
	 * target package of the clear broadcast.
	 */
	public static String ms_packageName = "sts.game";

	public static String ms_applicationName = "unset";

	public static String ms_googleAuthClientId = "unset";

	public static String ms_googleAuthRedirectUri = "unset";

	/**
	 * True from onStart or onResume until onPause or onStop; static so code outside the activity
	 * can read it.
	 */
	public static boolean ms_applicationInForeground = false;

	/**
	 * Replaced in onCreate by the source value from Client.cfg; googleplay turns on the purchase
	 * service.
	 */
	private String m_sourceName = "unknown";
	/**
	 * Passed to Jni.init and measured by getAvailableCacheBytes.
	 */
	private String m_cachePath;
	private LinearLayout m_textInputLayout;
	private EditText m_textInputView;
	private GLSurfaceView m_renderView;
	private LocalNotificationManager m_localNotificationManager;

	private float m_batteryLevel;
	private boolean m_pluggedIn;
	private BroadcastReceiver m_batteryLevelReceiver;
	private PushNotificationDeviceTokenReceiver m_pushNotificationDeviceTokenReceiver;

	/**
	 * Written by onSurfaceCreated and read by onDrawFrame, both on the GL thread.
	 */
	private boolean m_surfaceCreated = false;
	private boolean m_textInputKeepOnEnter = false;
	private int m_textInputSequence;

	private String m_languageCode;
	private String m_countryCode;
	private String m_systemVersion;
	private String m_deviceModel;
	private String m_deviceId;
	private String m_configFile;
	private String m_configPath;

	/**
	 * Callbacks on it are removed in onPause and onDestroy, so none run after the activity pauses.
	 */
	private final Handler m_hideSystemUiHandler = new Handler(Looper.getMainLooper());

	private ConfirmDialogListener m_confirmDialogListener;
	private AlertDialogListener m_alertDialogListener;

	/**
	 * Reads generated R constants by reflection: ("id", "render") reads the render field of
	 * ms_packageName + ".R$id". Any failure logs a warning and returns 0, which the caller then
	 * passes on.
	 */
	public static int getResource(String prefix, String key)
	{
		int ret = 0;

		try
		{
			Object obj = Class.forName(ms_packageName + ".R$" + prefix).getField(key).get(null);

			if (obj != null)
			{
				ret = (int)obj;
			}
		}
		catch (Exception e)
		{
			Log.w(ms_packageName, "did not find resource: " + prefix + "." + key);
		}

		return ret;
	}

	/**
	 * Every exception from launching is swallowed, so a launch that fails leaves no trace.
	 */
	@SuppressWarnings("SameParameterValue")
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		try
		{
			super.startActivityForResult(intent, requestCode);
		}
		catch (Exception ignored) {}
	}

	private void setupFullscreenMode()
	{
		Window window = getWindow();

		if (window != null)
		{
		    // The window draws edge to edge; the insets listener in onCreate then sets the text
		    // overlay's margins.
		    WindowCompat.setDecorFitsSystemWindows(window, false);

			WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
			windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
			// Bars are hidden and a swipe shows them for a moment; onResume and hideTextField call
			// this again to reapply it.
			windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		}
	}

	/**
	 * The text is captured before the field changes. In keep-on-enter mode a non-empty entry
	 * clears the field for the next one, while an empty entry or normal mode closes the overlay;
	 * either way the text goes to native code with the current sequence.
	 */
	private void handleTextInputEnter()
	{
		final String inputString = m_textInputView.getText().toString();

		if (!m_textInputKeepOnEnter || inputString.isEmpty())
		{
			hideTextField();
		}
		else
		{
			m_textInputView.setText("");
			m_textInputView.setSelection(0, 0);
		}

		Jni.completeTextInput(m_textInputSequence, inputString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Native onCreate runs before any other Jni call, including setDefaultAudioParams below.
		Jni.onCreate();

		final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

		if (audioManager != null)
		{
			// Defaults of 44100 Hz and 256 frames stay when a property is missing or not a number.
			int sampleRate = 44100;
			int framesPerBuffer = 256;

			try
			{
				String tmp = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
				if (tmp != null)
				{
					sampleRate = Integer.parseInt(tmp);
				}
			}
			catch (Throwable ignored) {}

			try
			{
				String tmp = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

				if (tmp != null)
				{
					framesPerBuffer = Integer.parseInt(tmp);
				}
			}
			catch (Throwable ignored) {}

			Jni.setDefaultAudioParams(sampleRate, framesPerBuffer);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			ApiModelHelper.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		}

		setContentView(getResource("layout", "main"));

		setupFullscreenMode();

		// install fills the config, locale, device and path fields; parseSource below and the
		// renderer's first onSurfaceChanged read them.
		install();

		m_renderView = findViewById(getResource("id", "render"));
		m_textInputView = findViewById(getResource("id", "text_input"));
		m_textInputLayout = findViewById(getResource("id", "text_input_layout"));

		// The EGL context is kept across pause, and the custom factory creates the ES 2 context;
		// the boolean config chooser asks for a depth buffer.
		m_renderView.setPreserveEGLContextOnPause(true);
		m_renderView.setEGLContextClientVersion(2);
		m_renderView.setEGLContextFactory(new EglContextFactory());
		m_renderView.setEGLConfigChooser(true);
		m_renderView.getHolder().setFormat(PixelFormat.RGB_565);
		m_sourceName = parseSource(m_configFile);
		Log.i(ms_packageName, "source=" + m_sourceName);
		m_renderView.setRenderer(new Renderer(this));
		m_renderView.setOnTouchListener(new TouchListener());
		m_renderView.setFocusable(true);
		m_renderView.setFocusableInTouchMode(true);
		m_renderView.setOnKeyListener(new RenderViewKeyListener());
		m_renderView.requestFocus();

		// One device model gets a Go key on the keyboard instead of Done.
		if (m_deviceModel.equals("Kindle Fire"))
		{
			m_textInputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO);
		}
		else
		{
			m_textInputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		}

		m_textInputView.setFocusable(true);
		m_textInputView.setFocusableInTouchMode(true);
		// The window neither resizes nor pans when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		if (getSystemService(WINDOW_SERVICE) != null)
		{
			ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
				(view, insets) ->
				{
					// Margins follow navigation-bar and cutout insets even while the bars are
					// hidden, so the overlay stays clear of them; layout params are reset only
					// when a margin changed.
					Insets systemBars = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)m_textInputLayout.getLayoutParams();

					if (systemBars.left != layoutParams.leftMargin ||
						systemBars.top != layoutParams.topMargin ||
						systemBars.right != layoutParams.rightMargin ||
						systemBars.bottom != layoutParams.bottomMargin)
					{
						layoutParams.setMargins(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
						m_textInputLayout.setLayoutParams(layoutParams);
					}

					// Insets are returned unconsumed, so child views still receive them.
					return insets;
				}
			);
		}

		m_alertDialogListener = new AlertDialogListener();
		m_confirmDialogListener = new ConfirmDialogListener();

		findViewById(getResource("id", "text_input_enter")).
			setOnClickListener((view) -> handleTextInputEnter()
		);

		// Any editor action, Done, Go or another, submits the text.
		m_textInputView.setOnEditorActionListener((view, actionId, event) ->
		{
			handleTextInputEnter();
			return true;
		});

		// Back on the field cancels input on key up; both down and up are consumed, so the
		// activity does not also act on Back.
		m_textInputView.setOnKeyListener((view, keyCode, event) ->
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					cancelTextInput();
				}

				return true;
			}
			else
			{
				return false;
			}
		});

		m_textInputView.addTextChangedListener(new TextWatcher()
		{
			private final ForegroundColorSpan m_span = new ForegroundColorSpan(Color.WHITE);

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Keep a white span anchored at the start of the text.
				s = m_textInputView.getText();
				s.setSpan(m_span, 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		// The overlay starts hidden until beginTextInput shows it.
		m_textInputLayout.setVisibility(View.GONE);
		m_textInputKeepOnEnter = false;

		if (m_sourceName.equals("googleplay"))
		{
			GoogleplayPurchaseService.onCreate(this);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Defaults until the first battery broadcast: unplugged and full.
		m_pluggedIn = false;
		m_batteryLevel = 1.0f;
		m_batteryLevelReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				m_pluggedIn = (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);

				// level is a float, so the division is fractional: 45 of 100 gives 0.45, and
				// missing extras default to 100/100 = 1.0.
				float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				m_batteryLevel = level / scale;
			}
		};

		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right away.
		registerReceiver(m_batteryLevelReceiver, batteryLevelFilter);

		m_pushNotificationDeviceTokenReceiver = new PushNotificationDeviceTokenReceiver(this);
		IntentFilter pushNotificationFilter = new IntentFilter(PushNotificationDeviceTokenReceiver.ms_updateAction);
		// Not exported, so only broadcasts from within the app reach it.
		ContextCompat.registerReceiver(this, m_pushNotificationDeviceTokenReceiver, pushNotificationFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Report the launch type if we were opened from a notification.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("notification_launch_type"))
		{
			String launchType = bundle.getString("notification_launch_type");
			long keyCrc = 0;
			if (bundle.containsKey("notification_key_crc"))
			{
				// The key crc is stored as an int and widened to long; absent extras leave 0 and
				// null.
				keyCrc = bundle.getInt("notification_key_crc");
			}
			String alarmMessage = null;
			if (bundle.containsKey("alarm_message"))
			{
				alarmMessage = bundle.getString("alarm_message");
			}
			String meta = null;
			if (bundle.containsKey("notification_meta"))
			{
				meta = bundle.getString("notification_meta");
			}
			Jni.updateApplicationLaunchedByType(launchType, keyCrc, alarmMessage, meta);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		switch (requestCode)
		{
			case PERMISSION_RESULT_POST_NOTIFICATIONS:
				// An empty results array counts as not granted; the result is reported on the GL
				// thread.
				boolean granted = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
				m_renderView.queueEvent(() -> Jni.completeNotificationEnable(granted));
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		m_hideSystemUiHandler.removeCallbacksAndMessages(null);

		// Both receivers registered in onCreate are unregistered here.
		unregisterReceiver(m_batteryLevelReceiver);
		unregisterReceiver(m_pushNotificationDeviceTokenReceiver);
		GoogleplayPurchaseService.onDestroy();

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ms_applicationInForeground = true;

		// The manager lives only from onStart to onStop; it is rebuilt if needed and reloaded from
		// saved settings on each start.
		if (m_localNotificationManager == null)
		{
			m_localNotificationManager = new LocalNotificationManager();
		}
		m_localNotificationManager.load(getApplicationContext());

		// Sends the clear action to the app's notification receiver class each time the activity
		// starts.
		Intent intent = new Intent(this, NotificationReceiver.ms_notificationReceiverClass);
		intent.setPackage(ms_packageName);
		intent.setAction(NotificationReceiver.ms_clearAction);
		sendBroadcast(intent);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		ms_applicationInForeground = false;

		// Settings are saved and the manager dropped; Renderer's notification methods treat null
		// as off until the next onStart.
		m_localNotificationManager.save(getApplicationContext());
		m_localNotificationManager = null;
	}

	@Override
	protected void onPause()
	{
		m_hideSystemUiHandler.removeCallbacksAndMessages(null);

		// The field is emptied and any open text entry is cancelled with an empty result before
		// pausing.
		m_textInputView.setText("");
		ms_applicationInForeground = false;

		cancelTextInput();

		// An NPE from the framework's onPause is rethrown as ActivitySuperNullPointerException.
		try
		{
			super.onPause();
		}
		catch (NullPointerException e)
		{
			throw new ActivitySuperNullPointerException(e);
		}

		m_renderView.onPause();
		// Native onPause runs on the GL thread, after the GL view has been told to pause.
		m_renderView.queueEvent(Jni::onPause);
	}

	@Override
	protected void onResume()
	{
		m_textInputView.setText("");
		ms_applicationInForeground = true;

		try
		{
			super.onResume();
		}
		catch (NullPointerException e)
		{
			throw new ActivitySuperNullPointerException(e);
		}

		if (m_localNotificationManager != null)
		{
			// Pending local notifications are cancelled on resume; onStart has already created the
			// manager.
			m_localNotificationManager.cancelLocalNotifications(getApplicationContext());
		}

		m_renderView.onResume();

		if (m_sourceName.equals("googleplay"))
		{
			GoogleplayPurchaseService.onResume();
		}

		setupFullscreenMode();

		m_renderView.queueEvent(Jni::onResume);

		Intent intent = getIntent();
		if (intent != null)
		{
			// Checks the current intent for an OAuth redirect; the data is cleared after a token
			// is taken, so later resumes do not resend it.
			handleGoogleAuthIntent(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Focus changes reach native code on the GL thread.
		m_renderView.queueEvent(() ->
		{
			Jni.onFocusChanged(hasFocus);
		});

		super.onWindowFocusChanged(hasFocus);
	}

	public GLSurfaceView getRenderView()
	{
		return m_renderView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static Locale getDefaultLocaleApi1(Configuration config)
	{
		return config.locale;
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static Locale getDefaultLocaleApi24(Configuration config)
	{
		return config.getLocales().get(0);
	}

	/**
	 * Primary locale of the configuration, read from the locale list from API 24.
	 */
	private static Locale getDefaultLocale(Configuration config)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return getDefaultLocaleApi24(config);
		}
		else
		{
			return getDefaultLocaleApi1(config);
		}
	}

	private boolean isOnExternalStorageApi8()
	{
		boolean ret = false;

		try
		{
			PackageInfo pi = getPackageManager().getPackageInfo(ms_packageName, 0);
			if (pi != null)
			{
				ApplicationInfo ai = pi.applicationInfo;
				if (ai != null)
				{
					if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
					{
						ret = true;
					}
				}
			}
		}
		catch (Exception ignored) {}

		return ret;
	}

	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	private boolean isOnExternalStorageApi33()
	{
		boolean ret = false;

		try
		{
			PackageInfo pi = getPackageManager().getPackageInfo(ms_packageName, PackageManager.PackageInfoFlags.of(0));
			if (pi != null)
			{
				ApplicationInfo ai = pi.applicationInfo;
				if (ai != null)
				{
					if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
					{
						ret = true;
					}
				}
			}
		}
		catch (Exception ignored) {}

		return ret;
	}

	/**
	 * True when the installed app's flags include FLAG_EXTERNAL_STORAGE; any lookup failure yields
	 * false on both paths.
	 */
	private boolean isOnExternalStorage()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			return isOnExternalStorageApi33();
		}
		else
		{
			return isOnExternalStorageApi8();
		}
	}

	private void install()
	{
		m_configFile = loadClientConfig();

		Locale defaultLocale = GameActivity.getDefaultLocale(getResources().getConfiguration());
		m_languageCode = defaultLocale.getLanguage();
		m_countryCode = defaultLocale.getCountry();

		m_systemVersion = android.os.Build.VERSION.RELEASE;
		m_deviceModel = android.os.Build.MODEL;
		m_deviceId = getOrGenerateDeviceId();

		m_configPath = getFilesDir().getAbsolutePath();
		// The cache path starts as the internal files dir and moves to the external files dir only
		// when the app is on external storage and that dir is available.
		m_cachePath = m_configPath;

		if (isOnExternalStorage())
		{
			File externalPath = getExternalFilesDir(null);
			if (externalPath != null)
			{
				m_cachePath = externalPath.getAbsolutePath();
			}
		}
	}

	/**
	 * The id is made once and stored under deviceId in this activity's preferences; later launches
	 * reuse it.
	 */
	private String getOrGenerateDeviceId()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String deviceId = prefs.getString("deviceId", "");

		if (!deviceId.isEmpty())
		{
			return deviceId;
		}

		deviceId = getNewDeviceId();
		prefs.edit().putString("deviceId", deviceId).apply();

		return deviceId;
	}

	private String getNewDeviceId()
	{
		String hardwareDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// ANDROID_ID is used as is only when it is 16 characters and not one of the listed values;
		// otherwise an id prefixed AGD: is made.
		if (hardwareDeviceId != null && hardwareDeviceId.length() == 16 && !hardwareDeviceId.equals("22a000002aa99adc") &&
			!hardwareDeviceId.equals("3b90c6a7f18e2b85") &&
			!hardwareDeviceId.equals("40b961077bac71fd") &&
			!hardwareDeviceId.equals("4b128764f96e6743") &&
			!hardwareDeviceId.equals("575c2ef207c21d5b") &&
			!hardwareDeviceId.equals("67ef2b122f51423f") &&
			!hardwareDeviceId.equals("9774d56d682e549c") &&
			!hardwareDeviceId.equals("c7983e8558ffc224") &&
			!hardwareDeviceId.equals("c82b0c4fd0dd3d99") &&
			!hardwareDeviceId.equals("ce714dd396721112") &&
			!hardwareDeviceId.equals("f126921d6d74696f") &&
			!hardwareDeviceId.equals("f4f8b9f0fe44ad2d"))
		{
			return hardwareDeviceId;
		}

		// A nonzero long stored under id becomes AGD: plus its hex form, so 255 gives AGD:ff;
		// otherwise a random UUID without dashes gives AGD: plus 32 hex digits.
		long deviceId = getPreferences(MODE_PRIVATE).getLong("id", 0L);

		if (deviceId != 0L)
		{
			return "AGD:" + Long.toHexString(deviceId);
		}
		else
		{
			UUID uuid = UUID.randomUUID();
			return "AGD:" + uuid.toString().replaceAll("-", "");
		}
	}

	/**
	 * Reads the Client.cfg asset in 1 KB chunks into a string; a failure to open returns empty
	 * text, and a read error keeps what was read so far.
	 */
	private String loadClientConfig()
	{
		String result = "";

		try
		{
			// The bytes are decoded with the platform default charset.
			InputStream stream = getAssets().open("Client.cfg");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[1024];

			try
			{
				while ((nRead = stream.read(data, 0, data.length)) != -1)
				{
				  buffer.write(data, 0, nRead);
				}
			}
			catch (IOException e)
			{
				Log.w(ms_packageName, "config load fail");
			}

			buffer.close();
			stream.close();

			result = buffer.toString();
		}
		catch (IOException e)
		{
			Log.w(ms_packageName, "config open fail");
		}

		return result;
	}

	/**
	 * Keep-on-enter is reset, the keyboard hidden, focus returned to the render view and
	 * fullscreen reapplied, so later key events reach RenderViewKeyListener.
	 */
	private void hideTextField()
	{
		m_textInputKeepOnEnter = false;

		final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), m_textInputView);
		windowInsetsController.hide(WindowInsetsCompat.Type.ime());

		m_textInputLayout.setVisibility(View.GONE);
		m_renderView.requestFocus();

		setupFullscreenMode();
	}

	private void cancelTextInput()
	{
		hideTextField();
		// An empty string with the current sequence tells the engine the request ended without
		// input.
		Jni.completeTextInput(m_textInputSequence, "");
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Stored so getIntent in the following onResume returns this intent.
		setIntent(intent);

		if (intent != null)
		{
			handleGoogleAuthIntent(intent);

			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// Same launch-type extraction as onCreate, for notifications that reach an
				// activity already running.
				if (bundle.containsKey("notification_launch_type"))
				{
					String launchType = bundle.getString("notification_launch_type");
					long keyCrc = 0;
					if (bundle.containsKey("notification_key_crc"))
					{
						keyCrc = bundle.getInt("notification_key_crc");
					}
					String alarmMessage = null;
					if (bundle.containsKey("alarm_message"))
					{
						alarmMessage = bundle.getString("alarm_message");
					}
					String meta = null;
					if (bundle.containsKey("notification_meta"))
					{
						meta = bundle.getString("notification_meta");
					}
					Jni.updateApplicationLaunchedByType(launchType, keyCrc, alarmMessage, meta);
				}
			}
		}
	}

	public long getAvailableCacheBytes()
	{
		try
		{
			StatFs stat = new StatFs(m_cachePath);
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			// Free bytes are available blocks times block size: 1,000,000 blocks of 4096 bytes
			// gives 4,096,000,000; any failure returns 100,000,000.
			return availableBlocks * blockSize;
		}
		catch (Throwable e)
		{
			return 100000000;
		}
	}

	private static void checkEglError(String prompt, EGL10 egl)
	{
		int error;
		// Each eglGetError call returns and clears one error, so looping until EGL_SUCCESS logs
		// them all.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			Log.e(ms_packageName, String.format("%s: EGL error: 0x%x",
				prompt,
				error));
		}
	}

	private static String parseSource(String config)
	{
		// Returns the value of the first line whose key is exactly source: source=googleplay gives
		// googleplay, and empty text or no such line gives sts.
		String[] lines = config.split("\n");

		for (String line : lines)
		{
			// Only the outer whitespace of a line is trimmed, and the value is the text between
			// the first and second equals sign: source=a=b gives a.
			String[] parts = line.trim().split("=");

			if (parts[0].equals("source"))
			{
				return parts[1];
			}
		}

		return "sts";
	}

	private void handleGoogleAuthIntent(Intent intent)
	{
		Uri uri = intent.getData();
		if (uri != null)
		{
			String[] parts = uri.toString().split("#");
			// Matches a redirect whose part before # equals ms_googleAuthRedirectUri, then scans
			// the &-separated fragment: uri#access_token=abc&expires_in=3600 sends abc.
			if (parts.length > 0 && parts[0].equals(ms_googleAuthRedirectUri))
			{
				if (parts.length > 1)
				{
					parts = parts[1].split("&");
					for (String part : parts)
					{
						// A limit of 2 keeps any further equals signs inside the value.
						String[] keyValue = part.split("=", 2);
						if (keyValue.length == 2)
						{
							if (keyValue[0].equals("access_token"))
							{
								getPreferences(MODE_PRIVATE).edit().putBoolean("gauth", true).apply();
								// Taken once: the resume after onNewIntent and later ones see the same intent.
								intent.setData(null);

								String token = keyValue[1];
								m_renderView.queueEvent(() ->
								{
									Jni.onGoogleAuthSetToken(token);
									Jni.onGoogleAuthLogin();
								});
								// Only the first access_token pair is used.
								break;
							}
						}
					}
				}
			}
		}
	}
}
