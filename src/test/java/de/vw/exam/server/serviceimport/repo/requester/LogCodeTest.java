/*
 * Checks that the code method of each LogCode constant, taken in declaration order, gives SIRR0000
 * up to SIRR0004 with no gaps.
 */
package de.vw.exam.server.serviceimport.repo.requester;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class LogCodeTest {

	@Test
	public void codesRunOnFromTheLastExplicitStartValue() {
		assertEquals(asList("SIRR0000", "SIRR0001", "SIRR0002", "SIRR0003", "SIRR0004"), Stream.of(LogCode.values()).map(LogCode::code).collect(Collectors.toList()));
	}
}
