/*
 * Looks up the Description and Name annotations on the MXBean interface. An operation is matched
 * to a method by its name and parameter count only, and an operation with no such method throws
 * IllegalArgumentException.
 */
package com.actimem.jmx.metadata;

import java.lang.reflect.Method;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * Stand-in for the JMX metadata helpers: an MXBean whose descriptions and parameter names are
 * taken from the Description and Name annotations of its interface.
 */
public class AnnotatedStandardMXBean extends StandardMBean {

	public <T> AnnotatedStandardMXBean(T implementation, Class<T> mxbeanInterface) throws NotCompliantMBeanException {
		super(implementation, mxbeanInterface, true);
	}

	@Override
	protected String getDescription(MBeanInfo info) {
		Description description = getMBeanInterface().getAnnotation(Description.class);
		return description == null ? super.getDescription(info) : description.value();
	}

	@Override
	protected String getDescription(MBeanOperationInfo op) {
		Description description = method(op).getAnnotation(Description.class);
		return description == null ? super.getDescription(op) : description.value();
	}

	@Override
	protected String getParameterName(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
		Name name = method(op).getParameters()[sequence].getAnnotation(Name.class);
		return name == null ? super.getParameterName(op, param, sequence) : name.value();
	}

	@Override
	protected String getDescription(MBeanOperationInfo op, MBeanParameterInfo param, int sequence) {
		Description description = method(op).getParameters()[sequence].getAnnotation(Description.class);
		return description == null ? super.getDescription(op, param, sequence) : description.value();
	}

	private Method method(MBeanOperationInfo op) {
		for (Method method : getMBeanInterface().getMethods()) {
			if (method.getName().equals(op.getName()) && method.getParameterCount() == op.getSignature().length) {
				return method;
			}
		}
		throw new IllegalArgumentException("No method for operation " + op.getName());
	}
}
