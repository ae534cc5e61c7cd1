package de.vw.exam.shared.ws1.basetypes;

/**
 * Stand-in for the host platform's kinds of model elements.
 */
public enum ElementKind {
	PACKAGE
}
