package de.vw.exam.server.data.design.so.tag;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host platform's stereotype assignment of an element: its tag values by the XML
 * id of their tag definition.
 */
public class TagStereotypeAssignmentSO extends LinkedHashMap<String, TagValueSO> {
	private static final long serialVersionUID = 1L;

	public TagStereotypeAssignmentSO() {
	}

	/** A copy of the tag values of the given assignment. */
	public TagStereotypeAssignmentSO(TagStereotypeAssignmentSO source) {
		source.forEach((tagDefXmlId, tagValue) -> computeIfAbsent(tagDefXmlId, id -> new TagValueSO()).setValue(tagValue.getValue()));
	}
}
