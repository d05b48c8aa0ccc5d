/*
 * A sticky background service that holds the app's session state in static fields and routes API
 * requests to a worker thread. The static dispatch and send methods hand messages to the
 * RequestWorker once onCreate has built it, and park them in a shared queue before then. onCreate
 * wires the chain in order: a Handler around ServiceCoreResultHandler, a TaskDispatcher with
 * response parsers, response handlers keyed by type, and then the worker, the push manager and the
 * keeper thread, plus timers and broadcast receivers. logout and onDestroy tear the session state
 * down.
 */
package com.fenvevik.surface;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import push.client.core.PushManager;

import com.fenvevik.database.FalldownMonitor;
import com.fenvevik.database.MotionDetector;
import com.fenvevik.database.RequestWorker;
import com.fenvevik.database.SensorCollector;
import com.fenvevik.database.UserSettings;
import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.LoginRequest;
import com.fenvevik.model.LogoutResponse;
import com.fenvevik.model.RequestQueue;
import com.fenvevik.model.UserInfo;
import com.fenvevik.model.parser.ActivityAckParser;
import com.fenvevik.model.parser.PositionParser;
import com.fenvevik.model.parser.ProfileParser;
import com.fenvevik.model.parser.ReqAckParser;
import com.fenvevik.model.parser.SidParser;
import com.fenvevik.model.parser.SimpleAckParser;
import com.fenvevik.model.parser.StatusParser;
import com.fenvevik.model.parser.VersionParser;
import com.fenvevik.net.HttpResult;
import com.fenvevik.net.dispatch.TaskDispatcher;
import com.fenvevik.net.handler.session.ErrorResponseHandler;
import com.fenvevik.net.handler.session.LoginErrorHandler;
import com.fenvevik.net.handler.session.LoginResultHandler;
import com.fenvevik.net.handler.session.LogoutNoticeHandler;
import com.fenvevik.net.handler.session.MessageHandler;
import com.fenvevik.net.handler.session.NoopHandler;
import com.fenvevik.net.handler.session.ResponseHandler;
import com.fenvevik.net.handler.session.ServiceStatusHandler;
import com.fenvevik.net.handler.session.SessionExpiredHandler;
import com.fenvevik.net.handler.session.UserInfoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;

public class ServiceCore extends Service {

	/**
	 * Filled and emptied by BaseActivity's onCreate and onDestroy; logout walks it to finish every
	 * open screen.
	 */
	public static List activities = new ArrayList();
	
	/**
	 * The same queue object is handed to the RequestWorker in onCreate, so requests parked here
	 * before the worker exists go to it.
	 */
	private static RequestQueue pendingRequests = new RequestQueue();
	
	/**
	 * If the worker is null, as before onCreate or when called from another screen first, the
	 * message is added to the pending queue under its own lock.
	 */
	public static void dispatch(ApiResponse message) {
        if (worker != null) {
            worker.dispatch(message);
        } else {
        	synchronized (pendingRequests) {
	            pendingRequests.add(message);
        	}
        }
	}
	
	public static void send(ApiResponse message) {
        // Like dispatch, but it calls the worker's send, and it uses enqueue when the worker is
        // not up yet.
        if (worker != null) {
            worker.send(message);
        } else {
	        synchronized (pendingRequests) {
		        pendingRequests.enqueue(message);
		    }
	    }
	}
	
    /**
     * These statics outlive any single service instance, which is why onCreate reloads them from
     * the settings and onDestroy clears them.
     */
    static boolean loggedIn = false;
	private static String loginId;
	static String sessionId;
	private static int pollInterval = 100;
	public static boolean networkAvailable = false;

	private static int state = 0;
	private static long timestamp = 0;
	
	public static int getState() {
		return state;
	}
	public static void setState(int state) {
		ServiceCore.state = state;
	}
	public static long getTimestamp() {
		return timestamp;
	}
	public static void setTimestamp(long timestamp) {
		ServiceCore.timestamp = timestamp;
	}
	public static void setSessionId(String sessionId) {
		ServiceCore.sessionId = sessionId;
	}
	public static void setLoggedIn(boolean loggedIn) {
		ServiceCore.loggedIn = loggedIn;
	}
	public static void setLoginId(String loginId) {
		ServiceCore.loginId = loginId;
	}

	public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static String getLoginId() {
        return loginId;
    }
    
    public static String getSessionId() {
        return sessionId;
    }
    public static int getPollInterval() {
        return pollInterval;
    }
    
    public static long getWalkTime() {
    	return MotionDetector.getWalkTime();
    }
    
    public static long getRunTime() {
    	return MotionDetector.getRunTime();
    }
    
    public static long getStandTime() {
    	return MotionDetector.getStandTime();
    }
    
    /**
     * Left package-private alongside startMonitor; onCreate creates it, and logout and onDestroy
     * stop it.
     */
    FalldownMonitor falldownMonitor = null;
    private MotionDetector motionDetector = null;
    
    /**
     * If no monitor exists yet, one is created. An existing monitor is started again only when it
     * is not running, so repeated calls never start it twice.
     */
    public final void startMonitor() {
        if (falldownMonitor == null) {
            falldownMonitor = new FalldownMonitor(this);
        } else {
            if (!falldownMonitor.isRunning()) {
                falldownMonitor.start();
            }
        }
    }

    /**
     * Called once a login succeeds: location tracking starts again.
     */
    public final void onLoggedIn() {
        startMonitor();
    }

    private static long userInfoTime = 0;

    /**
     * The profile counts as expired a day after it was last asked for here.
     */
    public static boolean isUserInfoExpired() {
        // 86400000 ms is 24 hours. Because userInfoTime starts at 0, this is true until
        // refreshUserInfo first runs.
        return System.currentTimeMillis() - userInfoTime > 86400000L;
    }

    public final void refreshUserInfo() {
        // The time is taken when the request is sent, not when the reply arrives, so a failed
        // request still resets the 24-hour window.
        userInfoTime = System.currentTimeMillis();
        dispatch(new UserInfo(sessionId));
    }

    /**
     * Above this many waiting requests the oldest are dropped.
     */
    public static int getMaxQueueSize() {
        return 50;
    }

    public static boolean canceled = false;

    /**
     * The HTTP client the worker sends with. Message 1003 drops it; the worker then makes a new
     * one.
     */
    public static HttpClient connection;

    final ClientState clientState = new ClientState();

    UserSettings preferences;
    
    /**
     * Only acts when the saved state says the user is logged in but no session id is held. It
     * tries, in order, the saved sid, then a fresh login with the stored id and password, then the
     * Login screen.
     */
    public final void autoLogin() {
    	if (preferences == null) {
    		preferences = new UserSettings(this);
        }
        
        if (loggedIn && sessionId == null && preferences != null) {
            if (preferences.getSid() != null) {
                sessionId = preferences.getSid();
            } else if (preferences.getString("login_id", null) != null && preferences.getString("password", null) != null){
            	//get sid
            	LoginRequest request = new LoginRequest(preferences.getString("login_id", null), preferences.getString("password", null));
            	// Uses send rather than dispatch.
            	send(request);
            } else {
            	Intent intent = new Intent(this, Login.class);
                startActivity(intent);
            }
        }
    }
    
    /**
     * Only a held session triggers the full teardown; without one, just the loggedIn flag is
     * cleared.
     */
    public final void logout() {
        boolean visible = false;
        if (sessionId != null) {
        	// The logout response is set as the HTTP result's callback while holding that object's
        	// lock.
        	synchronized(httpResult){
        		LogoutResponse logoutResponse = new LogoutResponse(sessionId);
        		httpResult.setCallback(logoutResponse);
        	}
            sessionId = null;
            loggedIn = false;
            // The logged-out state and the cleared sid are written to the settings too, so that
            // onCreate and autoLogin do not bring the old session back.
            preferences.setLoginState(false);
            preferences.putString("sid", null);
            falldownMonitor.stop();
            // Every registered screen is finished. Whether any of them was in the foreground is
            // noted first, through its visible flag.
            for (Iterator i = activities.iterator(); i.hasNext();) {
            	BaseActivity a = (BaseActivity) i.next();
            	if (a != null) {
            		if (a.isVisible()) {
            			visible = true;
            		}
            		a.finish();
            	}
            }
            // The Login screen is raised only if the user was looking at one of the closed
            // screens. NEW_TASK is needed because the start comes from a service context.
            if (visible) {
	            Intent intent = new Intent(this, Login.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);
            }
        } else {
        	loggedIn = false;
        }
    }
    private Handler handler;
    protected SensorCollector sensorCollector;
    
    public final void handleRequest(ApiResponse message) {
    }
    private Handler.Callback handlerCallback = new ServiceCoreResultHandler(this);

    private BroadcastReceiver eventReceiver = new ServiceReceiver(this);
	private TaskDispatcher dispatcher;
    private BroadcastReceiver connectivityReceiver = new NetworkReceiver(this);
    private TimerTask pollTask = new StatusReportTask(this);
    private Timer pollTimer;
    private Timer heartbeatTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    static RequestWorker worker;

    protected HttpResult httpResult;
    private PushManager pushManager;
    
    ResponseHandler defaultHandler;
    
    /**
     * Maps a response type to its handler. registerHandler puts each under its getType key, so a
     * second handler with the same type replaces the first.
     */
    Map handlers = new HashMap();
    
    private void registerHandler(ResponseHandler handler) {
    	handlers.put(handler.getType(), handler);
    }
    
    boolean[] activeScreens = new boolean[5];
    
    @Override
    public void onCreate() {
        super.onCreate();
        falldownMonitor = new FalldownMonitor(this);
        motionDetector = new MotionDetector(this, null);
        motionDetector.start();

	    preferences = new UserSettings(this);
        
	    pollTimer = new Timer();
	    // StatusReportTask first runs 20 s after start, then every 120 s.
	    pollTimer.schedule(pollTask, 20000L, 120000L);
	    
	    // Session state is restored from the settings, so a service the system restarts picks up
	    // where it left off.
	    sessionId = preferences.getSid();
        loggedIn = preferences.isLoginState();
        loginId = preferences.getString("login_id", null);
        
        // The Handler is bound to the thread running onCreate, so results the dispatcher passes to
        // it reach ServiceCoreResultHandler there.
        handler = new Handler(handlerCallback);
        
        sensorCollector = new SensorCollector(this);
        
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Availability is read once here; with no active network it keeps its previous value.
        if (activeNetInfo != null) {
            networkAvailable = activeNetInfo.isAvailable();
        }
        
    	dispatcher = new TaskDispatcher();
    	httpResult = new HttpResult();
    	
    	dispatcher.setHandler(handler);
    	
    	// The error handler is kept outside the type map, unlike the handlers registered below.
    	defaultHandler = new ErrorResponseHandler(this, preferences);
    	registerHandler(new LoginResultHandler(this, preferences));
    	registerHandler(new NoopHandler(this, preferences));
    	registerHandler(new LogoutNoticeHandler(this, preferences));
    	registerHandler(new UserInfoHandler(this, preferences));
    	registerHandler(new SessionExpiredHandler(this, preferences));
    	registerHandler(new MessageHandler(this, preferences));
    	registerHandler(new LoginErrorHandler(this, preferences));
    	registerHandler(new ServiceStatusHandler(this, preferences));
    	
        if (dispatcher == null) {
	        dispatcher = new TaskDispatcher();
	        dispatcher.setHandler(handler);
        }
	    
        
        dispatcher.registerParser(new PositionParser());
        
        dispatcher.registerParser(new SidParser());
        dispatcher.registerParser(new ReqAckParser());
        dispatcher.registerParser(new StatusParser());
        
        dispatcher.registerParser(new ProfileParser());
        
        dispatcher.registerParser(new SimpleAckParser());
        dispatcher.registerParser(new ActivityAckParser());
        
        dispatcher.registerParser(new VersionParser());
        
        // The worker gets the pending queue, the dispatcher with all its parsers and the shared
        // HTTP result. Only after it is built do dispatch and send stop queueing.
        worker = new RequestWorker(this, pendingRequests, dispatcher, httpResult);
        worker.start();
        
        pushManager = new PushManager(this);
        pushManager.start();
        
        new ServiceKeeperThread(this).start();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvevik.emergencyphone");
        filter.addAction("com.fenvevik.emergencysms");
        filter.addAction("com.fenvevik.user.fall");
        filter.addAction("com.fenvevik.sendHttpsBeans");
        filter.addAction("com.fenvevik.response");
        filter.addAction("com.fenvevik.isAlive");
        filter.addAction("com.fenvevik.isClose");
        filter.addAction("com.fenvevik.network.servernoresponse");
        filter.addAction("com.fenvevik.service.service_b_isclose");
        filter.addAction("com.weif.interprocess.CHILDREN_SERVICE_CLOESD");
        filter.addAction("com.fenvevik.show.EMERGENCY_VETERINARY_ACTIVITY");
        filter.addAction("com.fenvevik.logout.activity");
        registerReceiver(eventReceiver, filter);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        heartbeatTimer = new Timer();
        // HeartbeatTask runs 1 ms after start and then every 1800000 ms, which is 30 minutes.
        heartbeatTimer.schedule(new HeartbeatTask(this), 1L, 1800000L);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// START_STICKY asks the system to recreate the service after it is killed. The start
		// intent itself is not used.
		return Service.START_STICKY;
	}
	
	@Override
    public void onDestroy() {
	    super.onDestroy();
        
        // The static session fields are cleared because they would otherwise outlive this
        // instance.
        sessionId = null;
	    loginId = null;
	    loggedIn = false;
	    Intent intent = new Intent();
		intent.setAction("com.fenvevik.service.service_a_isclose");
		sendBroadcast(intent);
		// The same Intent object is sent twice, with its action changed between the two sends.
		intent.setAction("com.weif.interprocess.OLDER_SERVICE_CLOESD");
		sendBroadcast(intent);
	    
	    unregisterReceiver(eventReceiver);
	    unregisterReceiver(connectivityReceiver);
	    pollTimer.cancel();
	    heartbeatTimer.cancel();
	    
	    if (falldownMonitor != null) {
	        falldownMonitor.stop();
	    }
	    if (motionDetector != null) {
	    	motionDetector.stop();
	    }
	    pushManager.stop();
    }
}
