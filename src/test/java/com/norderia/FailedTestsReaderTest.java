/*
 * Checks that the failed-tests reader takes the method names and the class name from a TestNG
 * failed-suite file, and that it rejects a file with no methods using a message that names the
 * path. Each test first writes its XML into the target folder through write.
 */
package com.norderia;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.testng.annotations.Test;

public class FailedTestsReaderTest {

	/**
	 * Prefixes the XML declaration and a DOCTYPE naming a remote DTD, as TestNG's own files have.
	 * The file goes into the target folder, which must already exist for Files.write to succeed.
	 */
	private static File write(String name, String xml) throws Exception {
		File file = new File("target", name);
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE suite SYSTEM \"http://testng.org/testng-1.0.dtd\">\n" + xml).getBytes());
		return file;
	}

	@Test
	public void failedMethodsAndClassAreRead() throws Exception {
		// As TestNG writes it: the DTD is named on the web, and a comment follows </class>.
		String path = write("testng-failed.xml", "<suite name=\"Failed suite\">\n  <test name=\"t\">\n    <classes>\n"
				+ "      <class name=\"com.example.Shop\">\n        <methods>\n          <include name=\"setUp\"/>\n"
				+ "          <include name=\"buy\"/>\n          <include name=\"pay\"/>\n        </methods>\n"
				+ "      </class> <!-- com.example.Shop -->\n    </classes>\n  </test>\n</suite>\n").getPath();

		FailedTestsReader reader = new FailedTestsReader();
		// setUp is among the includes, but the expected list holds only buy and pay, so the reader
		// must leave it out.
		assertEquals(reader.parseFailedMethods(path), Arrays.asList("buy", "pay"));
		assertEquals(reader.parseFailedClassName(path), "com.example.Shop");
	}

	@Test
	public void fileWithoutMethodsCannotBeProcessed() throws Exception {
		String path = write("no-methods.xml", "<suite name=\"s\"/>").getPath();
		try {
			new FailedTestsReader().parseFailedMethods(path);
			fail("a file without methods must fail");
		} catch (Exception e) {
			// The message is compared exactly, so it has to be built from the path string as it
			// was passed in.
			assertEquals(e.getMessage(), path + " file cannot be processed");
		}
	}
}
