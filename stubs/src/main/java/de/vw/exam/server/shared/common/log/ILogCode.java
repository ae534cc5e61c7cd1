package de.vw.exam.server.shared.common.log;

/**
 * Stand-in for the host platform's log code: the code that leads each log line.
 */
public interface ILogCode {
	String code();
}
