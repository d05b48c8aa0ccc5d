package com.fenvevik.surface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevik.database.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here (README): points the server setting at the
 * backend stand-in, opens the login screen, creates the service it starts, and prints what the
 * screen shows. Run it by name; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		new UserSettings(app).putString("server", System.getProperty("server", "http://127.0.0.1:8080"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null && service.getComponent().getClassName().equals(ServiceCore.class.getName())) {
			Robolectric.setupService(ServiceCore.class);
		}
		System.out.println("== " + app.getString(R.string.app_name) + ": " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
		ServiceCore.worker.interrupt();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
