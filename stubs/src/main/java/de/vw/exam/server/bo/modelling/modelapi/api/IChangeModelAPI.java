package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;

/**
 * Stand-in for the host platform's changes to the model.
 */
public interface IChangeModelAPI {
	void saveOnImport(String sessionId, SaveContext saveContext);
}
