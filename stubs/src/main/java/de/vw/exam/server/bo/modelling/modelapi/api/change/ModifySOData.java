package de.vw.exam.server.bo.modelling.modelapi.api.change;

/**
 * Stand-in for the host platform's change of an element's serialized object, made on the version
 * with the given lock value.
 */
public class ModifySOData<T> {
	private final long elementId;
	private final T so;
	private final long lockv;

	public ModifySOData(long elementId, T so, long lockv) {
		this.elementId = elementId;
		this.so = so;
		this.lockv = lockv;
	}

	public long getElementId() {
		return elementId;
	}

	public T getSO() {
		return so;
	}

	public long getLockv() {
		return lockv;
	}
}
