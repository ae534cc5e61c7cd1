package de.vw.exam.server.data.core.idgenerator;

import java.util.UUID;

/**
 * Stand-in for the host platform's id generator.
 */
public final class RandomIDGenerator {
	private static final RandomIDGenerator INSTANCE = new RandomIDGenerator();

	public static RandomIDGenerator get() {
		return INSTANCE;
	}

	public String randomUUID() {
		return UUID.randomUUID().toString();
	}
}
