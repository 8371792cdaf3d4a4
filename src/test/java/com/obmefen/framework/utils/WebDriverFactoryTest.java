/*
 * Starts real browser sessions through WebDriverFactory against the loopback sample page, both
 * locally and through a Selenium grid hub started in this JVM, with and without a proxy
 * auto-config script. It also checks the capabilities chosen per browser name. A further test runs
 * main in a child JVM to check that a failed start ends the process with exit code 1.
 */
package com.obmefen.framework.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.obmefen.framework.TestProperties;
import com.obmefen.sample.SampleSuite;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openqa.grid.selenium.GridLauncher;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class WebDriverFactoryTest {
	private String pageUrl;

	@BeforeClass
	public void servePage() throws Exception {
		// The same server also answers /proxy.pac, the script the proxy tests pass by URL.
		pageUrl = SampleSuite.servePage();
	}

	/** Opens the url, checks the title of the sample page and quits the session. */
	private void openAndQuit(WebDriver driver, String url) {
		try {
			driver.get(url);
			assertEquals(driver.getTitle(), SampleSuite.TITLE);
		} finally {
			// Quitting in finally ends the session even when the page load or the title check
			// fails, so no browser is left running.
			WebDriverFactory.quitDriver(driver);
		}
	}

	@Test
	public void localDriversOpenAPage() {
		openAndQuit(WebDriverFactory.createDriver("*none"), pageUrl);
		RemoteWebDriver chrome = (RemoteWebDriver) WebDriverFactory.createDriver("*chrome");
		openAndQuit(chrome, pageUrl);
		// A null session id after quitting shows that quitDriver ended the session.
		assertNull(chrome.getSessionId());
	}

	/** Starts the browser args[0], through the proxy auto-config URL args[1] when it is given. */
	public static void main(String[] args) {
		// Run only as a child process by aFailedStartExitsWithAnErrorAndItsCause, because a failed
		// start is expected to end the JVM.
		if (args.length > 1)
			WebDriverFactory.createDriverWithProxy(args[0], args[1]);
		else
			WebDriverFactory.createDriver(args[0]);
	}

	@Test
	public void aFailedStartExitsWithAnErrorAndItsCause() throws Exception {
		// Both the direct and the proxy start are tried, and each has the chrome driver path set
		// to a file that does not exist, so the start fails.
		for (String[] args : new String[][] { { "*chrome" }, { "*chrome", pageUrl + "proxy.pac" } }) {
			List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
					"-cp", System.getProperty("java.class.path"), "-Dwebdriver.chrome.driver=no-such-driver",
					WebDriverFactoryTest.class.getName()));
			command.addAll(Arrays.asList(args));
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// The merged output is read in full before waitFor so the child cannot block on a full
			// pipe. It must mention the missing driver, which shows that the cause was printed.
			String output = new String(process.getInputStream().readAllBytes());
			assertEquals(process.waitFor(), 1, output);
			assertTrue(output.contains("no-such-driver"), output);
		}
	}

	@Test
	public void proxyAutoConfigIsUsed() {
		// sample.invalid resolves nowhere: only the auto-config script's proxy serves it.
		openAndQuit(WebDriverFactory.createDriverWithProxy("*chrome", pageUrl + "proxy.pac"), "http://sample.invalid/");
	}

	@Test
	public void remoteDriversOpenAPageThroughAHub() throws Exception {
		int port;
		// Port 0 yields a free port. The socket is closed before the hub binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GridLauncher.main(new String[] { "-port", String.valueOf(port) });
		openAndQuit(WebDriverFactory.createRemoteDriver("localhost", port, "*none", pageUrl), pageUrl);
		openAndQuit(WebDriverFactory.createRemoteDriverWithProxy("localhost", port, "*none", pageUrl,
				pageUrl + "proxy.pac"), "http://sample.invalid/");
	}

	@Test
	public void capabilitiesFollowTheBrowserName() {
		// An unrecognised browser name falls back to Firefox capabilities.
		assertEquals(WebDriverFactory.createCapabilities("*unknown").getBrowserName(), "firefox");
		String version = TestProperties.SELENIUM_BROWSER_VERSION;
		// The version is taken from the shared property, so it is set for this check and restored
		// in finally.
		TestProperties.SELENIUM_BROWSER_VERSION = "11";
		try {
			DesiredCapabilities ie = WebDriverFactory.createCapabilities("*iexplore");
			assertEquals(ie.getBrowserName(), "internet explorer");
			assertEquals(ie.getCapability("ensureCleanSession"), true);
			assertEquals(ie.getVersion(), "11");
		} finally {
			TestProperties.SELENIUM_BROWSER_VERSION = version;
		}
	}
}
