package com.cn.tallatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Starts the backend replacement with fresh data for each test, where the app's proxy setting
 * sends its requests.
 */
public class BackendRule extends ExternalResource {
	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		// A new server for each test reads DATA_FILE again, so one test's changes never reach the
		// next.
		server = new BackendServer(BackendServer.DATA_FILE).start(BackendServer.PORT);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** does what a user does while the backend can't be reached, then lets the app handle the failure */
	public void unreachable(Runnable action) throws Exception {
		server.stop();
		action.run();
		settle();
		// Started again on the same object so that after() can stop it.
		server.start(BackendServer.PORT);
	}

	/** does what a user does while the backend holds its answers, then lets it answer */
	public void answersAfter(Runnable action) throws Exception {
		// The action runs with the server's lock held; the answers come only after it returns,
		// during settle().
		synchronized (server) {
			action.run();
		}
		settle();
	}

	/** runs the main looper for half a second, long enough for the backend's answers */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** runs the main looper until the app has handled the backend's answer */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each turn runs the main looper so callbacks posted from the app's request threads are
		// handled. The 10 ms sleep lets those threads move on.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
