package de.vw.exam.server.shared.common;

import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.log.ILogCode;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * Stand-in for the host platform's MBean helpers: MBeans are registered at the platform MBeanServer
 * as de.vw.exam:name=NAME.
 */
public final class MBeanUtil {
	private MBeanUtil() {
	}

	public static void registerMBean(Object mbean, String name) {
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, objectName(name));
		} catch (JMException e) {
			throw new IllegalStateException("Failed to register MBean " + name, e);
		}
	}

	public static void unregisterMBean(String name) {
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName(name));
		} catch (JMException e) {
			throw new IllegalStateException("Failed to unregister MBean " + name, e);
		}
	}

	/** Logs the failure and answers an exception of JDK types only, which a remote JMX client can read. */
	public static RuntimeException logAndCreateJMXRuntimeException(ILogCode code, Class<?> source, Exception e, String message) {
		ExamLogger.getLogger(source).error(code, e, message);
		return new RuntimeException(message + " " + e.getMessage());
	}

	private static ObjectName objectName(String name) throws JMException {
		return new ObjectName("de.vw.exam", "name", name);
	}
}
