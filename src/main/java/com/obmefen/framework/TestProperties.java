package com.obmefen.framework;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The run's settings, read once from test.properties in the working directory: each public static
 * field takes the value of the key with its name. Tests may assign the fields.
 */
public class TestProperties
{
  private static final String FILE_NAME = "test.properties";

  public static String BUILD_NAME, BUILD_NUM, GROUPS, PACKAGES, RUN_PARALLEL;
  public static String SELENIUM_BROWSER, SELENIUM_BROWSER_VERSION, WEBSITE;
  public static String DB_URL, DB_USER, DB_PASS;
  public static int RETRY_COUNT, THREAD_COUNT, DATA_PROVIDER_THREAD_COUNT;
  public static boolean DB_MODE;

  static {
    Properties properties = new Properties();
    try (InputStream is = new FileInputStream(FILE_NAME)) {
      properties.load(is);
      // getFields returns public fields only, so the private FILE_NAME is skipped. A field with no
      // key keeps its default: null, 0 or false.
      for (Field field : TestProperties.class.getFields()) {
        String value = properties.getProperty(field.getName());
        if (value == null)
          continue;
        value = value.trim();
        // A non-numeric int value throws NumberFormatException. Boolean.parseBoolean reads
        // anything but "true", in any case, as false.
        if (field.getType() == int.class)
          field.setInt(null, Integer.parseInt(value));
        else if (field.getType() == boolean.class)
          field.setBoolean(null, Boolean.parseBoolean(value));
        else
          field.set(null, value);
      }
    } catch (Exception e) {
      // Thrown from the static initializer, so first use of the class raises
      // ExceptionInInitializerError and later uses NoClassDefFoundError.
      throw new RuntimeException("Cannot read " + FILE_NAME + ": " + e.getMessage());
    }
  }
}
