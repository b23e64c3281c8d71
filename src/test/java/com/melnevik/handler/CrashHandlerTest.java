/*
 * Checks that CrashHandler, initialized twice on a Robolectric application, writes an uncaught
 * exception's message to crash.log in the app's files folder. It also checks that the exception is
 * passed exactly once to the handler that was the default before init.
 */
package com.melnevik.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyAppContext waits for its missing classes
public class CrashHandlerTest {

	@Test
	public void crashIsLoggedToFileAndPassedOnOnceAfterRepeatedInit() throws Exception {
		// The runner's handler is restored in finally so later tests are not affected.
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		AtomicInteger passedOn = new AtomicInteger();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.incrementAndGet());
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			// A count of one after this second init shows that repeated initialization does not
			// forward a crash twice.
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			// Calls the installed default handler directly, as the runtime would for an uncaught
			// exception.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			assertEquals(1, passedOn.get());
			File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}
}
