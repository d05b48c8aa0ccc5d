/*
 * Exercises login, session reuse and session loss end to end. It covers the Login screen's button
 * and keyboard action, stored sessions taken up when the service starts, unknown or taken
 * sessions, failed requests, the response handlers on their own, and logout from settings.
 * Requests go on the service's queue through ServiceCore.dispatch and are answered by the test
 * backend. post talks to that backend directly, so a test can log the same account in elsewhere or
 * read a session's status. Results are read from settings, ServiceCore's static session state,
 * toasts and started activities.
 */
package com.fenvevik.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.fenvevik.model.ApiRequest;
import com.fenvevik.model.UserInfo;
import com.fenvevik.model.StatusResponse;
import com.fenvevik.model.VersionResponse;
import com.fenvevik.net.handler.session.ErrorResponseHandler;
import com.fenvevik.net.handler.session.LoginErrorHandler;
import com.fenvevik.net.handler.session.LogoutNoticeHandler;
import com.fenvevik.net.handler.session.ResponseHandler;
import com.fenvevik.net.handler.session.SessionExpiredHandler;
import com.fenvevik.net.handler.session.UserInfoHandler;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends AppTestBase {

	/**
	 * Opens a fresh Login screen and fills both fields without submitting.
	 */
	private Login typeIn(String phone, String code) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.phoneInput.setText(phone);
		login.passwordInput.setText(code);
		return login;
	}

	@Test
	public void loginButtonOpensMainAndStoresTheSession() throws Exception {
		ServiceCore service = startService();
		Login login = typeIn(PHONE, CODE);
		login.loginButton.performClick();
		// The screen finishing and the nick name being stored can happen at different times, so
		// both are awaited.
		await(() -> login.isFinishing() && settings.getString("nick_name", null) != null);
		assertNotNull(started(MainActivity.class));
		assertTrue(settings.isLoginState());
		assertEquals(ServiceCore.getSessionId(), settings.getSid());
		assertEquals(PHONE, settings.getString("phone_number", null));
		assertEquals(CODE, settings.getString("password", null));
		assertEquals("王奶奶", settings.getString("nick_name", null));
		// A successful login also starts the fall monitor.
		assertTrue(service.falldownMonitor.isRunning());
	}

	@Test
	public void doneOnTheCodeFieldLogsIn() throws Exception {
		startService();
		Login login = typeIn(PHONE, CODE);
		// The done action on the code field submits the same way as the button.
		login.passwordInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(() -> login.isFinishing());
		assertTrue(settings.isLoginState());
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		startService();
		// An empty code is caught on the screen: it shows a toast, opens no progress dialog and
		// leaves the button clickable.
		Login login = typeIn(PHONE, "");
		login.loginButton.performClick();
		assertEquals(app.getString(R.string.login_no_login_info_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.progressDialog.isShowing());
		assertTrue(login.loginButton.isClickable());
	}

	@Test
	public void wrongCodeIsToldAndTheButtonStaysUsable() throws Exception {
		startService();
		Login login = typeIn(PHONE, "0000");
		login.loginButton.performClick();
		// The button is disabled while the request is out and enabled again once the error toast
		// appears.
		assertFalse(login.loginButton.isClickable());
		await(() -> app.getString(R.string.response_error_login_incorrect_message).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.loginButton.isClickable());
		assertFalse(login.isFinishing());
		assertFalse(settings.isLoginState());
	}

	@Test
	public void savedLoginGoesStraightToMain() throws Exception {
		// A real session is made on the backend and stored as if from an earlier run, so starting
		// the service takes it up without a new login.
		String sid = post("login", new JSONObject().put("phone", PHONE).put("pwd", CODE)).getString("sid");
		settings.setLoginState(true);
		settings.putString("sid", sid);
		startService();
		assertEquals(sid, ServiceCore.getSessionId());
		assertTrue(ServiceCore.isLoggedIn());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// With that session in place, Login finishes at once and opens the main screen.
		assertTrue(login.isFinishing());
		assertNotNull(started(MainActivity.class));
	}

	@Test
	public void unknownSessionLogsInAgainWithTheStoredCode() throws Exception {
		settings.setLoginState(true);
		settings.putString("sid", "stale");
		settings.putString("login_id", PHONE);
		settings.putString("password", CODE);
		startService();
		// A profile request with the stale sid fails, and the service logs in again with the
		// stored login id and code; req 0 from the status call shows the new session is live on
		// the backend.
		ServiceCore.dispatch(new UserInfo("stale"));
		await(() -> "王奶奶".equals(settings.getString("nick_name", null)));
		assertNotEquals("stale", ServiceCore.getSessionId());
		assertEquals(0, post("status", new JSONObject().put("sid", ServiceCore.getSessionId())).getInt("req"));
	}

	@Test
	public void unknownSessionWithoutStoredCodeShowsLogin() throws Exception {
		settings.setLoginState(true);
		// No code is stored this time, so the service cannot log in again: it toasts, clears the
		// login state and opens Login.
		settings.putString("sid", "stale");
		startService();
		ServiceCore.dispatch(new UserInfo("stale"));
		await(() -> app.getString(R.string.response_error_no_login).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(settings.isLoginState());
		assertNotNull(started(Login.class));
	}

	@Test
	public void requestErrorReachesTheServiceWhichAsksToLogInAgain() throws Exception {
		startService();
		int closed;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so a request to it fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		settings.putString("server", "http://127.0.0.1:" + closed);
		ServiceCore.dispatch(new VersionResponse());
		await(() -> ShadowToast.showedToast(app.getString(R.string.servicecore_no_certificate_error)));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(Login.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void loginOnAnotherPhoneEndsThisSession() throws Exception {
		startService();
		login(PHONE, CODE);
		String old = ServiceCore.getSessionId();
		// Logging the same account in again on the backend takes over the session; the status sent
		// with the old sid reports this, and the service clears both copies of the sid.
		post("login", new JSONObject().put("phone", PHONE).put("pwd", CODE));
		ServiceCore.dispatch(new StatusResponse(old));
		await(() -> settings.getSid() == null);
		assertNull(ServiceCore.getSessionId());
		assertFalse(settings.isLoginState());
		assertEquals(app.getString(R.string.response_error_login_other_phone), ShadowToast.getTextOfLatestToast());
		assertNotNull(started(Login.class));
	}

	@Test
	public void handlersMadeWithoutSettingsStillEndASessionTakenElsewhere() {
		// Each handler gets null settings, yet req 5 on a status response must still clear the sid
		// and the login state. Both are set again each round, so one handler's result does not
		// carry into the next.
		for (ResponseHandler handler : new ResponseHandler[] { new ErrorResponseHandler(app, null),
				new LoginErrorHandler(app, null), new LogoutNoticeHandler(app, null), new SessionExpiredHandler(app, null) }) {
			settings.putString("sid", "taken");
			settings.setLoginState(true);
			StatusResponse status = new StatusResponse("taken");
			status.setReq(5);
			handler.handle(status);
			assertNull(settings.getSid());
			assertFalse(settings.isLoginState());
		}
	}

	@Test
	public void profileAnswerWithoutASessionOpensLoginFromTheService() {
		settings.setLoginState(true);
		UserInfo answer = new UserInfo("stale");
		// req 4 on a profile answer ends the login and opens Login from outside an activity, hence
		// the new-task flag.
		answer.setReq(4);
		new UserInfoHandler(app, settings).handle(answer);
		assertFalse(settings.isLoginState());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(Login.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void logoutFromSettingsEndsTheSessionAndDropsQueuedRequests() throws Exception {
		startService();
		login(PHONE, CODE);
		String old = ServiceCore.getSessionId();
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// With no network the worker holds the queue; the logout still goes out first.
		ServiceCore.networkAvailable = false;
		// This profile request stays queued while the network is marked down.
		UserInfo queued = new UserInfo(old);
		ServiceCore.dispatch(queued);
		setup.findViewById(R.id.setup_logout_btn).performClick();
		// Logout drops the queued request with error code 3, and the backend then reports req 4
		// for the old sid.
		await(() -> queued.getErrorCode() == 3);
		await(() -> post("status", new JSONObject().put("sid", old)).getInt("req") == 4);
		assertTrue(setup.isFinishing());
		assertFalse(settings.isLoginState());
		assertNull(ServiceCore.getSessionId());
	}

	@Test
	public void logoutWhileARequestIsOutIsSentAfterIt() throws Exception {
		ServiceCore service = startService();
		login(PHONE, CODE);
		String old = ServiceCore.getSessionId();
		// The user logs out while the worker is sending this request.
		ServiceCore.dispatch(new ApiRequest(0) {
			{
				url = "https://203.0.113.10/user/status";
			}

			@Override
			public JSONObject toJson() {
				service.logout();
				return super.toJson();
			}
		});
		await(() -> post("status", new JSONObject().put("sid", old)).getInt("req") == 4);
	}
}
