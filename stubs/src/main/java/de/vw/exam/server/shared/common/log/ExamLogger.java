package de.vw.exam.server.shared.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform's logger: hands on to java.util.logging, each line led by the log
 * code and formatted with String.format.
 */
public final class ExamLogger {
	private final Logger logger;

	private ExamLogger(Logger logger) {
		this.logger = logger;
	}

	public static ExamLogger getLogger(Class<?> source) {
		return new ExamLogger(Logger.getLogger(source.getName()));
	}

	public void info(ILogCode code, String message, Object... args) {
		logger.info(line(code, message, args));
	}

	public void error(ILogCode code, Throwable cause, String message, Object... args) {
		logger.log(Level.SEVERE, line(code, message, args), cause);
	}

	private static String line(ILogCode code, String message, Object... args) {
		return code.code() + " " + String.format(message, args);
	}
}
