/*
 * Forwards trace, debug, info and error messages unchanged to the log4j Logger given at
 * construction.
 */
package sbgc.utils;

import org.apache.log4j.Logger;

/**
 * Thin wrapper around a log4j Logger.
 */
public class Log {
	private final Logger logger;

	public Log(Logger logger) {
		this.logger = logger;
	}

	public void trace(String msg) {
		logger.trace(msg);
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void error(String msg) {
		logger.error(msg);
	}
}
