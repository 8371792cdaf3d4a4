/*
 * Reads test data from YAML files, plain text files or a MySQL table. loadYaml parses a whole file
 * into a map keyed by its top-level names. getYamlValue parses the file again on every call to
 * look up one key. queryRandomValue opens and closes its own connection on each call and returns
 * one matching "val" row chosen at random. readFile returns a file's lines joined into one string.
 */
package com.obmefen.framework.utils;

import com.obmefen.framework.TestProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.yaml.snakeyaml.Yaml;

public class TestDataLoader<T>
{
  public Map<String, T> loadYaml(String fileName)
  {
    // Declared outside the try so the finally block can close the stream even when parsing throws.
    InputStream is = null;
    try {
      is = new FileInputStream(new File(fileName));
      Yaml yaml = new Yaml();
      // Unchecked: values are whatever the parser produced, so a wrong T fails only when a
      // caller uses the value.
      return yaml.load(is);
    }
    catch (Exception e)
    {
      // Any failure, such as a missing file or invalid YAML, prints its stack trace and becomes a
      // RuntimeException that names the file.
      e.printStackTrace();
      throw new RuntimeException(
        "UNABLE TO LOAD REQUESTED YAML file: " + fileName);
    } finally {
      if (is != null)
        try {
          // Errors on close are ignored, so they cannot replace the parsed result or the exception
          // already thrown.
          is.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  public T getYamlValue(String fileName, String key) {
    // Each call builds a new loader and reads the file again; a key not in the map gives null.
    return new TestDataLoader<T>().loadYaml(fileName).get(key);
  }

  /** Returns a random "val" of the rows in the given table whose name equals the key, or null if none. */
  public String queryRandomValue(String tableName, String key) {
    Connection connection = null;
    ResultSet resultSet = null;
    String URL = "jdbc:mysql://" + TestProperties.DB_URL;
    String user = TestProperties.DB_USER;
    String pass = TestProperties.DB_PASS;
    List<String> result = new ArrayList<String>();
    try {
      Class.forName("com.mysql.jdbc.Driver");
      connection = DriverManager.getConnection(URL, user, pass);
      // Only the key is bound as a parameter, and the table name becomes part of the statement
      // text, so it must name a table with name and val columns.
      String query = "select val from " + tableName + " where name=?";
      PreparedStatement preparedStatement = connection
        .prepareStatement(query);
      preparedStatement.setString(1, key);
      resultSet = preparedStatement.executeQuery();
      while (resultSet.next()) {
        result.add(resultSet.getString("val"));
      }
      // No match returns null; the finally block still closes the connection.
      if (result.isEmpty())
        return null;
      // Example: three matching rows give nextInt(3), an index from 0 to 2, each equally likely.
      return result.get(new Random().nextInt(result.size()));
    } catch (Exception e) { e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
    finally {
        try {
          if (connection != null)
            connection.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
  }

  public static String readFile(String filePath) {
    String readLine = "";
    String content = "";
    try (FileInputStream fStream = new FileInputStream(filePath);
      BufferedReader br = new BufferedReader(new InputStreamReader(
        fStream))) {
      // readLine drops line terminators and the lines are joined with nothing between them, so a
      // file holding "a\nb" yields "ab".
      while ((readLine = br.readLine()) != null)
        content = content + readLine;
    } catch (Exception e) {
      // Any read failure, including a missing file, becomes a RuntimeException carrying only the
      // message.
      throw new RuntimeException(e.getMessage());
    }
    return content;
  }
}
