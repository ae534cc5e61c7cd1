package de.vw.exam.shared.common.util;

/**
 * Stand-in for the host platform's string helpers.
 */
public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
