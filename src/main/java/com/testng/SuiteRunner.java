package com.testng;

import com.obmefen.framework.TestProperties;
import com.obmefen.framework.testng.ScreenshotReportListener;
import com.obmefen.framework.utils.ArchiveCounter;
import com.norderia.FailedTestsReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.testng.TestNG;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlInclude;
import org.testng.xml.XmlPackage;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

/**
 * Runs the test cases and retries them again when they fail
 */
public class SuiteRunner {
	/**
	 * Runs all the specified test cases and retries them again for failed tests
	 */
	public static void runTestSuites() {
		List<String> groupList = new ArrayList<String>();
		List<String> packageList = new ArrayList<String>();
		List<String> methodList = new ArrayList<String>();
		String testOutputPath = null, failedClassName = null;
		int runCount = 0;
		
		try {
			packageList = loadPackages();

			// Run 0 runs the configured groups, and runs 1 to RETRY_COUNT rerun only the failures,
			// so there are at most RETRY_COUNT + 1 runs.
			do {
				// Record the current run number used for the archive folder
				ArchiveCounter.setArchiveCount(runCount);
				// If running just the tests for the first time
				if (runCount == 0) {
					groupList = loadTestGroups();
					// Run again for the test cases that failed
				} else {
					// Run N reads the failed list written by the previous run, which wrote its
					// output to archive N (for example, run 1 reads archive1).
					testOutputPath = TestProperties.BUILD_NAME + "/" + "build/test-output/archive" + (runCount) + "/testng-failed.xml";
					File failedXml = new File(testOutputPath);
					
					// When the previous run wrote no testng-failed.xml, the whole method returns
					// and no more retries are made.
					if(!failedXml.exists()){
						return;
					}
					// Groups stay as they were on the first run, so on retries the included
					// methods are still filtered by those groups.
					methodList = new FailedTestsReader().parseFailedMethods(testOutputPath);
					failedClassName = new FailedTestsReader().parseFailedClassName(testOutputPath);
				}
				XmlSuite suite = buildSuite(groupList, packageList, methodList, failedClassName);
				runSuite(suite, TestProperties.BUILD_NAME);
				writeSuiteXml(suite, runCount);
				runCount++;
			} while (runCount <= TestProperties.RETRY_COUNT);
		} catch (Exception e1) {
			// Any exception stops all remaining retries and is only printed.
			System.out.println(e1);
		}
	}

	/**
	 * Builds a new test suite using the xml configurations
	 * @param groupList
	 * @param packageList
	 * @param methodList
	 * @param className
	 */
	public static XmlSuite buildSuite(List<String> groupList, List<String> packageList, List<String> methodList, String className) {
		XmlSuite suite = new XmlSuite();
		suite.setName("Sanity");
		suite.setParallel(TestProperties.RUN_PARALLEL);
		suite.setThreadCount(TestProperties.THREAD_COUNT);
		suite.setDataProviderThreadCount(TestProperties.DATA_PROVIDER_THREAD_COUNT);

		XmlTest test = new XmlTest(suite);
		test.setJunit(false);
		test.setName("iWAFTest");
		test.setIncludedGroups(groupList);
		// On the first run methodList is empty, so no class filter is added and only the groups
		// and packages select tests.
		if (!methodList.isEmpty()) {
			List<XmlClass> classes = new ArrayList<XmlClass>();
			List<XmlInclude> methods = new ArrayList<XmlInclude>();
			for (String method : methodList) {
				methods.add(new XmlInclude(method));
			}
			// All failed methods are put under the single class name read from the failed file.
			XmlClass cls = new XmlClass();
			cls.setName(className);
			cls.setIncludedMethods(methods);
			classes.add(cls);
			test.setClasses(classes);
		}

		List<XmlPackage> packages = new ArrayList<XmlPackage>();
		for (String packageName : packageList) {
			packages.add(new XmlPackage(packageName));
		}
		// On a retry the failed class alone selects the tests.
		if (methodList.isEmpty())
			test.setXmlPackages(packages);

		return suite;
	}

	/**
	 * Runs the test suite using testNG framework built within iWAF
	 * @param suite
	 * @param buildName
	 */
	public static void runSuite(XmlSuite suite,String buildName) {
		List<XmlSuite> suites = new ArrayList<XmlSuite>();
		suites.add(suite);
		TestNG tng = new TestNG();
		// This is the archive count plus one, so run 0 writes to archive1, which matches the retry
		// path and writeSuiteXml.
		String outputDirectory = buildName +"/" + "build/test-output/archive"+ (ArchiveCounter.getArchiveCount() +1);
		tng.setOutputDirectory(outputDirectory);
		tng.setXmlSuites(suites);
		tng.addListener(new ScreenshotReportListener());
		tng.run();
	}

	/**
	 * Loads test groups
	 */
	public static List<String> loadTestGroups() {
		List<String> testCaseGroups = null;
		String groups;

		testCaseGroups = new ArrayList<String>();

		groups = TestProperties.GROUPS;
		testCaseGroups.addAll(Arrays.asList(groups.split("\\s*,\\s*")));
		return testCaseGroups;
	}

	/**
	 * Loads test packages for execution
	 */
	public static List<String> loadPackages() {
		List<String> packageList = new ArrayList<String>();
		String packages;

		packages = TestProperties.PACKAGES;
		packageList.addAll(Arrays.asList(packages.split("\\s*,\\s*"))); 

		return packageList;
	}

	/**
	 * Writes the XML suite for test case execution
	 * @param suite
	 * @param countArchive
	 */
	public static void writeSuiteXml(XmlSuite suite, int countArchive) {
		FileWriter fstream = null;
		BufferedWriter out = null;
		try {
			// This path must match the output directory used by runSuite. It relies on that folder
			// already existing after the run; if it does not, the error is only printed.
			fstream = new FileWriter(TestProperties.BUILD_NAME +"/"+ "build/test-output/archive" + (countArchive+1) + "/run.xml");
			out = new BufferedWriter(fstream);
			out.write(suite.toXml());
			out.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}


}
