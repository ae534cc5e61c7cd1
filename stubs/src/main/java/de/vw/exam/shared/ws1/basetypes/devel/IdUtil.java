package de.vw.exam.shared.ws1.basetypes.devel;

/**
 * Stand-in for the host platform's id conversions: the stand-in model uses one long id per
 * element, its XML id is that id as text, and 0 is no id.
 */
public final class IdUtil {
	public static final long NULLID_PO = 0L;

	private IdUtil() {
	}

	public static boolean isNull(Long id) {
		return id == null || id == NULLID_PO;
	}

	public static long asVAL(Long id) {
		return id;
	}

	public static Long asPO(long id) {
		return id;
	}

	public static String asXML(Long id) {
		return String.valueOf(id);
	}
}
