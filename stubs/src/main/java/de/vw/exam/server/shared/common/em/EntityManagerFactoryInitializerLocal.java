package de.vw.exam.server.shared.common.em;

import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;

import java.util.Collections;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Singleton;

/**
 * Stand-in for the host platform's set-up of the models' storage: it knows the one model that the
 * stand-in model holds.
 */
@Singleton
public class EntityManagerFactoryInitializerLocal {
	@EJB
	private ModelAPILocal modelAPI;

	public Set<String> getModelIds() {
		return Collections.singleton(modelAPI.getModelId());
	}
}
