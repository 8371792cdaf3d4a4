/*
 * Checks that updating the database settings rewrites the JDBC URL, user and password in a
 * persistence.xml but keeps the driver as it was. The file is written at the path the updater
 * reports and removed afterwards.
 */
package com.norderia;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.testng.annotations.Test;
import org.w3c.dom.NodeList;

public class PersistenceXmlUpdaterTest {

	@Test
	public void databaseSettingsAreRewritten() throws Exception {
		PersistenceXmlUpdater updater = new PersistenceXmlUpdater();
		File file = new File(updater.getPersistenceXmlPath());
		// mkdirs returns true only when it created the folder, so the finally block deletes the
		// folder only if this test made it.
		boolean madeFolder = file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<persistence><persistence-unit name=\"report\"><properties>"
				+ "<property name=\"javax.persistence.jdbc.url\" value=\"jdbc:mysql://old:1/old\"/>"
				+ "<property name=\"javax.persistence.jdbc.user\" value=\"old\"/>"
				+ "<property name=\"javax.persistence.jdbc.driver\" value=\"com.mysql.jdbc.Driver\"/>"
				+ "<property name=\"javax.persistence.jdbc.password\" value=\"old\"/>"
				+ "</properties></persistence-unit></persistence>").getBytes());
		try {
			updater.updateDatabaseSettings("db.example", "3307", "alice", "secret", "shop");

			NodeList properties = new XmlFileAccess().loadDocument(file.getPath()).getElementsByTagName("property");
			String[] values = new String[properties.getLength()];
			for (int i = 0; i < values.length; i++) {
				values[i] = properties.item(i).getAttributes().getNamedItem("value").getNodeValue();
			}
			assertEquals(values, new String[] { "jdbc:mysql://db.example:3307/shop", "alice", "com.mysql.jdbc.Driver", "secret" });
		} finally {
			file.delete();
			if (madeFolder)
				file.getParentFile().delete();
		}
	}
}
