package de.vw.exam.server.shared.common.callercontext;

import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

/**
 * Stand-in for the host platform's version picker: which version of a branch a caller sees.
 */
public class VersionPicker {
	private final long id;
	private final long targetBranchId;
	private final Long domainId;
	private final VersionPickerKind kind;
	private final boolean active;

	public VersionPicker(long id, long targetBranchId, Long domainId, VersionPickerKind kind, boolean active) {
		this.id = id;
		this.targetBranchId = targetBranchId;
		this.domainId = domainId;
		this.kind = kind;
		this.active = active;
	}
}
