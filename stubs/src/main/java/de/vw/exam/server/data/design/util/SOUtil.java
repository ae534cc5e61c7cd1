package de.vw.exam.server.data.design.util;

import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.so.tag.TagValueSO;

/**
 * Stand-in for the host platform's lookups in tag assignments, by XML id.
 */
public final class SOUtil {
	private SOUtil() {
	}

	/** The assignment of the stereotype, or null when the element does not carry it. */
	public static TagStereotypeAssignmentSO getAssign(TagAssignmentsSO tagAssignments, String stereoXmlId) {
		return tagAssignments.get(stereoXmlId);
	}

	/** The tag value, or null when there is no assignment or no value. */
	public static TagValueSO getTagValue(TagStereotypeAssignmentSO assign, String tagDefXmlId) {
		return getTagValue(assign, tagDefXmlId, false);
	}

	/** As above, but with create a missing value is added to the assignment. */
	public static TagValueSO getTagValue(TagStereotypeAssignmentSO assign, String tagDefXmlId, boolean create) {
		if (assign == null) {
			return null;
		}
		return create ? assign.computeIfAbsent(tagDefXmlId, id -> new TagValueSO()) : assign.get(tagDefXmlId);
	}
}
