package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;

/**
 * Stand-in for the host platform's model element.
 */
public interface IElement {
	long getId();

	Long getPOId();

	String getName();

	/** Whether a version of the element is visible to the caller. */
	boolean hasVersion();

	/** The visible version, or null. */
	IElementVersionPO getVersion();
}
