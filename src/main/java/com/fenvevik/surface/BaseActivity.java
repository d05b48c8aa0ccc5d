/*
 * Registers every screen that extends it in the static ServiceCore.activities list from onCreate
 * until onDestroy, and tracks whether that screen is in the foreground.
 */
package com.fenvevik.surface;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	/**
	 * True only between onResume and onPause; ServiceCore.logout reads it through isVisible to
	 * decide whether to bring up the Login screen.
	 */
	protected boolean visible = false;

	public final boolean isVisible() {
		return visible;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		ServiceCore.activities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceCore.activities.remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}
}
