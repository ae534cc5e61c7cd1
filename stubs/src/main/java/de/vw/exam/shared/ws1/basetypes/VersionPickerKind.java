package de.vw.exam.shared.ws1.basetypes;

/**
 * Stand-in for the host platform's kinds of version pickers.
 */
public enum VersionPickerKind {
	LATEST,
	NON_VERSIONED
}
