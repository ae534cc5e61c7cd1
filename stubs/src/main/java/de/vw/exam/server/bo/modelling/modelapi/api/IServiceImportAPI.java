package de.vw.exam.server.bo.modelling.modelapi.api;

/**
 * Stand-in for the host platform's service import.
 */
public interface IServiceImportAPI {
	void run(String sessionId, ServiceImportInfos infos);
}
