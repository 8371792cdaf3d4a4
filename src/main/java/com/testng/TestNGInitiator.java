package com.testng;

/**
 * Entry point of the testNG test execution
 */
public class TestNGInitiator {
	/**
	 * This is the main function that calls for {@link SuiteRunner} to run testNG tests
	 * @param args Test running arguments
	 */
	public static void main(String args[]) {
		// Command line arguments are ignored; every setting comes from TestProperties.
		SuiteRunner.runTestSuites();
	}
}
