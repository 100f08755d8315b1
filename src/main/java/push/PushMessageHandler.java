/*
 * Reads the push switch, then builds and posts one notification per message.
 */
package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.valvalio.mobile.b2bclient.MyPushActivity;
import com.valvalio.mobile.b2bclient.R;

/**
 * Shows a pushed message as a notification while push is on in MyPushActivity's settings;
 * a tap opens the app's launcher screen.
 */
public class PushMessageHandler {
	private static final String CHANNEL = "push";
	/**
	 * Each message gets a new id, so it adds a notification instead of replacing the last one; the
	 * count starts again at 1 in a new process.
	 */
	private static int nextId = 1;

	public static void handleMessage(Context context, String payload) {
		// Push counts as on until the setting has been stored as false.
		if (!context.getSharedPreferences(MyPushActivity.PREF_NAME, Context.MODE_PRIVATE)
				.getBoolean(MyPushActivity.KEY_IS_PUSH, true)) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from Android 8.0 on; creating one again with the same id does
			// not add a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		manager.notify(nextId++, builder.setSmallIcon(R.drawable.defaultpic)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(payload)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0,
						context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
						PendingIntent.FLAG_IMMUTABLE))
				.build());
	}
}
