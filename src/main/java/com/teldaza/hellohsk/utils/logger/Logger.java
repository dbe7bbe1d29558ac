/*
 * A static facade over one shared LoggerPrinter. The printer formats a message with String.format,
 * adds a throwable's stack trace, and writes the result with android.util.Log. The tag and the
 * Settings belong to that single printer, so init and t change them for every later call made
 * anywhere in the app. json and xml log their text unchanged at debug level.
 */
package com.teldaza.hellohsk.utils.logger;

import android.util.Log;

/** Logs through android.util.Log under one tag, unless the level is NONE. */
public final class Logger {
	private static final Printer printer = new LoggerPrinter();

	public static Settings init(String tag) {
		return printer.init(tag);
	}

	/**
	 * The tag passed here replaces the shared tag for all later calls, not only the next one, and
	 * it also sets methodCount to 0.
	 */
	public static Printer t(String tag) {
		return printer.t(tag, 0);
	}

	public static void d(String message, Object... args) {
		printer.d(message, args);
	}

	public static void e(String message, Object... args) {
		printer.e(message, args);
	}

	public static void e(Throwable throwable, String message, Object... args) {
		printer.e(throwable, message, args);
	}

	public static void i(String message, Object... args) {
		printer.i(message, args);
	}

	public static void w(String message, Object... args) {
		printer.w(message, args);
	}

	public static void json(String json) {
		printer.json(json);
	}

	private static class LoggerPrinter implements Printer {
		private String tag = "Logger";
		private final Settings settings = new Settings();

		@Override
		public Settings init(String tag) {
			this.tag = tag;
			return settings;
		}

		@Override
		public Printer t(String tag, int methodCount) {
			this.tag = tag;
			settings.setMethodCount(methodCount);
			return this;
		}

		private void log(int priority, Throwable throwable, String message, Object... args) {
			// Only NONE turns output off. Under any other level, every priority is written.
			if (settings.getLogLevel() == LogLevel.NONE) {
				return;
			}
			// A message without arguments skips String.format, so a literal % in it prints as
			// written. A null message logs an empty line.
			String text = message == null ? "" : (args.length == 0 ? message : String.format(message, args));
			if (throwable != null) {
				// The stack trace goes on new lines after the message, in the same Log entry.
				text += "\n" + Log.getStackTraceString(throwable);
			}
			Log.println(priority, tag, text);
		}

		@Override
		public void d(String message, Object... args) {
			log(Log.DEBUG, null, message, args);
		}

		@Override
		public void e(String message, Object... args) {
			log(Log.ERROR, null, message, args);
		}

		@Override
		public void e(Throwable throwable, String message, Object... args) {
			log(Log.ERROR, throwable, message, args);
		}

		@Override
		public void w(String message, Object... args) {
			log(Log.WARN, null, message, args);
		}

		@Override
		public void i(String message, Object... args) {
			log(Log.INFO, null, message, args);
		}

		@Override
		public void v(String message, Object... args) {
			log(Log.VERBOSE, null, message, args);
		}

		@Override
		public void wtf(String message, Object... args) {
			log(Log.ASSERT, null, message, args);
		}

		@Override
		public void json(String json) {
			d(json);
		}

		@Override
		public void xml(String xml) {
			d(xml);
		}
	}
}
