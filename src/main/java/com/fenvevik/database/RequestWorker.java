/*
 * A single daemon thread drains a RequestQueue that other threads fill through dispatch, which
 * appends, and send, which puts a request at the head; both then wake the thread. run waits on the
 * worker's own monitor, with the poll interval as timeout, until next yields a task, and then
 * calls process outside the lock. process calls the dispatcher's hooks in a fixed order around one
 * POST and finally resets the shared HttpResult. The HTTP client is built once, on first use, into
 * ServiceCore.connection and reused after that.
 */
package com.fenvevik.database;

import com.fenvevik.model.ApiResponse;
import com.fenvevik.model.RequestQueue;
import com.fenvevik.net.HttpResult;
import com.fenvevik.net.dispatch.TaskDispatcher;
import com.fenvevik.surface.ServiceCore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Takes requests off the queue one at a time and runs each through the dispatcher: it POSTs the
 * request's JSON and hands the reply to the parsers and handlers. A pending logout is sent before
 * anything else. While there is no network (mode 0) the queue is held.
 */
public final class RequestWorker extends Thread {
	private ServiceCore service;
	private RequestQueue queue;
	private TaskDispatcher dispatcher;
	private HttpResult result;
	private UserSettings settings;
	private boolean waiting = false;
	/**
	 * Mode 0 holds the queue. next sets it to 0 when the network is gone, and only setMode sets it
	 * back.
	 */
	private int mode = 1;

	public RequestWorker(ServiceCore service, RequestQueue queue, TaskDispatcher dispatcher, HttpResult result) {
		super("RequestWorker");
		setDaemon(true);
		this.service = service;
		this.queue = queue;
		this.dispatcher = dispatcher;
		this.result = result;
		this.settings = new UserSettings(service);
	}

	public final void dispatch(ApiResponse request) {
		queue.add(request);
		wakeUp();
	}

	public final void send(ApiResponse request) {
		queue.enqueue(request);
		wakeUp();
	}

	public final boolean isWaiting() {
		return waiting;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * notifyAll needs the monitor that run waits on, hence synchronized.
	 */
	public final synchronized void wakeUp() {
		notifyAll();
	}

	private ApiResponse next() {
		// The pending logout comes first and is returned even in mode 0.
		if (result.getCallback() != null) {
			return result.getCallback();
		}
		if (!ServiceCore.networkAvailable) {
			mode = 0;
		}
		return mode == 0 ? null : queue.poll();
	}

	@Override
	public final void run() {
		while (true) {
			ApiResponse task;
			synchronized (this) {
				// The wait has a timeout, so the network flag and the callback are checked again
				// every poll interval even without a wakeUp.
				while ((task = next()) == null) {
					waiting = true;
					try {
						wait(ServiceCore.getPollInterval());
					} catch (InterruptedException e) {
						// An interrupt that arrives while a task is processed makes the next wait
						// throw, once next returns null.
						return;
					}
				}
				waiting = false;
			}
			// Outside the lock, so callers of dispatch and send are not blocked during the HTTP
			// call.
			process(task);
		}
	}

	private void process(ApiResponse task) {
		dispatcher.prepare(queue, result);
		dispatcher.manageQueue(task, queue, result);
		try {
			if (ServiceCore.connection == null) {
				ServiceCore.connection = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new TlsSocketFactory()).build())).build();
			}
			HttpPost post = new HttpPost(address(task.getUrl()));
			JSONObject json = task.toJson();
			post.setEntity(new StringEntity(json == null ? "{}" : json.toString(), ContentType.APPLICATION_JSON));
			result.setResponse(ServiceCore.connection.execute(post));
		} catch (Exception e) {
			// On any failure, the parse and later hooks still run, with the result as onError left
			// it.
			dispatcher.onError(e, result);
		}
		dispatcher.parseResponse(task, queue, service, result);
		dispatcher.onPostProcess(task, queue, service, result);
		dispatcher.finish(result);
		dispatcher.onComplete(result);
		synchronized (result) {
			// A logout set while this task was out is kept for the next round.
			ApiResponse logout = result.getCallback() == task ? null : result.getCallback();
			result.reset();
			result.setCallback(logout);
		}
	}

	/**
	 * The server setting, when set, replaces the backend's base address.
	 */
	private String address(String url) {
		String server = settings.getString("server", null);
		return server == null ? url : url.replace("https://203.0.113.10", server);
	}

	/**
	 * TLS straight from the platform. Android's own legacy org.apache.http classes (Robolectric's
	 * too) clash with the library's SSLConnectionSocketFactory, so that one is not used.
	 */
	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
		private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			if (local != null) {
				socket.bind(local);
			}
			socket.connect(remote, timeout);
			// The TLS layer gets the host name rather than the resolved address.
			return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose is true, so closing the TLS socket also closes the connected plain socket.
			return factory.createSocket(socket, target, port, true);
		}
	}
}
