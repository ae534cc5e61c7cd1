package de.vw.exam.server.shared.common.em;

/**
 * Stand-in for the host platform's interceptor that opens the current entity manager; the
 * stand-in model is held in memory and needs none.
 */
public class CreateCurrentEntityManagerInterceptor {
}
