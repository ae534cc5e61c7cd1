package de.vw.exam.server.shared.common.callercontext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's caller context: the version pickers of the calling thread.
 */
public final class CallerContext {
	private static final ThreadLocal<List<VersionPicker>> VERSION_PICKERS = ThreadLocal.withInitial(ArrayList::new);

	private CallerContext() {
	}

	public static void addVersionPicker(VersionPicker picker) {
		VERSION_PICKERS.get().add(picker);
	}
}
