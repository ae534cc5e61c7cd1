package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

/**
 * Stand-in for the host platform's full names of the elements that a version refers to, read
 * through the model API.
 */
public class FullNameModelAPIFetcher implements IFullNameFetcher {
	private final ModelAPILocal modelAPI;
	private final IElementVersionPO version;

	public FullNameModelAPIFetcher(ModelAPILocal modelAPI, IElementVersionPO version) {
		this.modelAPI = modelAPI;
		this.version = version;
	}
}
