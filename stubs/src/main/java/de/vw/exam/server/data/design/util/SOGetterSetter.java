package de.vw.exam.server.data.design.util;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

/**
 * Stand-in for the host platform's reader of serialized objects.
 */
public final class SOGetterSetter {
	private SOGetterSetter() {
	}

	/** A copy of the tag assignments stored with the version, to change and save. */
	public static TagAssignmentsSO getTagAssignmentsSO(IFullNameFetcher fullNameFetcher, IElementVersionPO version) {
		return new TagAssignmentsSO(version.getTagAssignments());
	}
}
