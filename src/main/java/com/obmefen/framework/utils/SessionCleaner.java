package com.obmefen.framework.utils;

import org.openqa.selenium.WebDriver;

/**
 * Ends a test's browser session.
 */
public class SessionCleaner
{
  /**
   * Delegates to WebDriverFactory.quitDriver, so null or quit drivers get whatever handling that
   * gives.
   */
  public static void cleanUp(WebDriver driver) {
    WebDriverFactory.quitDriver(driver);
  }
}
