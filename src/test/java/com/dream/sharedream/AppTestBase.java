/*
 * Each test gets its own BackendServer on a free port, and the JVM's http.proxyHost and
 * http.proxyPort send every plain-HTTP request there whatever host the app names; answerError and
 * restartServer only move the proxy port. Helpers advance the main looper in steps so results
 * posted by the app's background threads get handled, or, in sentOffMain, hold it still to show a
 * request left the main thread.
 */
package com.dream.sharedream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dream.sharedream.view.MyListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts a fresh backend stand-in for each test and points the JVM's HTTP proxy at it, so the app's
 * own URLs reach it; helpers drive the main looper while the app's threads talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;
	private HttpServer failing;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back through port().
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// touch mode, as after a user's tap
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	@After
	public void stopServer() {
		// Stopped even after answerError, which only moved the proxy away from it.
		server.stop();
		if (failing != null) {
			failing.stop(0);
		}
	}

	/** From now on every call gets status 500, as a server that fails would answer. */
	protected void answerError() throws IOException {
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			// The HTTP code is 200 so the app's 200 check passes; only the JSON status says 500.
			byte[] body = "{\"status\":500,\"msg\":\"error\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		failing.start();
		// The first server keeps running but no longer receives calls.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
	}

	/** Restarts the stand-in on the seeded data as edit changes it. */
	protected void restartServer(Consumer<JsonObject> edit) throws IOException {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		edit.accept(data);
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		// BackendServer reads backend.data while starting; cleared right after so later starts use
		// the default data.
		System.setProperty("backend.data", file.toString());
		server = BackendServer.start(0);
		System.clearProperty("backend.data");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Holds once the list's adapter has told of a change from now on. */
	protected static BooleanSupplier changed(ListView list) {
		// An array so the observer can set the flag the returned check reads.
		boolean[] told = new boolean[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0] = true;
			}
		});
		// Only changes after this call count; earlier ones were never observed.
		return () -> told[0];
	}

	/** Taps the list's last row, its loading footer. */
	protected static void tapLoadingRow(ListView lv) {
		// getView builds the footer view for the last position; the id passed is 0.
		lv.performItemClick(lv.getAdapter().getView(lv.getCount() - 1, null, lv), lv.getCount() - 1, 0);
	}

	protected static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
	}

	/** Saves what a login saves, for the seeded user. */
	protected static void loggedIn() {
		// commit writes at once, so screens created next already see the login.
		prefs().edit().putString("username", "demo").putString("password", "123456")
				.putString("phone", "13800000000").putInt("userid", 1).putBoolean("AUTO_LOGIN", true).commit();
	}

	/** Runs the main looper until the condition holds (a view not there yet may throw); fails after 15 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round first runs everything queued on the main looper, then checks.
			shadowOf(Looper.getMainLooper()).idle();
			RuntimeException notYet = null;
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// Kept as the cause if time runs out.
				notYet = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time", notYet);
			}
			try {
				// Short sleeps give background threads time between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Scrolls to the list's end until the condition holds: as for a user, a page still coming takes no second request. */
	protected static void scrollToEndUntil(ListView list, BooleanSupplier condition) {
		waitFor(() -> {
			// Reselected each round because a new page grows the list and moves its end.
			list.setSelection(list.getCount() - 1);
			return condition.getAsBoolean();
		});
	}

	/** Waits for the activity that from starts next, and starts it as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] intent = new Intent[1];
		// The assignment inside the check keeps the intent that ended the wait.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(intent[0].getComponent().getClassName())) {
			throw new AssertionError("started " + intent[0].getComponent().getClassName());
		}
		// Built from the captured intent, so getIntent and its extras match what the app sent.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** A real 40 x 30 JPEG. */
	protected static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoded by ImageIO, so the bytes form a valid JPEG file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Runs trigger, then waits with the main looper held still until the server gets call (bean.method): a request left to the main thread never comes. */
	protected void sentOffMain(Runnable trigger, String call) throws InterruptedException {
		// Cleared first so an older call cannot satisfy the wait.
		server.calls.clear();
		trigger.run();
		long end = System.currentTimeMillis() + 5000;
		// The main looper is not idled here, so work posted to it stays queued.
		while (!server.calls.contains(call)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(call + " was not sent off the main thread");
			}
			Thread.sleep(20);
		}
	}

	/** Pulls the list down past its header and lets go. */
	protected static void pull(MyListView list) {
		long t = SystemClock.uptimeMillis();
		// Calls onTouchEvent directly, skipping dispatch; down at 0 records the start.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// Moves at 100, 400 up to 1900; with RATIO 3 the last gives 633 px of pull, past any
		// header shorter than that.
		for (int y = 100; y <= 2000; y += 300) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idled so work the click posts runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stands in for the system's media scanner, which the framework asks about a camera's file:// output (the app targets SDK 22): hands the file back. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
