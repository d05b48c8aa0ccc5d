/*
 * Smoke tests that each screen can be built and set up with an empty intent, and that opening
 * Login starts ServiceCore.
 */
package com.fenvevik.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void everyScreenOpens() {
		Class<?>[] screens = { Login.class, MainActivity.class, MessageActivity.class, MsgReminds.class,
				SetupActivity.class, EmergencyVeterinaryActivity.class, FalldownWarning.class, Warning.class };
		for (Class<?> screen : screens) {
			// The raw Class cast lets buildActivity take the wildcard type; the screen's name
			// becomes the assert message.
			assertNotNull(screen.getName(), Robolectric.buildActivity((Class) screen, new Intent()).setup().get());
		}
	}

	@Test
	public void loginScreenStartsTheService() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("登录", ((Button) login.findViewById(R.id.login_btn)).getText().toString());
		// Reads the first queued service start, so the Login screen's own start must come first.
		assertEquals(ServiceCore.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
