package de.vw.exam.server.bo.modelling.modelapi.api.local;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.ejb.EJB;
import javax.ejb.Singleton;

/**
 * Stand-in for the host platform's sessions on a model: login opens one on the model that the
 * stand-in model holds, logout closes it.
 */
@Singleton
public class GeneratorModelAPILocal {
	@EJB
	private ModelAPILocal modelAPI;

	private final Set<String> sessions = new HashSet<>();

	public String login(String modelId, String userId, String userRole, String language, String runId) {
		if (!modelAPI.getModelId().equals(modelId)) {
			throw new IllegalArgumentException("Unknown model " + modelId);
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.add(sessionId);
		return sessionId;
	}

	public void logout(String sessionId) {
		sessions.remove(sessionId);
	}

	/** Refuses a session that is not open. */
	public void checkSession(String sessionId) {
		if (!sessions.contains(sessionId)) {
			throw new IllegalStateException("No open session " + sessionId);
		}
	}
}
