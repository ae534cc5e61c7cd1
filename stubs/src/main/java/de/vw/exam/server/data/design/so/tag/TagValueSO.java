package de.vw.exam.server.data.design.so.tag;

/**
 * Stand-in for the host platform's tag value.
 */
public class TagValueSO {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
