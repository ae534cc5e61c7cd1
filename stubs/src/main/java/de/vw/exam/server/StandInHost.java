package de.vw.exam.server;

import javax.ejb.embeddable.EJBContainer;

/**
 * Stand-in for the host platform's start: boots OpenEJB's embeddable container with the EJB
 * modules on the class path (this module and the stand-in module exam) and keeps it up until the
 * process is stopped; the container is closed on the way out, so that the beans' @PreDestroy run.
 */
public final class StandInHost {
	private StandInHost() {
	}

	public static void main(String[] args) throws InterruptedException {
		EJBContainer container = EJBContainer.createEJBContainer();
		Runtime.getRuntime().addShutdownHook(new Thread(container::close));
		Thread.currentThread().join();
	}
}
