/*
 * Saves one row per test outcome into a MySQL report table, opening a new connection for each save
 * and closing it afterwards. saveTestResult calls connect itself, so callers need no prior setup,
 * and all connection settings come from TestProperties.
 */
package com.obmefen.framework.utils;

import com.obmefen.framework.TestProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class ReportDatabase
{
  /**
   * Replaced on every connect; each instance has its own, so concurrent saves through separate
   * instances do not share a connection.
   */
  public Connection connection = null;

  public void connect() {
    try {
      Class.forName("com.mysql.jdbc.Driver");
      String URL = "jdbc:mysql://" + TestProperties.DB_URL;
      String user = TestProperties.DB_USER;
      String pass = TestProperties.DB_PASS;
      connection = DriverManager.getConnection(URL, user, pass);
    } catch (Exception e) {
      // Only the message is kept; the original exception's type and stack are dropped.
      throw new RuntimeException(e.getMessage());
    }
  }

  public void saveTestResult(String testCaseName, String testCaseDescription, String testCaseStatus, String log) {
    try {
      connect();
      // The nine values must match the report table's column count and order: build name, build
      // number, archive count, test name, description, status, log, browser, browser version.
      String query = "insert into report values(?,?,?,?,?,?,?,?,?)";
      PreparedStatement stmnt = connection.prepareStatement(query);
      stmnt.setObject(1, TestProperties.BUILD_NAME);
      stmnt.setObject(2, TestProperties.BUILD_NUM);
      // Stores the archive count as it is, one less than the folder number the failure screenshot
      // path uses.
      stmnt.setObject(3, ArchiveCounter.getArchiveCount());
      stmnt.setString(4, testCaseName);
      stmnt.setString(5, testCaseDescription);
      stmnt.setString(6, testCaseStatus);
      stmnt.setString(7, log);
      stmnt.setObject(8, TestProperties.SELENIUM_BROWSER);
      stmnt.setObject(9, TestProperties.SELENIUM_BROWSER_VERSION);
      stmnt.execute();
    } catch (Exception e1) {
      throw new RuntimeException(e1.getMessage());
    } finally {
      try {
        connection.close();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }
}
