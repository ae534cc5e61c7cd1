package de.vw.exam.server.data.design.po.structure;

/**
 * Stand-in for the host platform's stored version picker; the stand-in model is not versioned and
 * holds none.
 */
public class XmVersionPickerPO {
	private long id;
	private long targetBranchId;
	private Long domainId;

	public long getId() {
		return id;
	}

	public long getTargetBranchId() {
		return targetBranchId;
	}

	public Long getDomainId() {
		return domainId;
	}
}
