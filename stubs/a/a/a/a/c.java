/*
 * Stand-in for the notification builder of the support library that the app was built with (its
 * obfuscated name is kept so the callers stay as they are). Each call is handed on to the
 * framework's android.app.Notification.Builder, which does the work.
 */
package a.a.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class c {
	private final Notification.Builder builder;

	public c(Context context) {
		builder = new Notification.Builder(context);
	}

	/** Title. */
	public c a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Text. */
	public c b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** Ticker. */
	public c c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	/** Content intent. */
	public c a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** Full-screen intent. */
	public c a(PendingIntent intent, boolean highPriority) {
		builder.setFullScreenIntent(intent, highPriority);
		return this;
	}

	/** When. */
	public c a(long when) {
		builder.setWhen(when);
		return this;
	}

	/** Priority. */
	public c c(int priority) {
		builder.setPriority(priority);
		return this;
	}

	/** Auto cancel. */
	public c b(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	/** Ongoing. */
	public c a(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	/** Defaults. */
	public c b(int defaults) {
		builder.setDefaults(defaults);
		return this;
	}

	/** Small icon. */
	public c a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** Build. */
	public Notification a() {
		return builder.build();
	}
}
