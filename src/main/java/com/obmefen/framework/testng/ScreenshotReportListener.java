/*
 * A TestNG listener that writes a line to the TestNG Reporter log for each failed, skipped or
 * successful test. When DB_MODE is set, it also saves failed and successful outcomes to a
 * database. It then ends the browser session held for the current thread. On failure it also
 * captures a screenshot into an archive folder and logs a relative link to it. The start, finish
 * and within-percentage callbacks do nothing, and getReporterOutput joins a result's reporter
 * lines into the log text that is saved.
 */
package com.obmefen.framework.testng;

import com.obmefen.framework.TestProperties;
import com.obmefen.framework.utils.ArchiveCounter;
import com.obmefen.framework.utils.DriverHolder;
import com.obmefen.framework.utils.ReportDatabase;
import com.obmefen.framework.utils.SessionCleaner;

import java.util.List;

import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;
import org.testng.Reporter;

public class ScreenshotReportListener implements ITestListener {

    @Override
    public void onFinish(ITestContext arg0) {

    }

    @Override
    public void onStart(ITestContext arg0) {

    }

    @Override
    public void onTestFailedButWithinSuccessPercentage(ITestResult arg0) {

    }

    @Override
    public void onTestFailure(ITestResult iResult) {
        try {
            // Binds Reporter.log to this result, so the failure line and the screenshot link land
            // in the failed test's own output rather than in whatever result is current.
            Reporter.setCurrentTestResult(iResult);
            Reporter.log("Test failed : " + iResult.getMethod().getMethodName());
            // The name depends only on the method name, for example method loginTest gives
            // loginTest_Screenshot.jpg.
            String screenshotFileName = iResult.getMethod().getMethodName() + "_Screenshot.jpg";
            // The row is saved before the screenshot, so its log has the "Test failed" line but
            // not the link logged further down.
            if (TestProperties.DB_MODE) {
                new ReportDatabase()
                        .saveTestResult(iResult.getMethod().getMethodName(), iResult.getMethod().getDescription(),
                                "fail", getReporterOutput(iResult));
            }
            // Example: BUILD_NAME "shop" and an archive count of 3 give
            // shop/build/test-output/archive4/screenshots/loginTest_Screenshot.jpg, one past the
            // current count.
            DriverHolder
                    .getInstance()
                    .getSelenium()
                    .captureScreenshot(
                            TestProperties.BUILD_NAME + "/build/test-output/archive" + (ArchiveCounter.getArchiveCount() + 1)
                                    + "/screenshots/" + screenshotFileName);
            // The href is relative, so it resolves only from a report page in the same archive
            // folder that holds the screenshots directory.
            Reporter.log("<a href=screenshots/" + screenshotFileName + ">Screenshot</a>");
        } finally {
            // Cleanup comes after the screenshot because the capture needs the live session. It
            // runs even if logging, the database write or the screenshot throws.
            closeSession();
        }
    }

    /**
     * Each line gets a trailing newline, for example ["a","b"] becomes "a\nb\n"; a result with no
     * output gives "".
     */
    public static String getReporterOutput(ITestResult result) {
        String testNGLog = "";
        List<String> reporterOutput = Reporter.getOutput(result);
        for (String output : reporterOutput) {
            testNGLog += output + "\n";
        }
        return testNGLog;
    }

    @Override
    public void onTestSkipped(ITestResult iResult) {
        try {
            // Skipped tests are logged as completed and are never saved to the database.
            Reporter.log("Test completed : " + iResult.getMethod().getMethodName());
            closeSession();
        } finally {
            DriverHolder.threadInstance.remove();
        }
    }

    @Override
    public void onTestStart(ITestResult arg0) {

    }

    @Override
    public void onTestSuccess(ITestResult iResult) {
        try {
            Reporter.log("Test completed : " + iResult.getMethod().getMethodName());
            // The log is read after the "Test completed" line is written, so the stored row
            // includes it, with status "success".
            if (TestProperties.DB_MODE) {
                new ReportDatabase()
                        .saveTestResult(iResult.getMethod().getMethodName(), iResult.getMethod().getDescription(),
                                "success", getReporterOutput(iResult));
            }
        } finally {
            // Closes the session after the result is saved, even if the save throws.
            closeSession();
        }
    }

    /**
     * Quits this thread's browser and clears its holder, even if the quit throws, so the next test
     * on this thread never picks up this test's holder.
     */
    public void closeSession() {
        try {
            SessionCleaner.cleanUp(DriverHolder.getInstance().getDriver());
        } finally {
            DriverHolder.threadInstance.remove();
        }
    }

}
