package com.intellij.writerside;

import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reports are built; the issue dialog is cancelled, and a logged error is handed to the reporter as the host's error
 * dialog does.
 */
public class ErrorReportTest {
  @Test
  public void theReporterTitlesAnIssueAfterTheErrorAndTheIssueDialogCancelsWithoutSending() {
    try (StartSession session = StartSession.open("starter")) {
      ErrorReportSubmitter reporter = ExtensionPointName.<ErrorReportSubmitter>create("com.intellij.errorHandler").getExtensionList().stream()
        .filter(WritersideErrorReporter.class::isInstance).findFirst().orElseThrow();
      assertEquals("Report to the developers", reporter.getReportActionText());
      assertEquals("IllegalStateException: bad state at C.run",
                   WritersideErrorReporter.buildSummaryText("java.lang.IllegalStateException: bad state\n\tat a.b.C.run(C.java:5)\n\tat x.Y.z(Y.java:1)"));
      assertEquals("RuntimeException: " + "x".repeat(70) + "... at <can not parse>",
                   WritersideErrorReporter.buildSummaryText("java.lang.RuntimeException: " + "x".repeat(80)));

      String open = session.command("action Writerside.ReportIssue");
      assertTrue(open, open.contains("[Report] [Cancel] is open."));
      assertTrue(session.command("type Summary Preview shows a blank page").contains("Typed into 'Summary'."));
      String cancelled = session.command("press Cancel");
      assertTrue(cancelled, cancelled.contains("No files changed."));
      assertFalse(cancelled, cancelled.contains("Notification"));

      // A resource the web app lacks is logged as an error; the host lists it and hands it to the reporter.
      session.command("http /writerside-app/no-such-file.js");
      String errors = session.command("errors");
      assertTrue(errors, errors.contains("1. Could not read resource `no-such-file.js`") && errors.contains("[Report to the developers]"));
      String reported = session.command("errors report 1");
      assertTrue(reported, reported.contains("'Report to the developers' for error 1.") && reported.contains("The submitter took the report."));
    }
  }
}
