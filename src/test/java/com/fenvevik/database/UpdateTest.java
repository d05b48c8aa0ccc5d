/*
 * Checks the update flow. The first test sets the account's update flag, sends a fix, waits for
 * service state 1, opens the main screen and reads the update dialog, whose showing drops the
 * state to 0. Its negative button must then download the package and start a view intent for it.
 * The second test drives UpdateManager directly: the positive button closes with no progress
 * dialog, while the negative one opens a progress dialog whose own negative button hides it and
 * sets cancelled.
 */
package com.fenvevik.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenvevik.surface.AppTestBase;
import com.fenvevik.surface.MainActivity;
import com.fenvevik.surface.ServiceCore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestBase {

	@Test
	public void updateFlagOffersTheNewVersionAndInstallsItsDownload() throws Exception {
		startService();
		login("13800000003", "1357");
		// Set after login; the fix below then sends a position report, and the test waits for
		// state 1.
		backend.account("13800000003").put("updt", 1);
		fix(45.75, 126.63);
		await(() -> ServiceCore.getState() == 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("安宁生活\n版本：1.1\n更新内容：\n摔倒检测更灵敏", shadowOf(dialog).getMessage().toString());
		assertEquals(0, ServiceCore.getState());

		// The update folder's parent is the device's external storage, which the host lays anew
		// for each test.
		new File(UpdateManager.updateDir).getParentFile().mkdirs();
		// The negative button starts the download; the test waits for a view intent among the
		// started activities.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> {
			Intent next = nextActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		// The saved file must equal the backend's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/forolder-1.1.apk").toPath()),
				Files.readAllBytes(new File(UpdateManager.updateDir, "forolder-1.1.apk").toPath()));
	}

	@Test
	public void laterAndCancelCloseWithoutInstalling() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateManager manager = new UpdateManager(main);
		manager.showUpdateDialog("新版本");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(manager.progressDialog);

		manager.showUpdateDialog("新版本");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.progressDialog.isShowing());
		manager.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.progressDialog.isShowing());
		assertTrue(manager.cancelled);
	}
}
