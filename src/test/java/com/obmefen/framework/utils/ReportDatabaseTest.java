/*
 * Checks that a save raises a RuntimeException when the connection is refused, and that a save
 * closes only its own connection.
 */
package com.obmefen.framework.utils;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.fail;

import com.obmefen.framework.TestProperties;

import org.testng.annotations.Test;

public class ReportDatabaseTest {

	@Test
	public void failedConnectionIsRaised() {
		String pass = TestProperties.DB_PASS;
		// Appending to the shared password makes the login fail. The finally block restores it
		// because every later test reads the same field.
		TestProperties.DB_PASS = pass + "-wrong";
		try {
			new ReportDatabase().saveTestResult("test", "description", "success", "log");
			fail("a refused connection must fail");
		} catch (RuntimeException e) {
			// expected
		} finally {
			TestProperties.DB_PASS = pass;
		}
	}

	@Test
	public void aSaveLeavesOtherConnectionsOpen() throws Exception {
		ReportDatabase first = new ReportDatabase();
		first.connect();
		try {
			new ReportDatabase().saveTestResult("test", "description", "success", "log");
			// A second instance's save must not close the first instance's open connection.
			assertFalse(first.connection.isClosed(), "a save closes only its own connection");
		} finally {
			first.connection.close();
		}
	}
}
