package com.intellij.writerside;

import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.CapturedStderr;
import stardust.StartSession;
import stardust.util.youtrack.YouTrack;
import tracker.Tracker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The issue dialog and the error reporter: a cancelled dialog sends nothing; a reported issue (with the host's log) and a logged error, handed
 * to the reporter as the host's error dialog does, reach the tracker (its stand-in on a free loopback port, which the setting points the plug-in at) and end in their
 * notifications.
 */
public class ErrorReportTest {
  private static StartSession session;
  private static ErrorReportSubmitter reporter;

  @BeforeClass
  public static void open() {
    session = StartSession.open("starter");
    reporter = ExtensionPointName.<ErrorReportSubmitter>create("com.intellij.errorHandler").getExtensionList().stream()
      .filter(WritersideErrorReporter.class::isInstance).findFirst().orElseThrow();
  }

  @AfterClass
  public static void close() {
    session.close();
  }

  @Test
  public void theReporterTitlesAnIssueAfterTheErrorAndTheIssueDialogCancelsWithoutSending() {
    assertEquals("Report to the developers", reporter.getReportActionText());
    assertEquals("IllegalStateException: bad state at b.C.run",
                 WritersideErrorReporter.buildSummaryText("java.lang.IllegalStateException: bad state\n\tat a.b.C.run(C.java:5)\n\tat x.Y.z(Y.java:1)"));
    assertEquals("RuntimeException: " + "x".repeat(70) + "... at <can not parse>",
                 WritersideErrorReporter.buildSummaryText("java.lang.RuntimeException: " + "x".repeat(80)));

    String open = session.command("action Writerside.ReportIssue");
    assertTrue(open, open.contains("[Report] [Cancel] is open."));
    String fields = session.command("dialog");
    assertTrue(fields, fields.contains("field 1: 'Problem with Stardust 1.0-SNAPSHOT'"));
    assertTrue(session.command("type Summary Preview shows a blank page").contains("Typed into 'Summary'."));
    // A summary cleared as a user clears it disables Report: pressing it leaves the dialog open.
    session.command("type Summary ");
    assertTrue(session.command("press Report").contains("[Report] [Cancel] is open."));
    String cancelled = session.command("press Cancel");
    assertTrue(cancelled, cancelled.contains("No files changed."));
    assertFalse(cancelled, cancelled.contains("Notification"));
  }

  @Test
  public void aReportedIssueAndAReportedErrorAreFiledWithTheTracker() throws Exception {
    Path issues = Files.createTempDirectory("tracker");
    Tracker tracker = Tracker.start(issues, 0, "SE");
    System.setProperty(YouTrack.URL_PROPERTY, tracker.address());
    try (CapturedStderr err = new CapturedStderr()) {
      session.command("action Writerside.ReportIssue");
      session.command("type Summary Preview shows a blank page");
      session.command("type Description The preview pane stays white.");
      session.command("press Report");
      assertTrue(err.text(), err.text().contains("[notification INFORMATION] Writerside issue reported: <a href=\"#\">SE-1</a>"));
      String issue = Files.readString(issues.resolve("SE/SE-1.json"));
      assertTrue(issue, issue.contains("\"summary\" : \"Preview shows a blank page\"") && issue.contains("\"description\" : \"The preview pane stays white.\"")
                        && issue.contains("\"login\" : \"jdoe\"") && issue.contains("\"name\" : \"Stardust\""));
      // The attached log files ("Attach … log files" is checked as the dialog opens) hold the host's log.
      try (ZipFile logs = new ZipFile(Files.list(issues.resolve("SE/SE-1")).findFirst().orElseThrow().toFile())) {
        String log = new String(logs.getInputStream(logs.getEntry("idea.log")).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("INFO - #usage.statistics - usage event wrs.onboarding.opened"));
      }

      // A resource the web app lacks is logged as an error; the host lists it and hands it to the registered submitter.
      session.command("http /writerside-app/no-such-file.js");
      String errors = session.command("errors");
      assertTrue(errors, errors.contains("1. Could not read resource `no-such-file.js`") && errors.contains("[Report to the developers]"));
      String reported = session.command("errors report 1");
      assertTrue(reported, reported.contains("'Report to the developers' for error 1.") && reported.contains("The submitter took the report."));
      assertTrue(err.text(), err.text().contains("[notification INFORMATION] Error report sent: Thank you for the report. It was filed as issue <a href=\"#\">SE-2</a>."));
      String error = Files.readString(issues.resolve("SE/SE-2.json"));
      assertTrue(error, error.contains("\"summary\" : \"NullPointerException:  at util.Writerside.getResourcesFileContent\"") && error.contains("\"login\" : \"jane.doe\""));
    }
    finally {
      System.clearProperty(YouTrack.URL_PROPERTY);
      tracker.stop();
    }
  }
}
