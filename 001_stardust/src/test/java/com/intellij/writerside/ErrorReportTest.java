package com.intellij.writerside;

import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reports are built but never sent: nothing here presses Report or submits, so the tracker's address is never called. */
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
      String fields = session.command("dialog");
      assertTrue(fields, fields.contains("field 1: 'Problem with Stardust 1.0-SNAPSHOT'"));
      assertTrue(session.command("type Summary Preview shows a blank page").contains("Typed into 'Summary'."));
      String cancelled = session.command("press Cancel");
      assertTrue(cancelled, cancelled.contains("No files changed."));
      assertFalse(cancelled, cancelled.contains("Notification"));
    }
  }
}
