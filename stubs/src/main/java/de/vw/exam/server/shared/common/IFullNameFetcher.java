package de.vw.exam.server.shared.common;

/**
 * Stand-in for the host platform's source of element full names.
 */
public interface IFullNameFetcher {
}
