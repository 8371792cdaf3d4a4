/*
 * Builds Selenium WebDriver instances from a browser name such as "*firefox", either locally or
 * through a remote hub, with or without a proxy auto-config URL, and quits them. The local methods
 * choose a driver class by name. The remote methods pass the name to the capability builders and
 * send the result to the hub. createCapabilities and createCapabilitiesWithProxy map names to
 * DesiredCapabilities, and any unmatched name gets Firefox capabilities. The proxy variant
 * attaches a Proxy made by createProxy. A failure to start a local driver ends the JVM.
 */
package com.obmefen.framework.utils;

import com.obmefen.framework.TestProperties;
import com.opera.core.systems.OperaDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.android.AndroidDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.iphone.IPhoneDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

public class WebDriverFactory
{
  private static final Log log = LogFactory.getLog(WebDriverFactory.class);

  /**
   * Names carry a leading '*'. An unknown name returns null, and a start failure exits the JVM
   * with status 1.
   */
  public static WebDriver createDriver(String browser)
  {
    // Stays null when no branch matches, for example "*ipad", which has capabilities but no local
    // branch.
    WebDriver driver = null;
    log.info("Starting Webdriver for browser " + browser);
    try
    {
      // Matching ignores case, so "*FireFox" also selects Firefox.
      if (browser.equalsIgnoreCase("*firefox"))
        driver = new FirefoxDriver(createCapabilities("*firefox"));
      else if ((!browser.equalsIgnoreCase("*iexplore")) && 
        (!browser.equalsIgnoreCase("*iehta")))
      {
        // Within this block, the iPhone driver is the only one started without capabilities.
        if (browser.equalsIgnoreCase("*chrome")) {
          driver = new ChromeDriver(createCapabilities("*chrome"));
        } else if (browser.equalsIgnoreCase("*android"))
          driver = new AndroidDriver(createCapabilities("*android"));
        else if (browser.equalsIgnoreCase("*iphone"))
          driver = new IPhoneDriver();
        else if (browser.equalsIgnoreCase("*opera"))
          driver = new OperaDriver(createCapabilities("*opera"));
        else if (browser.equalsIgnoreCase("*safari"))
          driver = new SafariDriver(createCapabilities("*safari"));
        else if (browser.equalsIgnoreCase("*none")) {
          // "*none" selects HtmlUnit, a headless driver with no browser window.
          driver = new HtmlUnitDriver(createCapabilities("*none"));
        }
      }
      else
        driver = new InternetExplorerDriver(createCapabilities("*iexplore"));
    }
    catch (Exception e) {
      // Any constructor exception is logged and printed, then System.exit(1) stops the JVM, so
      // callers never receive it.
      log.info("Couldn't start webdriver instance");
      e.printStackTrace();
      System.exit(1);
    }
    log.info("Started web driver for " + browser + " : " + driver);
    return driver;
  }

  /**
   * Uses the same name dispatch as createDriver, but every capability set carries a proxy built
   * from proxyURL; "*iphone" still gets no capabilities.
   */
  public static WebDriver createDriverWithProxy(String browser, String proxyURL)
  {
    WebDriver driver = null;
    log.info("Starting Webdriver for browser " + browser);
    try
    {
      if (browser.equalsIgnoreCase("*firefox"))
        driver = new FirefoxDriver(createCapabilitiesWithProxy("*firefox", proxyURL));
      else if ((!browser.equalsIgnoreCase("*iexplore")) && 
        (!browser.equalsIgnoreCase("*iehta")))
      {
        if (browser.equalsIgnoreCase("*chrome"))
          driver = new ChromeDriver(createCapabilitiesWithProxy("*chrome", proxyURL));
        else if (browser.equalsIgnoreCase("*android"))
          driver = new AndroidDriver(createCapabilitiesWithProxy("*android", proxyURL));
        else if (browser.equalsIgnoreCase("*iphone"))
          driver = new IPhoneDriver();
        else if (browser.equalsIgnoreCase("*opera"))
          driver = new OperaDriver(createCapabilitiesWithProxy("*opera", proxyURL));
        else if (browser.equalsIgnoreCase("*safari"))
          driver = new SafariDriver(createCapabilitiesWithProxy("*safari", proxyURL));
        else if (browser.equalsIgnoreCase("*none"))
          driver = new HtmlUnitDriver(createCapabilitiesWithProxy("*none", proxyURL));
      }
      else {
        // "*iehta" is also built from "*iexplore" capabilities, and both names map the same way in
        // createCapabilitiesWithProxy.
        driver = new InternetExplorerDriver(createCapabilitiesWithProxy("*iexplore", proxyURL));
      }
    }
    catch (Exception e) {
      log.info("Couldn't start webdriver instance");
      e.printStackTrace();
      System.exit(1);
    }
    log.info("Started web driver for " + browser + " : " + driver);
    return driver;
  }

  public static WebDriver createRemoteDriver(String seleniumHost, int seleniumPort, String browser, String webSite)
  {
    WebDriver driver = null;
    try
    {
      log.info("Starting Webdriver for browser " + browser);

      String hubUrl = "http://" + seleniumHost + ":" + seleniumPort + "/wd/hub";

      // The name goes straight to createCapabilities, so an unknown name still yields a driver
      // request with Firefox capabilities rather than null.
      driver = new RemoteWebDriver(new URL(hubUrl), 
        createCapabilities(browser));
      log.info("Started web driver :" + driver);
    } catch (MalformedURLException exception) {
      // Only a malformed URL is caught here; exceptions from RemoteWebDriver, such as an
      // unreachable hub, reach the caller.
      log.info("Couldn't find the webdriver hub");
      System.exit(0);
    }
    return driver;
  }

  public static WebDriver createRemoteDriverWithProxy(String seleniumHost, int seleniumPort, String browser, String webSite, String proxyURL)
  {
    WebDriver driver = null;
    try
    {
      log.info("Starting Webdriver for browser " + browser);

      String hubUrl = "http://" + seleniumHost + ":" + seleniumPort + "/wd/hub";

      driver = new RemoteWebDriver(new URL(hubUrl), 
        createCapabilitiesWithProxy(browser, proxyURL));
      log.info("Started web driver :" + driver);
    } catch (MalformedURLException exception) {
      log.info("Couldn't find the webdriver hub");
      System.exit(0);
    }
    return driver;
  }

  public static void quitDriver(WebDriver driver)
  {
    log.info("Closing Webdriver .. " + driver);
    // A null driver is only logged, so this can be called whether or not a driver was started.
    if (null != driver)
      driver.quit();
  }

  public static Proxy createProxy(String url)
  {
    Proxy proxy = new Proxy();
    // The url is a proxy auto-config script address, not a host and port, and autodetection is
    // off, so the browser uses that script.
    proxy.setAutodetect(false);
    proxy.setProxyAutoconfigUrl(url);
    return proxy;
  }

  public static DesiredCapabilities createCapabilities(String browser)
  {
    DesiredCapabilities capabilities;

    if (browser.equalsIgnoreCase("*firefox")) {
      capabilities = DesiredCapabilities.firefox();
    }
    else if ((browser.equalsIgnoreCase("*iehta")) || 
      (browser.equalsIgnoreCase("*iexplore"))) {
      capabilities = DesiredCapabilities.internetExplorer();
      // Asks Internet Explorer to start without data from earlier sessions.
      capabilities.setCapability("ensureCleanSession", true);
      // Only Internet Explorer pins a version from TestProperties; the other names leave the
      // version unset.
      capabilities.setVersion(TestProperties.SELENIUM_BROWSER_VERSION);
    }
    else if (browser.equalsIgnoreCase("*chrome")) {
      capabilities = DesiredCapabilities.chrome();
    }
    else if (browser.equalsIgnoreCase("*opera")) {
      capabilities = DesiredCapabilities.opera();
    }
    else if (browser.equalsIgnoreCase("*android")) {
      capabilities = DesiredCapabilities.android();
    }
    else if (browser.equalsIgnoreCase("*iphone")) {
      capabilities = DesiredCapabilities.iphone();
    }
    else if (browser.equalsIgnoreCase("*ipad")) {
      // Local createDriver has no "*ipad" branch, so this case is used through the remote methods
      // or a direct call.
      capabilities = DesiredCapabilities.ipad();
    }
    else if (browser.equalsIgnoreCase("*safari")) {
      capabilities = DesiredCapabilities.safari();
    }
    else if (browser.equalsIgnoreCase("*none")) {
      capabilities = DesiredCapabilities.htmlUnit();
    } 
    else { capabilities = DesiredCapabilities.firefox();
    }
    return capabilities;
  }

  public static DesiredCapabilities createCapabilitiesWithProxy(String browser, String url)
  {
    DesiredCapabilities capabilities;
    // There is no android, iphone or ipad case here, so those names get Firefox capabilities with
    // the proxy, like any unmatched name.
    if (browser.equalsIgnoreCase("*firefox")) {
      capabilities = DesiredCapabilities.firefox();
      capabilities.setCapability("proxy", createProxy(url));
    }
    else if ((browser.equalsIgnoreCase("*iehta")) || 
      (browser.equalsIgnoreCase("*iexplore"))) {
      // Unlike createCapabilities, this sets neither ensureCleanSession nor a version for Internet
      // Explorer.
      capabilities = DesiredCapabilities.internetExplorer();
      capabilities.setCapability("proxy", createProxy(url));
    }
    else if (browser.equalsIgnoreCase("*chrome")) {
      capabilities = DesiredCapabilities.chrome();
      capabilities.setCapability("proxy", createProxy(url));
    }
    else if (browser.equalsIgnoreCase("*opera")) {
      capabilities = DesiredCapabilities.opera();
      capabilities.setCapability("proxy", createProxy(url));
    }
    else if (browser.equalsIgnoreCase("*safari")) {
      capabilities = DesiredCapabilities.safari();
      capabilities.setCapability("proxy", createProxy(url));
    }
    else if (browser.equalsIgnoreCase("*none")) {
      capabilities = DesiredCapabilities.htmlUnit();
      capabilities.setCapability("proxy", createProxy(url));
    } 
    else { capabilities = DesiredCapabilities.firefox();
      capabilities.setCapability("proxy", createProxy(url));
    }
    return capabilities;
  }
}
