package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;

/**
 * Stand-in for the host platform's stored version of an element: its key, its lock value, and
 * the tag assignments stored with it.
 */
public interface IElementVersionPO {
	Key getId();

	long getLockv();

	TagAssignmentsSO getTagAssignments();

	/** The key of an element version. */
	final class Key {
		private final long elementId;

		public Key(long elementId) {
			this.elementId = elementId;
		}

		public long getElementId() {
			return elementId;
		}
	}
}
