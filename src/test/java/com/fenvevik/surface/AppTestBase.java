package com.fenvevik.surface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;


import backend.BackendServer;

import com.android.internal.telephony.ISms;
import com.fenvevik.database.RequestWorker;
import com.fenvevik.database.SensorCollector;
import com.fenvevik.database.UserSettings;
import com.fenvevik.model.LoginRequest;
import com.fenvevik.model.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the backend stand-in in-process and points the app's server setting at it. The service
 * keeps its state in static fields, so each test ends by stopping its worker and clearing them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String PHONE = "13800000001";
	static final String CODE = "2468";

	protected BackendServer backend;
	protected Application app;
	protected UserSettings settings;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer(0, new File("stubs/backend/data.json"));
		app = RuntimeEnvironment.getApplication();
		// The device plays any ringtone the warning screens ask for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		settings = new UserSettings(app);
		// The device is a phone with a SIM that sends SMS.
		Field cached = TelephonyManager.class.getDeclaredField("sServiceHandleCacheEnabled");
		cached.setAccessible(true);
		cached.set(null, true);
		Field sms = TelephonyManager.class.getDeclaredField("sISms");
		sms.setAccessible(true);
		sms.set(null, Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : null));
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		settings.putString("server", "http://127.0.0.1:" + backend.getPort());
	}

	@After
	public void stopAll() throws Exception {
		if (ServiceCore.worker != null) {
			// The service's status report would otherwise fire, 20 s on, in a later test.
			Field service = RequestWorker.class.getDeclaredField("service");
			service.setAccessible(true);
			Field poll = ServiceCore.class.getDeclaredField("pollTask");
			poll.setAccessible(true);
			((TimerTask) poll.get(service.get(ServiceCore.worker))).cancel();
			// A worker that is storing a setting loses the interrupt (the commit clears it), so it is
			// interrupted until it has ended, before the next test's worker shares the queue.
			long end = System.currentTimeMillis() + 10000;
			while (ServiceCore.worker.isAlive() && System.currentTimeMillis() < end) {
				ServiceCore.worker.interrupt();
				ServiceCore.worker.join(50);
			}
			assertFalse("the request worker did not end", ServiceCore.worker.isAlive());
			ServiceCore.worker = null;
		}
		backend.stop();
		Field queue = ServiceCore.class.getDeclaredField("pendingRequests");
		queue.setAccessible(true);
		((RequestQueue) queue.get(null)).clear();
		// Screens made here are never destroyed, so the timers their onCreate started are cancelled.
		for (Object screen : ServiceCore.activities) {
			Timer timer = screen instanceof FalldownWarning ? ((FalldownWarning) screen).timer
					: screen instanceof Warning ? ((Warning) screen).timer : null;
			if (timer != null) {
				timer.cancel();
			}
		}
		ServiceCore.activities.clear();
		ServiceCore.setSessionId(null);
		ServiceCore.setLoginId(null);
		ServiceCore.setLoggedIn(false);
		ServiceCore.setState(0);
		ServiceCore.setTimestamp(0);
		ServiceCore.networkAvailable = true;
	}

	/** Logs in through the service's worker, as the login screen does. */
	protected void login(String phone, String code) throws Exception {
		ServiceCore.send(new LoginRequest(phone, code));
		await(() -> settings.isLoginState() && settings.getString("nick_name", null) != null);
	}

	/** A location fix from the device's GPS. */
	protected void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts straight to the backend stand-in, as another phone would. */
	protected JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + "/user/" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Creates the service as the system would after startService, and waits for its first
	 * heartbeat: that registers sensor listeners on a timer thread, which must not meet a test's
	 * own sensor events.
	 */
	protected ServiceCore startService() throws Exception {
		ServiceCore service = Robolectric.setupService(ServiceCore.class);
		Field uploadTimer = SensorCollector.class.getDeclaredField("timer");
		uploadTimer.setAccessible(true);
		await(() -> uploadTimer.get(service.sensorCollector) != null);
		return service;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** The next activity the app started, or null. */
	protected Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The first intent, among those the app started since the last look, that opens the screen. */
	protected Intent started(Class<?> screen) {
		for (Intent next = nextActivity(); next != null; next = nextActivity()) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		return null;
	}

	/** Creates the activity that an intent the app started names. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
