/*
 * Checks that CrashHandler writes an uncaught exception to the file at
 * FileConstant.OJUJU_FOLDER_LOG and also passes it on to the handler that was the default before
 * it was installed.
 */
package com.cn.tallatec.application;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cn.tallatec.properties.FileConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		// the application set CrashHandler as the default handler; the one before it is our recorder
		final Throwable[] handedOn = new Throwable[1];
		// The recorder must be the default when init runs, so that CrashHandler takes it as the
		// handler to pass exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("station list broke");
		});
		crashing.start();
		// Joining waits until the thread has died and its exception has gone through the handler,
		// so the log is written before it is read.
		crashing.join();

		String log = new String(Files.readAllBytes(new File(FileConstant.OJUJU_FOLDER_LOG).toPath()), "UTF-8");
		assertTrue(log, log.contains("IllegalStateException: station list broke"));
		// handedOn[0] is only set if CrashHandler passed the exception on to the recorder.
		assertSame(IllegalStateException.class, handedOn[0].getClass());
	}
}
