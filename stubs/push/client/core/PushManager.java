/*
 * Stand-in for the push-service client library. The app only starts and stops it and takes no
 * callback from it, so there is nothing for this plain stand-in to do.
 */
package push.client.core;

import android.content.Context;

public class PushManager {
	public PushManager(Context context) {
	}

	public void start() {
	}

	public void stop() {
	}
}
