/*
 * Checks the session first, then hands each change to ModelAPILocal.store in list order.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Stand-in for the host platform's changes to the model: stores changed tag assignments in the
 * stand-in model.
 */
@Stateless
public class ChangeModelAPILocal implements IChangeModelAPI {
	@EJB
	private GeneratorModelAPILocal generatorModelAPI;

	@EJB
	private ModelAPILocal modelAPI;

	@Override
	public void saveOnImport(String sessionId, SaveContext saveContext) {
		generatorModelAPI.checkSession(sessionId);
		for (ModifySOData<TagAssignmentsSO> data : saveContext.getModifySOData()) {
			modelAPI.store(data.getElementId(), data.getSO(), data.getLockv());
		}
	}
}
