/*
 * Exercises motion classification, daily activity times, fall detection and its warning, the
 * settings switches, the emergency long press and the sensor heartbeat. It does so by sending
 * made-up sensor events straight to the listeners registered with the shadowed SensorManager. Most
 * tests start the service and log in first, then check what reached the backend through its
 * records and what the phone sent through the SMS and intent shadows. Timer tasks are run directly
 * instead of waiting for their timers.
 */
package com.fenvevik.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.telephony.SmsManager;
import android.widget.ImageView;

import com.fenvevik.database.MotionDetector;
import com.fenvevik.model.SportDuration;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MotionTest extends AppTestBase {
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before any test starts the service, so the service finds an accelerometer.
		shadowOf(sensors()).addSensor(accelerometer);
		// The device's rate, as the detector measures it at its first start.
		settings.setAccelerationSampleNumber(50);
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Sends count identical events, each stamped with System.nanoTime when sent, sleeping pause ms
	 * after each one; a pause of 0 sends them back to back.
	 */
	private void feed(Sensor sensor, float x, float y, float z, int count, long pause) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build(), sensor);
			Thread.sleep(pause);
		}
	}

	/** Free fall, an impact, then lying still. */
	private void fall() throws InterruptedException {
		// Only z is set: 20 events of 0.1, 25 ms apart (about 0.5 s near free fall), then 25 of 15
		// (about 0.6 s of impact), then 40 of 9.8 (about 1 s at rest under gravity).
		feed(accelerometer, 0f, 0f, 0.1f, 20, 25);
		feed(accelerometer, 0f, 0f, 15f, 25, 25);
		feed(accelerometer, 0f, 0f, 9.8f, 40, 25);
	}

	private boolean warned() {
		// started consumes the app's started intents up to the first warning, so each call sees
		// only intents started since the last look.
		return started(FalldownWarning.class) != null;
	}

	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void activityTimesAreClassifiedShownAndReported() throws Exception {
		ServiceCore service = startService();
		login(PHONE, CODE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 50 resting events, the sample number set in addAccelerometer.
		feed(accelerometer, 0f, 0f, 9.8f, 50, 0);
		await(() -> "静止".equals(main.sportTypeView.getText().toString()));
		// Swings of 3 around 9.8 (6.8 and 12.8) must change the label to walking; the next loop's
		// swings of 9 (1 and 19) must change it to running.
		feed(accelerometer, 0f, 0f, 12.8f, 1, 0);
		for (int i = 0; i < 25; i++) {
			feed(accelerometer, 0f, 0f, 6.8f, 1, 0);
			feed(accelerometer, 0f, 0f, 12.8f, 1, 0);
		}
		await(() -> "步行".equals(main.sportTypeView.getText().toString()));
		for (int i = 0; i < 25; i++) {
			feed(accelerometer, 0f, 0f, 1f, 1, 0);
			feed(accelerometer, 0f, 0f, 19f, 1, 0);
		}
		await(() -> "跑步".equals(main.sportTypeView.getText().toString()));
		assertEquals(MainActivity.formatDuration(MotionDetector.getRunTime()), main.runningTimeView.getText().toString());

		// Runs the status report at once rather than waiting for its timer; one activities record
		// must reach the backend with this session's sid.
		new StatusReportTask(service).run();
		await(() -> backend.records("activities").size() == 1);
		assertEquals(ServiceCore.getSessionId(), backend.records("activities").get(0).getString("sid"));
	}

	@Test
	public void timesAreKeptForTheDayAndStartAgainOnANewOne() throws Exception {
		// A stored walk time and a sport day of today must survive the service's start.
		settings.setWalkTime(60000L);
		settings.setSportTime(new SportDuration(System.currentTimeMillis()));
		startService();
		assertEquals(60000L, MotionDetector.getWalkTime());
		// 2500 resting events, 50 times the sample number, must add standing time and keep the day
		// at today.
		feed(accelerometer, 0f, 0f, 9.8f, 50 * 50, 0);
		assertTrue(settings.getStandTime() > 0);
		assertTrue(settings.getSportTime().containsTime(System.currentTimeMillis()));

		// 86400000 ms is 24 hours earlier, normally yesterday, so a detector started now resets
		// the walk time to 0.
		settings.setSportTime(new SportDuration(System.currentTimeMillis() - 86400000L));
		new MotionDetector(app, null).start();
		assertEquals(0L, MotionDetector.getWalkTime());
	}

	@Test
	public void fallWarnsAndUnansweredWarningCallsForHelp() throws Exception {
		ServiceCore service = startService();
		login(PHONE, CODE);
		// The fix comes before the fall, so the warning intent carries its latitude as la.
		fix(45.75, 126.63);
		fall();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent warning = started(FalldownWarning.class);
		assertEquals(45.75, warning.getDoubleExtra("la", 0), 1e-9);
		FalldownWarning screen = open(FalldownWarning.class, warning);
		// Runs the countdown task as if the warning went unanswered. It must post one SOS with acc
		// 0, text the emergency number that came with the login, finish the screen and open the
		// emergency screen.
		new FalldownTimerTask(screen).run();
		await(() -> backend.records("sos").size() == 1);
		assertEquals(0, backend.records("sos").get(0).getInt("acc"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000002", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith(app.getString(R.string.fall_down_sms_title)));
		assertTrue(screen.isFinishing());
		await(() -> started(EmergencyVeterinaryActivity.class) != null);
	}

	@Test
	public void cancelledWarningSendsNothing() throws Exception {
		startService();
		login(PHONE, CODE);
		FalldownWarning screen = Robolectric.buildActivity(FalldownWarning.class).setup().get();
		// The sure button is pressed before the countdown task runs, so the task must send neither
		// an SMS nor an SOS.
		screen.findViewById(R.id.warning_sure_btn).performClick();
		new FalldownTimerTask(screen).run();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertTrue(backend.records("sos").isEmpty());
	}

	@Test
	public void warningWithoutItsRingtoneStillCallsForHelp() throws Exception {
		// As on a device, a player used before it is ready throws; the ringtone can't be read.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new IOException());
		// Set directly, since this test neither starts the service nor logs in.
		settings.setEmergencyTel("13900000002");
		FalldownWarning screen = Robolectric.buildActivity(FalldownWarning.class).setup().get();
		new FalldownTimerTask(screen).run();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("13900000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void fallIsToldApartFromWalkingAndRest() throws Exception {
		startService();
		// 40 walking pairs 25 ms apart (about 2 s) and 80 resting events (about 2 s) must not
		// warn, and that check drains the intents so far; the fall after them must warn.
		for (int i = 0; i < 40; i++) {
			feed(accelerometer, 0f, 0f, 6.8f, 1, 25);
			feed(accelerometer, 0f, 0f, 12.8f, 1, 25);
		}
		feed(accelerometer, 0f, 0f, 9.8f, 80, 25);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(warned());
		fall();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(warned());
	}

	@Test
	public void fallDetectionSwitchTurnsDetectionOffAndOn() throws Exception {
		startService();
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// The first click turns detection off, shown by the off image and a stored false, so a
		// fall must not warn; the second click turns it back on.
		setup.findViewById(R.id.setup_falldown_option_btn).performClick();
		assertEquals(R.drawable.btn_check_buttonless_off, image(setup.falldownOptionImage));
		assertFalse(settings.isFalldownOption());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		fall();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(warned());
		setup.findViewById(R.id.setup_falldown_option_btn).performClick();
		assertEquals(R.drawable.btn_check_buttonless_on, image(setup.falldownOptionImage));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		fall();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(warned());
	}

	@Test
	public void autoLoginSwitchFlipsItsImageAndValue() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// Fresh settings show auto-login as on.
		assertEquals(R.drawable.btn_check_buttonless_on, image(setup.autoLoginImage));
		setup.findViewById(R.id.setup_auto_login_btn).performClick();
		assertEquals(R.drawable.btn_check_buttonless_off, image(setup.autoLoginImage));
		assertFalse(settings.isAutoLogin());
		// A setting never stored reads as the caller's default.
		assertEquals(7, settings.getInt("unset", 7));
		assertEquals(7L, settings.getLong("unset", 7L));
	}

	@Test
	public void longPressOnEmergencySendsHelp() throws Exception {
		startService();
		login(PHONE, CODE);
		fix(45.75, 126.63);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a session and a fix, the long press must post an SOS carrying the fix's la, text
		// the emergency number and open the emergency screen.
		main.findViewById(R.id.emergency_call_btn).performLongClick();
		await(() -> backend.records("sos").size() == 1);
		JSONObject sos = backend.records("sos").get(0);
		assertEquals(11, sos.getInt("acc"));
		assertEquals(45.75, sos.getDouble("la"), 1e-9);
		assertEquals("13900000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertNotNull(started(EmergencyVeterinaryActivity.class));
	}

	@Test
	public void longPressWithoutSessionSaysSo() throws Exception {
		// Kept from an earlier login.
		settings.setEmergencyTel("13900000002");
		startService();
		// No login means no session, so the long press must only show the no-login toast and post
		// no SOS.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.emergency_call_btn).performLongClick();
		await(() -> app.getString(R.string.response_error_no_login).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.records("sos").isEmpty());
	}

	@Test
	public void heartbeatReportsOneSampleOfEachSensor() throws Exception {
		// Added before the service starts, so a light listener is registered too.
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors()).addSensor(light);
		ServiceCore service = startService();
		login(PHONE, CODE);
		// Run right after login, so the light and accelerometer events that follow are sampled and
		// reported; any one record holding both lig and acc passes.
		new HeartbeatTask(service).run();
		feed(light, 120f, 0f, 0f, 1, 0);
		feed(accelerometer, 0.5f, 0.2f, 9.8f, 1, 0);
		await(() -> backend.records("sensor").stream().anyMatch(r -> r.has("lig") && r.has("acc")));
	}
}
