/*
 * Checked exception for failures while requesting repositories and importing their services,
 * offering the four usual Exception constructors.
 */
package de.vw.exam.server.serviceimport.repo.requester;

/**
 * Exception for any Problems on repository import.
 *
 */
public class RepoRequesterException extends Exception {
	private static final long serialVersionUID = -941605663119208428L;

	/**
	 * Leaves both message and cause null.
	 */
	public RepoRequesterException() {
	}

	public RepoRequesterException(String message, Throwable cause) {
		super(message, cause);
	}

	public RepoRequesterException(String message) {
		super(message);
	}

	public RepoRequesterException(Throwable cause) {
		super(cause);
	}

}
