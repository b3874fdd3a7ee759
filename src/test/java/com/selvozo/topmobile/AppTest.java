/*
 * Base for Robolectric app tests: start clears the static fields of MainActivity, YoutubeWeb and
 * MyappLication.manager, because statics outlive a single test. It then checks that the
 * application queued DownLoadService, creates that service and sets up MainActivity. Subclasses
 * call start first and drive the UI with tap. They use idle and await to run main-looper tasks and
 * to wait for worker threads, serve for a local HTTP server, and shown and color to read the
 * screen.
 */
package com.selvozo.topmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvozo.topmobile.activity.MainActivity;
import com.selvozo.topmobile.activity.MyappLication;
import com.selvozo.topmobile.fragment.YoutubeWeb;
import com.sun.net.httpserver.HttpServer;
import com.zhuiji7.filedownloader.download.DownLoadService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Starts the app in Robolectric as Android would, each test as a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final int RED = Color.parseColor("#D81A24");
	protected MyappLication app;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected void start() throws Exception {
		for (Class<?> c : new Class<?>[] { MainActivity.class, YoutubeWeb.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Handler fields keep their value; every other static goes back to its type's
				// default, which is 0 for int, false for boolean and null for the rest.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() != Handler.class) {
					f.setAccessible(true);
					f.set(null, f.getType() == int.class ? 0 : f.getType() == boolean.class ? false : null);
				}
			}
		}
		Field manager = MyappLication.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
		app = (MyappLication) RuntimeEnvironment.getApplication();
		// The first service the application started must be DownLoadService; it is then created
		// with that same intent, so its onCreate runs as it would on a device.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownLoadService.class, service).create();
		// setup drives the activity through create, start and resume and makes it visible, so the
		// layout exists when tests look up views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** A server on 127.0.0.1 that answers path with body and anything else with 404; the test stops it. */
	protected static HttpServer serve(String path, byte[] body) throws IOException {
		// Port 0 lets the system pick a free port, which callers read back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getPath leaves out the query, so a request for "/clip.mp4?again" is still served as
			// "/clip.mp4".
			boolean found = exchange.getRequestURI().getPath().equals(path);
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(found ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		return server;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Waits up to 10 s for a worker thread, running the main looper between checks, until done holds. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// 200 checks 50 ms apart give the 10 s limit; on timeout it returns quietly, and the
		// caller's next assertion fails instead.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	protected void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The view of the one fragment that shows in R.id.content (the fragment manager wraps each). */
	protected View shown() {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
		View shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				// A second visible child fails here; with no visible child the method returns
				// null.
				assertEquals(null, shown);
				shown = ((ViewGroup) content.getChildAt(i)).getChildAt(0);
			}
		}
		return shown;
	}

	protected int color(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}
}
