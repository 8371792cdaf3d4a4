package com.obmefen.framework.utils;

import com.obmefen.framework.TestProperties;
import com.thoughtworks.selenium.Selenium;

import java.io.File;
import java.nio.file.Files;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverBackedSelenium;

/**
 * Holds the browser session of the test running on the current thread.
 */
public class DriverHolder
{
  /**
   * Each thread gets its own holder, so parallel tests never share a browser.
   */
  public static ThreadLocal<DriverHolder> threadInstance = new ThreadLocal<DriverHolder>();

  private WebDriver driver = null;
  private Selenium selenium = null;

  /** Returns this thread's holder, creating it when there is none. */
  public static DriverHolder getInstance() {
    // No lock is needed, because a thread only reads and sets its own slot.
    if (threadInstance.get() == null)
      threadInstance.set(new DriverHolder());
    return threadInstance.get();
  }

  /** Starts the configured browser on the first call. */
  public WebDriver getDriver() {
    if (driver == null)
      driver = WebDriverFactory.createDriver(TestProperties.SELENIUM_BROWSER);
    return driver;
  }

  /**
   * A Selenium backed by this thread's driver; captureScreenshot, which WebDriverBackedSelenium
   * lacks, writes the driver's PNG screenshot to the given file.
   */
  public Selenium getSelenium() {
    if (selenium == null) {
      // The Selenium wraps the same driver as getDriver, so both act on one session. WEBSITE is
      // the base URL for relative paths.
      selenium = new WebDriverBackedSelenium(getDriver(), TestProperties.WEBSITE) {
        @Override
        public void captureScreenshot(String filename) {
          try {
            File file = new File(filename).getAbsoluteFile();
            // getAbsoluteFile gives a parent even for a bare file name, so mkdirs is never called
            // on null.
            file.getParentFile().mkdirs();
            // Drivers without screenshot support fail this cast. Any failure is rethrown
            // unchecked, naming the file.
            Files.write(file.toPath(), ((TakesScreenshot) getWrappedDriver()).getScreenshotAs(OutputType.BYTES));
          } catch (Exception e) {
            throw new RuntimeException("Cannot save screenshot " + filename + ": " + e.getMessage());
          }
        }
      };
    }
    return selenium;
  }
}
