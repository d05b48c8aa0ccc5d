/*
 * Drives the screens and the background service under Robolectric against the test backend from
 * AppTestBase. It checks what a logged-in profile puts on the main and emergency screens, how
 * location fixes are kept and reported, and how pushed messages are stored, notified and listed.
 * It also checks how the backend's logout instruction and update flag end or renew a session. Each
 * test starts the service before anything else, and most log in through the base class before
 * reading views, settings or backend records. Asynchronous work is waited for with await on a
 * condition, not with a fixed sleep.
 */
package com.fenvevik.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevik.database.MessageDbHelper;
import com.fenvevik.model.UserMessage;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProfileMessageTest extends AppTestBase {

	/**
	 * Reads the current text of the TextView with the given id; this throws NullPointerException
	 * if the id is not in the layout and ClassCastException if the view is not a TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileReachesTheMainAndEmergencyScreens() throws Exception {
		startService();
		// The main screen is built before login, so the name is awaited rather than asserted at
		// once: it must pick up the profile when the login completes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(PHONE, CODE);
		await(() -> "王奶奶".equals(main.userIdView.getText().toString()));
		assertEquals("13900000002", main.emergencyPhoneView.getText().toString());

		// Built after login, so its fields are already filled when the activity is set up, and
		// plain asserts suffice.
		EmergencyVeterinaryActivity card = Robolectric.buildActivity(EmergencyVeterinaryActivity.class).setup().get();
		assertEquals("158 cm", text(card, R.id.setup_user_height));
		assertEquals("52 kg", text(card, R.id.setup_user_weight));
		assertEquals("A", text(card, R.id.setup_user_blood));
		assertEquals("哈尔滨市南岗区学府路1号", text(card, R.id.setup_user_address));
		assertEquals("13900000002", text(card, R.id.setup_emergency_phone));
		assertEquals("高血压", text(card, R.id.setup_medical_info));
		assertEquals("青霉素", text(card, R.id.setup_user_allergic));
		assertEquals("王奶奶", text(card, R.id.setup_user_name));
		assertEquals("女", text(card, R.id.setup_user_sex));
		assertEquals("1950-01-01", text(card, R.id.setup_user_age));
		// The portrait is checked by the drawable resource it was created from; the female figure
		// goes with the sex shown above.
		assertEquals(R.drawable.medical_card_figure_female,
				shadowOf(((android.widget.ImageView) card.findViewById(R.id.setup_portrait)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emergencyScreenShowsUnknownBloodAndTheUserNameWithoutNick() throws Exception {
		startService();
		login("13800000003", "1357");
		EmergencyVeterinaryActivity card = Robolectric.buildActivity(EmergencyVeterinaryActivity.class).setup().get();
		// This account has no blood type and no nick name, so the card shows the unknown-blood
		// text and falls back to the phone number as the name.
		assertEquals("未知", text(card, R.id.setup_user_blood));
		assertEquals("13800000003", text(card, R.id.setup_user_name));
		assertEquals("男", text(card, R.id.setup_user_sex));
	}

	@Test
	public void eachFixIsKeptAndReportedWhileASessionIsHeld() throws Exception {
		ServiceCore service = startService();
		// A fix before login is kept by the fall monitor but makes no position record; the await
		// below relies on the count being exactly one after the second fix.
		fix(45.75, 126.63);
		assertEquals(45.75, service.falldownMonitor.getLatitude(), 1e-9);
		login("13800000003", "1357");
		// Fixes are asked for once a minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// This fix comes after the one-minute idle, so it is reported with la, lo and the current
		// session id as sid.
		fix(45.76, 126.64);
		await(() -> backend.records("position").size() == 1);
		JSONObject report = backend.records("position").get(0);
		assertEquals(45.76, report.getDouble("la"), 1e-9);
		assertEquals(126.64, report.getDouble("lo"), 1e-9);
		assertEquals(ServiceCore.getSessionId(), report.getString("sid"));
	}

	@Test
	public void messagesAreStoredShownAndListed() throws Exception {
		startService();
		login(PHONE, CODE);
		fix(45.75, 126.63);
		// Both the flag and a posted notification must appear before the main screen is built, so
		// that it starts with the new-message button.
		await(() -> settings.getBoolean("new_message", false)
				&& shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.new_message_btn, shadowOf(main.messageImage.getDrawable()).getCreatedFromResId());
		// The reminder screen was started with the latest message's text as its content extra, and
		// open builds it from that same intent.
		Intent remind = started(MsgReminds.class);
		assertEquals("妈，晚上我来看您", remind.getStringExtra("content"));
		MsgReminds reminds = open(MsgReminds.class, remind);
		ListView rows = reminds.findViewById(R.id.list);
		shadowOf(rows).performItemClick(0);
		assertTrue(reminds.isFinishing());

		// The stored rows belong to the login id alone; the code stays out of them.
		SQLiteDatabase db = new MessageDbHelper(app).getWritableDatabase();
		Cursor stored = db.query(MessageDbHelper.TABLE_NAME, new String[] { "belongs" }, null, null, null, null, null);
		// Two rows are expected: the welcome message and the one from the family member.
		assertEquals(2, stored.getCount());
		while (stored.moveToNext()) {
			assertEquals(PHONE, stored.getString(0));
		}
		stored.close();
		// A row that an earlier version stored under the login id and the code is still listed.
		ContentValues earlier = new ContentValues();
		earlier.put("content", "早先的消息");
		// Dated one day (86400000 ms) ahead, so it comes last in the list, which the index-2
		// assert relies on.
		earlier.put("date", System.currentTimeMillis() + 86400000L);
		earlier.put("belongs", PHONE + CODE);
		db.insert(MessageDbHelper.TABLE_NAME, null, earlier);

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Opening the list reads all three rows and moves the row stored under PHONE plus CODE
		// over to PHONE; the count below finds none left under the old key. It also clears
		// new_message.
		assertEquals(3, messages.messages.size());
		assertEquals("欢迎使用安宁生活", ((Map) messages.messages.get(0)).get("content"));
		assertEquals("小王", ((Map) messages.messages.get(1)).get("name"));
		assertEquals("早先的消息", ((Map) messages.messages.get(2)).get("content"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, MessageDbHelper.TABLE_NAME, "belongs = ?", new String[] { PHONE + CODE }));
		db.close();
		assertFalse(settings.getBoolean("new_message", true));

		// A broadcast with this action and a UserMessage extra joins the list while the activity
		// is open, taking it from three entries to four.
		Intent arrived = new Intent("com.fenvevik.message.user");
		arrived.putExtra("content", new UserMessage(System.currentTimeMillis(), 2, "小李", "明天见"));
		app.sendBroadcast(arrived);
		await(() -> messages.messages.size() == 4);

		// A message that the service hands on joins the open list.
		Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.test_user_message).performClick();
		await(() -> messages.messages.size() == 5);
	}

	@Test
	public void logoutInstructionAsksForTheProfileAgain() throws Exception {
		startService();
		login("13800000003", "1357");
		// Clearing nick_name lets the test see the profile being fetched again; the message of
		// type 5 is the logout instruction.
		settings.putString("nick_name", null);
		backend.account("13800000003").put("messages", new JSONArray().put(new JSONObject().put("type", 5)));
		fix(45.75, 126.63);
		await(() -> settings.getString("nick_name", null) != null);
		// With a stored sid the instruction does not end the login: the profile is fetched again
		// and the login state stays set.
		assertTrue(settings.isLoginState());
	}

	@Test
	public void logoutInstructionWithoutAStoredSessionOpensLogin() throws Exception {
		startService();
		login("13800000003", "1357");
		// Here the sid is cleared instead, so the same instruction ends the login and opens the
		// login screen.
		settings.putString("sid", null);
		backend.account("13800000003").put("messages", new JSONArray().put(new JSONObject().put("type", 5)));
		fix(45.75, 126.63);
		await(() -> !settings.isLoginState());
		// Login is started from outside an activity, so FLAG_ACTIVITY_NEW_TASK must be set; the
		// mask checks that bit alone.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(Login.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void updateFlagTwoLogsOutAndLoginSaysTheVersionIsUnusable() throws Exception {
		startService();
		login("13800000003", "1357");
		// updt 2 on the account makes the service move to state 2 and drop its session, which also
		// clears the login state.
		backend.account("13800000003").put("updt", 2);
		fix(45.75, 126.63);
		await(() -> ServiceCore.getState() == 2 && ServiceCore.getSessionId() == null);
		assertFalse(settings.isLoginState());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Shown at once; the offer of the new version replaces it when the backend answers.
		assertTrue(ShadowDialog.getShownDialogs().contains(login.versionDialog));
	}
}
