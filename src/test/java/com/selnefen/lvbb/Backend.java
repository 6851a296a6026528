/*
 * Controls the local backend server the tests talk to. start launches the Python server at most
 * once per JVM, waits up to 10 s for it to listen and then resets its data. state, failNext and
 * cleartext reach the server's /stub endpoints through request. waitFor is the polling loop all
 * tests share: it idles the main looper between checks, because the app's replies come in on other
 * threads and post back to it.
 */
package com.selnefen.lvbb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helper: starts the backend stand-in (stubs/backend/server.py) once, on the address that the
 * hosts file (-Djdk.net.hosts.file) gives the app's host names, with its output in the file that
 * -Dbackend.log names, and resets and reads its state.
 */
public final class Backend {
	private static final String BASE = "http://api.service.example:70";
	private static Process server;

	private Backend() {
	}

	/** Makes sure the stand-in runs and gives it back its seed data; the phone is at its default place. */
	public static synchronized void start() throws Exception {
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
		// The server field keeps this to one process per JVM, even if an earlier start never came
		// up. The loop then waits up to 100 rounds of 100 ms.
		if (!listening()) {
			if (server == null) {
				// Port 70 on the address that the host name resolves to; the server's output and
				// errors go into one log file.
				server = new ProcessBuilder("python3", new File("stubs/backend/server.py").getAbsolutePath(), "70", address())
						.redirectErrorStream(true).redirectOutput(new File(System.getProperty("backend.log"))).start();
				// The hook kills the server when the JVM exits.
				Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			}
			for (int i = 0; i < 100 && !listening(); i++) {
				Thread.sleep(100);
			}
		}
		// The reset runs on every call, also when the server was already running.
		request("POST", "/stub/reset");
	}

	/** The stand-in's whole state, as its /stub/state answers it. */
	public static JSONObject state() throws Exception {
		return new JSONObject(request("GET", "/stub/state"));
	}

	/** Makes the stand-in answer the next call of an app path (e.g. "messages/list") with HTTP 500. */
	public static void failNext(String path) throws Exception {
		request("POST", "/stub/fail?path=" + path);
	}

	/** Whether the app has called the path (e.g. "user/login") over plain http, not https. */
	public static boolean cleartext(String path) throws Exception {
		// optJSONArray gives null when the state has no _cleartext key, which counts as no calls.
		JSONArray calls = state().optJSONArray("_cleartext");
		for (int i = 0; calls != null && i < calls.length(); i++) {
			if (calls.getString(i).equals(path)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (the app's network work runs on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time. It is checked after the condition, so a condition that
		// holds on the last round still passes. The 50 ms sleep gives the network threads time
		// between rounds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(50);
		}
	}

	private static String address() throws Exception {
		return InetAddress.getByName("api.service.example").getHostAddress();
	}

	private static boolean listening() {
		// One connection attempt, closed at once; any failure, including name resolution, means
		// not listening.
		try (Socket s = new Socket(address(), 70)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String request(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod(method);
		// getInputStream throws on an HTTP error status, so a failing stub endpoint surfaces as an
		// exception. The body is read whole as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
