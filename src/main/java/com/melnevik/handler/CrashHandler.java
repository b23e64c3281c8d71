package com.melnevik.handler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash.log in the app's files folder, then
 * hands the exception on to the handler that was in place before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private File mLogFile;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mLogFile = new File(context.getFilesDir(), "crash.log");
		// A second init keeps the first previous handler, so the chain never points back here.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// FileWriter does not append, so each crash overwrites crash.log and only the latest trace
		// is kept.
		try (PrintWriter out = new PrintWriter(new FileWriter(mLogFile))) {
			ex.printStackTrace(out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + mLogFile, e);
		}
		// The previous handler runs last, so the log is written before it can end the process.
		// Without a previous handler, the exception stops here.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
