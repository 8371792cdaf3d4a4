/*
 * Checks loading YAML files as whole maps and single keys, picking a random value from a database
 * table by key, and joining a text file's lines. The database test needs the MySQL server named by
 * test.properties, and it creates, fills and drops its own table.
 */
package com.obmefen.framework.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.obmefen.framework.TestProperties;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.testng.annotations.Test;

public class TestDataLoaderTest {

	@Test
	public void yamlValuesAreLoaded() throws Exception {
		File yaml = File.createTempFile("data", ".yaml");
		yaml.deleteOnExit();
		// The nested map, the flow list and the number are parsed into a Java map, a list and an
		// Integer, which the asserts below compare against.
		Files.write(yaml.toPath(), Arrays.asList("user:", "  name: alice", "  roles: [admin, dev]", "count: 3"));

		Map<String, Object> user = new TestDataLoader<Map<String, Object>>().getYamlValue(yaml.getPath(), "user");
		assertEquals(user.get("name"), "alice");
		assertEquals(user.get("roles"), Arrays.asList("admin", "dev"));
		assertEquals(new TestDataLoader<Object>().loadYaml(yaml.getPath()).get("count"), 3);
		// A key absent from the file gives null rather than an exception, while a missing file
		// raises a RuntimeException whose message ends with the path.
		assertNull(new TestDataLoader<Object>().getYamlValue(yaml.getPath(), "missing"));
		try {
			new TestDataLoader<Object>().loadYaml("no-such.yaml");
			fail("a missing file must fail");
		} catch (RuntimeException e) {
			assertEquals(e.getMessage(), "UNABLE TO LOAD REQUESTED YAML file: no-such.yaml");
		}
	}

	@Test
	public void randomValueComesFromRowsWithTheKey() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + TestProperties.DB_URL,
				TestProperties.DB_USER, TestProperties.DB_PASS); Statement statement = connection.createStatement()) {
			statement.execute("create table if not exists test_data (name varchar(32), val varchar(32))");
			// The table is emptied first so that city matches exactly the two rows inserted here.
			statement.execute("delete from test_data");
			PreparedStatement insert = connection.prepareStatement("insert into test_data values (?, ?)");
			for (String[] row : new String[][] { { "city", "Oslo" }, { "city", "Lima" }, { "color", "red" } }) {
				insert.setString(1, row[0]);
				insert.setString(2, row[1]);
				insert.execute();
			}
			try {
				TestDataLoader<String> loader = new TestDataLoader<String>();
				// The pick is random, so it is drawn ten times; every draw must be one of the two
				// city rows and never the color row.
				for (int i = 0; i < 10; i++) {
					assertTrue(Arrays.asList("Oslo", "Lima").contains(loader.queryRandomValue("test_data", "city")));
				}
				assertEquals(loader.queryRandomValue("test_data", "color"), "red");
				// A key with no rows yields null.
				assertNull(loader.queryRandomValue("test_data", "size"));
			} finally {
				statement.execute("drop table test_data");
			}
		}
	}

	@Test
	public void readFileJoinsTheLines() throws Exception {
		File text = File.createTempFile("text", ".txt");
		text.deleteOnExit();
		Files.write(text.toPath(), Arrays.asList("first", "second"));
		// Lines are joined with no separator, so first and second give firstsecond.
		assertEquals(TestDataLoader.readFile(text.getPath()), "firstsecond");
	}
}
