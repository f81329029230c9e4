package kd.bos.logging;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's logger: hands each call on to a log4j Logger.
 */
public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void warn(String msg) {
		logger.warn(msg);
	}

	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	public void error(String msg) {
		logger.error(msg);
	}

	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

	public void error(Throwable t) {
		logger.error(t.getMessage(), t);
	}
}
