/*
 * Checks the app's background plumbing under Robolectric: the core and protection services
 * restarting each other, and the boot and wake-up receivers. It also covers holding requests while
 * there is no network, the Warning alert screen, and the logout broadcast closing every screen.
 * Started services are read off the shadow application's queue, which serviceStarted drains, so
 * each check sees only starts queued after the previous one. Timer threads are found by name to
 * see which of the service's timers outlive it.
 */
package com.fenvevik.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.fenvevik.model.VersionResponse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServicesTest extends AppTestBase {

	/** Each service this app started since the last look, by class name. */
	private boolean serviceStarted(Class<?> service) {
		// Each getNextStartedService call removes the intent it returns, so this loop consumes
		// every start up to and including the first match.
		for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
			if (next.getComponent().getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}

	/** The timer threads alive now, less those given. */
	private static Set<Thread> timersBut(Set<Thread> old) {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer- followed by a number, so this prefix finds
			// every such timer thread in the JVM.
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		// Removing the threads recorded earlier leaves only timers made since then.
		timers.removeAll(old);
		return timers;
	}

	@Test
	public void servicesWatchAndRestartEachOther() throws Exception {
		// Recorded first so that timers left over from other tests are not counted.
		Set<Thread> before = timersBut(Collections.emptySet());
		// Setting up the protection service makes it start the core service.
		Robolectric.setupService(ServiceProtection.class);
		await(() -> serviceStarted(ServiceCore.class));

		// Creating the core service in turn starts the protection service and broadcasts
		// FORCHILD_WAKEUP.
		ServiceController<ServiceCore> core = Robolectric.buildService(ServiceCore.class).create();
		await(() -> serviceStarted(ServiceProtection.class));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.wefi.interprocess.FORCHILD_WAKEUP".equals(i.getAction())));

		// The service_b_isclose broadcast makes the core service start the protection service
		// again.
		app.sendBroadcast(new Intent("com.fenvevik.service.service_b_isclose"));
		await(() -> serviceStarted(ServiceProtection.class));
		// Destroying the core service makes the protection service start it again.
		core.destroy();
		await(() -> serviceStarted(ServiceCore.class));
		// The status report's and the heartbeat's timers stop with it; the sensor upload's fires once.
		await(() -> timersBut(before).size() <= 1);
	}

	@Test
	public void bootAndWakeUpStartTheServiceWhenItIsNotRunning() {
		// Both receivers start ServiceCore while the activity manager lists no running service.
		new WakeupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(serviceStarted(ServiceCore.class));
		new InterprocessReceiver().onReceive(app, new Intent("com.wefi.interprocess.FOROLDER_WAKEUP"));
		assertTrue(serviceStarted(ServiceCore.class));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ServiceCore.class);
		// Once ServiceCore is listed as running, neither receiver starts it, so the queue stays
		// empty.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		new WakeupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		new InterprocessReceiver().onReceive(app, new Intent("com.wefi.interprocess.FOROLDER_WAKEUP"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void requestsWaitForTheNetwork() throws Exception {
		ServiceCore service = startService();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus the CONNECTIVITY_ACTION broadcast marks the network as gone;
		// idle runs the receiver on the main looper before the flags are read.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ServiceCore.networkAvailable);
		assertEquals(1, service.clientState.networkState);
		assertEquals(1, service.clientState.loginState);

		VersionResponse request = new VersionResponse();
		ServiceCore.dispatch(request);
		// The half-second sleep gives the worker time to send; the request must still be
		// unanswered.
		Thread.sleep(500);
		assertFalse(request.isResponded());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Reconnecting releases the held request, which is then answered.
		await(request::isResponded);
		assertTrue(ServiceCore.networkAvailable);
	}

	/**
	 * Builds Warning with a title, a content, the given type, and both ringing and shaking on.
	 */
	private Warning warning(int type) {
		Intent intent = new Intent(app, Warning.class).putExtra("title", "提醒").putExtra("content", "该吃药了")
				.putExtra("type", type).putExtra("ringing", true).putExtra("shaking", true);
		return Robolectric.buildActivity(Warning.class, intent).setup().get();
	}

	@Test
	public void warningShowsItsExtrasAndAnswers() {
		Warning confirm = warning(1);
		assertEquals("提醒", ((android.widget.TextView) confirm.findViewById(R.id.warning_title)).getText().toString());
		assertEquals("该吃药了", ((android.widget.TextView) confirm.findViewById(R.id.warning_content)).getText().toString());
		// Type 1 hides the cancel button and starts the sound and vibration; confirming returns
		// RESULT_OK and finishes.
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.warning_cancel_btn).getVisibility());
		assertTrue(confirm.player.isPlaying());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		confirm.findViewById(R.id.warning_sure_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());

		Warning cancel = warning(2);
		// Type 2 hides the confirm button instead, and cancelling returns RESULT_CANCELED.
		assertEquals(View.INVISIBLE, cancel.findViewById(R.id.warning_sure_btn).getVisibility());
		cancel.findViewById(R.id.warning_cancel_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void everyScreenClosesOnLogout() {
		Activity[] screens = { Robolectric.buildActivity(MainActivity.class).setup().get(),
				Robolectric.buildActivity(SetupActivity.class).setup().get(),
				Robolectric.buildActivity(EmergencyVeterinaryActivity.class).setup().get(),
				Robolectric.buildActivity(MessageActivity.class).setup().get(),
				Robolectric.buildActivity(Login.class).setup().get() };
		// One logout.activity broadcast must finish all five screens; idle delivers it on the main
		// looper, and the class name in the assert message tells which screen stayed open.
		app.sendBroadcast(new Intent("com.fenvevik.logout.activity"));
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity screen : screens) {
			assertTrue(screen.getClass().getName(), screen.isFinishing());
		}
	}
}
