package de.vw.exam.server.data.design.so.tag;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host platform's tag assignments of an element: its stereotype assignments by
 * the XML id of their stereotype.
 */
public class TagAssignmentsSO extends LinkedHashMap<String, TagStereotypeAssignmentSO> {
	private static final long serialVersionUID = 1L;

	public TagAssignmentsSO() {
	}

	/** A copy of the given assignments, tag values included. */
	public TagAssignmentsSO(TagAssignmentsSO source) {
		source.forEach((stereoXmlId, assign) -> put(stereoXmlId, new TagStereotypeAssignmentSO(assign)));
	}
}
