package de.vw.exam.server.shared.common;

import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the host platform's helpers of administration beans.
 */
public final class AdminBeansUtil {
	private AdminBeansUtil() {
	}

	/** The given model ids that the host holds, once each and in their order. */
	public static Collection<String> getUniqueModelIds(EntityManagerFactoryInitializerLocal emfInitializer, String[] modelIds) {
		Set<String> known = emfInitializer.getModelIds();
		Set<String> result = new LinkedHashSet<>();
		for (String modelId : modelIds) {
			if (known.contains(modelId)) {
				result.add(modelId);
			}
		}
		return result;
	}
}
