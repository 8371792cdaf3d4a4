/*
 * Runs the sample suite end to end with Chrome and the report database. It checks the archive
 * written for the first run and for each retry, and the report rows saved for every run. A second
 * test makes every save fail and checks that each test's browser session is still closed. Both
 * tests set shared TestProperties fields, and a timestamped BUILD_NAME keeps each run's folders
 * and rows apart.
 */
package com.testng;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;

import com.norderia.FailedTestsReader;
import com.obmefen.framework.TestProperties;
import com.obmefen.sample.SampleSuite;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.Test;

public class SuiteRunnerTest {

	@Test
	public void sampleSuiteIsRunAndItsFailuresRetried() throws Exception {
		TestProperties.BUILD_NAME = "target/run-" + System.currentTimeMillis();
		TestProperties.SELENIUM_BROWSER = "*chrome";
		TestProperties.DB_MODE = true;
		// Archives are expected under BUILD_NAME/build/test-output, with one numbered folder per
		// run starting at archive1.
		File output = new File(TestProperties.BUILD_NAME, "build/test-output");

		TestNGInitiator.main(new String[0]);

		// RETRY_COUNT is 2: the first run and two retries of its failures.
		List<List<String>> failedPerRun = Arrays.asList(Arrays.asList("alwaysFails", "failsOnce"),
				Arrays.asList("alwaysFails"), Arrays.asList("alwaysFails"));
		// Three runs give exactly three archives. archive4 must not exist, which shows that
		// retrying stops after two retries.
		assertFalse(new File(output, "archive4").exists());
		for (int run = 1; run <= 3; run++) {
			File archive = new File(output, "archive" + run);
			if (run > 1) {
				// Each retry's run.xml is first read as text to check that it names no package. It
				// is then parsed for the methods it re-runs, which must be the previous run's
				// failures.
				String runXml = new String(Files.readAllBytes(new File(archive, "run.xml").toPath()));
				assertFalse(runXml.contains("<package"), "a retry selects by the failed class alone");
				List<String> retried = new FailedTestsReader().parseFailedMethods(archive + "/run.xml");
				retried.sort(null);
				assertEquals(retried, failedPerRun.get(run - 2));
			}
			List<String> screenshots = new ArrayList<String>();
			for (String name : new File(archive, "screenshots").list()) {
				byte[] png = Files.readAllBytes(new File(archive, "screenshots/" + name).toPath());
				// The files are named _Screenshot.jpg but must hold PNG data, checked by the
				// four-byte PNG signature.
				assertEquals(Arrays.copyOf(png, 4), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
				screenshots.add(name.replace("_Screenshot.jpg", ""));
			}
			screenshots.sort(null);
			// Only failed tests get a screenshot, so each archive's names equal that run's
			// failures.
			assertEquals(screenshots, failedPerRun.get(run - 1));
		}

		try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + TestProperties.DB_URL,
				TestProperties.DB_USER, TestProperties.DB_PASS)) {
			PreparedStatement query = connection.prepareStatement("select archive_count, test_name, status from report"
					+ " where build_name = ? order by archive_count, test_name");
			query.setString(1, TestProperties.BUILD_NAME);
			List<String> rows = new ArrayList<String>();
			ResultSet result = query.executeQuery();
			while (result.next()) {
				rows.add(result.getInt(1) + " " + result.getString(2) + " " + result.getString(3));
			}
			// archive_count is 0 for the first run and N for the N-th retry. failsOnce passes on
			// retry 1, passes is never re-run, and outsideGroup, outside the sample group, has no
			// row.
			assertEquals(rows, Arrays.asList("0 alwaysFails fail", "0 failsOnce fail", "0 passes success",
					"1 alwaysFails fail", "1 failsOnce success", "2 alwaysFails fail"));
		}
	}

	@Test
	public void sessionsCloseWhenTheResultCannotBeSaved() {
		TestProperties.BUILD_NAME = "target/unsaved-" + System.currentTimeMillis();
		TestProperties.SELENIUM_BROWSER = "*chrome";
		TestProperties.DB_MODE = true;
		String pass = TestProperties.DB_PASS;
		// A wrong password makes every save of a result fail.
		TestProperties.DB_PASS = pass + "-wrong";
		try {
			// failsOnce stays out, so that the other test still sees its first run fail.
			for (String method : new String[] { "passes", "alwaysFails" }) {
				// drivers is cleared for each method so that only the session opened by this run
				// is counted.
				SampleSuite.drivers.clear();
				try {
					// Each method runs alone in its own suite, built from the sample group, the
					// sample package and the sample class.
					SuiteRunner.runSuite(SuiteRunner.buildSuite(Arrays.asList("sample"), Arrays.asList("com.obmefen.sample"),
							Arrays.asList(method), SampleSuite.class.getName()), TestProperties.BUILD_NAME);
				} catch (RuntimeException e) {
					// The failed save ends the run.
				}
				assertEquals(SampleSuite.drivers.size(), 1);
				// A null session id means the session was quit even though saving the result
				// threw.
				assertNull(((RemoteWebDriver) SampleSuite.drivers.get(0)).getSessionId(), method + "'s session is closed");
			}
		} finally {
			TestProperties.DB_PASS = pass;
		}
	}
}
