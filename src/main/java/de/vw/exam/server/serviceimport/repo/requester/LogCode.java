/*
 * Builds each constant's code as PREFIX plus four digits; constants without a start value continue
 * their predecessor's run, looked up in a list that each constant joins during construction.
 */
package de.vw.exam.server.serviceimport.repo.requester;

import de.vw.exam.server.shared.common.log.ILogCode;

import java.util.ArrayList;
import java.util.List;

public enum LogCode implements ILogCode {
	DBG(0),
	INFO(1),
	JOB_INFO,
	REPO_REQUESTER,
	JGIT;

	public final static String PREFIX = "SIRR";

	private final String code;
	private final int startValue;
	private final int baseOrdinal;

	/**
	 * Nested holder, since enum constructors cannot read the enum's own non-constant static
	 * fields.
	 */
	private interface Helper {
		List<LogCode> VALUES = new ArrayList<>(3);
	}

	LogCode() {
		LogCode predecessor = Helper.VALUES.get(ordinal() - 1);
		this.startValue = predecessor.startValue;
		this.baseOrdinal = predecessor.baseOrdinal;
		// E.g. JGIT: ordinal 4, base 1 (INFO), start 1, gives value 4 and code SIRR0004.
		int value = ordinal() - baseOrdinal + startValue;
		this.code = this.calculateInitialCode(value);
	}

	LogCode(final int startValue) {
		this.startValue = startValue;
		this.baseOrdinal = ordinal();
		this.code = this.calculateInitialCode(startValue);
	}

	private String calculateInitialCode(int value) {
		Helper.VALUES.add(this.ordinal(), this);
		return PREFIX + String.format("%04d", value);
	}

	@Override
	public String code() {
		return code;
	}
}
