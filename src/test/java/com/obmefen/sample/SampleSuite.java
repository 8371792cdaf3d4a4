package com.obmefen.sample;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.obmefen.framework.utils.DriverHolder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import org.openqa.selenium.WebDriver;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

/**
 * The sample suite that test.properties points the runner at: in the "sample" group one test
 * passes, one fails on its first run only and one always fails; one test is outside the group.
 * Each opens a page served on a loopback port.
 */
public class SampleSuite {
	public static final String TITLE = "Sample page";
	private static String pageUrl = null;
	/**
	 * Static, so a retry in the same JVM sees the earlier run's count.
	 */
	private static int failsOnceRuns = 0;
	/** Every browser session that a test opened. */
	public static final List<WebDriver> drivers = new Vector<WebDriver>();

	/**
	 * Serves a page titled TITLE on a free loopback port and returns its URL. At /proxy.pac it
	 * serves a proxy auto-config script that sends requests for the host sample.invalid to this
	 * server, as a proxy, and all others direct.
	 */
	public static String servePage() throws Exception {
		// Port 0 lets the OS pick a free port. A backlog of 0 means the system default.
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Built after binding, so the script can name the server's actual port.
		String pac = "function FindProxyForURL(url, host) { return host == 'sample.invalid' ? 'PROXY localhost:"
				+ page.getAddress().getPort() + "' : 'DIRECT'; }";
		respond(page, "/", "text/html", "<html><head><title>" + TITLE + "</title></head><body>sample</body></html>");
		respond(page, "/proxy.pac", "application/x-ns-proxy-autoconfig", pac);
		// The server's thread takes the daemon flag of the thread that starts it: started from a
		// daemon thread, it does not keep the JVM alive after the run.
		Thread starter = new Thread(page::start);
		starter.setDaemon(true);
		starter.start();
		// Waits only until start returns. The server keeps serving on its own thread.
		starter.join();
		return "http://localhost:" + page.getAddress().getPort() + "/";
	}

	private static void respond(HttpServer server, String path, String contentType, String content) {
		server.createContext(path, exchange -> {
			byte[] body = content.getBytes();
			exchange.getResponseHeaders().add("Content-Type", contentType);
			// The length is known up front and sent as Content-Length, so the body must be exactly
			// these bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			// Closing ends the exchange. Without it the browser keeps waiting for the response.
			exchange.close();
		});
	}

	/**
	 * alwaysRun serves the page even when group filtering excludes this method.
	 */
	@BeforeSuite(alwaysRun = true)
	public void setUp() throws Exception {
		// Started once per JVM, so retries in the same JVM reuse the server.
		if (pageUrl == null)
			pageUrl = servePage();
	}

	private void openPage() {
		WebDriver driver = DriverHolder.getInstance().getDriver();
		// Recorded before loading, so a session still counts if the page fails to load.
		drivers.add(driver);
		driver.get(pageUrl);
		assertEquals(driver.getTitle(), TITLE);
	}

	@Test(groups = "sample")
	public void passes() {
		openPage();
	}

	@Test(groups = "sample")
	public void failsOnce() {
		openPage();
		// Pre-increment: the first run sees 1 and fails, and later runs see 2 or more and pass.
		assertTrue(++failsOnceRuns > 1, "fails on its first run");
	}

	@Test(groups = "sample")
	public void alwaysFails() {
		openPage();
		fail("always fails");
	}

	@Test(groups = "other")
	public void outsideGroup() {
		openPage();
	}
}
