/*
 * Mutable logger options. The defaults are a method count of 2 and level FULL, and each setter
 * returns this so calls can be chained.
 */
package com.teldaza.hellohsk.utils.logger;

public class Settings {
	private int methodCount = 2;
	private LogLevel logLevel = LogLevel.FULL;

	public Settings setMethodCount(int methodCount) {
		this.methodCount = methodCount;
		return this;
	}

	public int getMethodCount() {
		return methodCount;
	}

	public Settings setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
		return this;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}
}
