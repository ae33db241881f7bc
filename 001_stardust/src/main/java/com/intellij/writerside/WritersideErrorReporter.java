/*
 * Turns IDE error reports into issues in an issue tracker, with the work done on a pooled thread
 * so that submit returns true at once and results reach the caller only through the consumer. The
 * tracker address comes from a system property, with a fallback, and a project is fetched from it;
 * with no project nothing is created and the consumer is not called. Otherwise the IDE log folder
 * is zipped once into a temporary archive, and each event becomes one issue. Each issue gets a
 * summary parsed from the throwable text, the archive as an attachment, and assignee and subsystem
 * fields. A notification goes to each registered help solution, and the issue link is passed to
 * the consumer. The archive is deleted whatever the outcome.
 */
package com.intellij.writerside;

import com.intellij.ide.BrowserUtil;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.SubmittedReportInfo;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Writerside;
import stardust.util.ZipUtil;
import stardust.util.youtrack.Issue;
import stardust.util.youtrack.IssueFieldUpdateBean;
import stardust.util.youtrack.Project;
import stardust.util.youtrack.YouTrack;

public class WritersideErrorReporter extends ErrorReportSubmitter {
  /**
   * Most characters of the exception message kept in a summary; longer messages are cut to this
   * length and get "..." added, so at most 73 characters remain.
   */
  private static final int DESCRIPTION_LENGTH = 70;

  @Override
  public @NlsActions.ActionText @NotNull String getReportActionText() {
    return StardustBundle.message("report.stardust.error");
  }

  @Override
  public @NlsContexts.DetailedDescription @Nullable String getPrivacyNoticeText() {
    return StardustBundle.message("report.stardust.error.privacy.notice");
  }

  @Override
  public boolean submit(@NotNull IdeaLoggingEvent[] events,
                        @Nullable String additionalInfo,
                        @NotNull Component parentComponent,
                        @NotNull Consumer<? super SubmittedReportInfo> consumer) {

    // Zipping logs and calling the tracker are slow network and disk work, so they run off the
    // calling thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {

      // Declared outside the try so the finally block can delete the archive even when a later
      // step throws.
      File logArchive = null;
      try {
        // The system property, when set, overrides the fallback tracker address.
        String url = System.getProperty(YouTrack.URL_PROPERTY, "https://issues.example/api/");
        YouTrack youTrack = YouTrack.getInstance(url);
        Project project = youTrack.getProject();
        if (project != null) {
          // One archive is made and attached to every issue created in this submission.
          logArchive = File.createTempFile("writerside.logs", ".zip");
          ZipUtil.zipFolder(PathManager.getLogPath(), logArchive);

          for (IdeaLoggingEvent event : events) {
            String fullErrorText = event.getThrowableText();
            // Missing additional info adds nothing; present info is set off from the versions by a
            // blank line.
            @Nls String issueDescription = StardustBundle.message("report.stardust.error.issue.description",
                                                                  Writerside.INSTANCE.getPluginVersion(),
                                                                  ApplicationInfo.getInstance().getFullApplicationName(),
                                                                  ApplicationInfo.getInstance().getFullVersion(),
                                                                  additionalInfo == null ? "" : "\n\n" + additionalInfo,
                                                                  fullErrorText);

            Issue newIssue = youTrack.createIssue(buildSummaryText(fullErrorText), issueDescription);
            youTrack.attachToIssue(newIssue, logArchive);
            // The fields are set after creation, and the returned issue, not the first one, is
            // used for the link and the notifications.
            Issue updatedIssue = youTrack.updateFields(List.of(new IssueFieldUpdateBean("Assignee", "SingleUserIssueCustomField",
                                                                                        Map.of("login", "jane.doe")),
  new IssueFieldUpdateBean("Subsystem", "SingleOwnedIssueCustomField",
                                                                                        Map.of("name", "Stardust"))), newIssue);

            // The map may be absent, and each solution in it gets its own notification.
            Map<String, HelpSolution> solutions = ApplicationManager.getApplication().getUserData(HelpSolution.HELP_SOLUTION_KEY);
            if (solutions != null) {
              solutions.values().forEach( solution -> notifyUserIssueCreated(solution, youTrack, updatedIssue));
            }

            // The consumer is called once per event, each time with that event's issue link and
            // readable id.
            consumer.consume(new SubmittedReportInfo(youTrack.getIssueUrl(updatedIssue),
                                                     StardustBundle.message("report.stardust.error.issue.consumer.link.text",
                                                                            updatedIssue.getIdReadable()),
                                                     SubmittedReportInfo.SubmissionStatus.NEW_ISSUE));
          }
        }
      } catch (Throwable error) {
        // Any failure, including one on a later event, is printed; issues already created
        // stay, and the caller gets a failure status.
        error.printStackTrace();
        consumer.consume(new SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.FAILED));
      } finally {
        // The archive stays null when there is no project or the temp file could not be made.
        if (logArchive != null) {
          logArchive.delete();
        }
      }
    });

    return true;
  }

  /**
   * Example: "java.lang.IllegalStateException: boom" followed by "\tat
   * com.foo.Bar.baz(Bar.java:10)" gives the name IllegalStateException, the message boom and the
   * place foo.Bar.baz.
   */
  public static String buildSummaryText(String fullErrorText) {
    String[] lines = fullErrorText.split("\n");
    String errorName = getErrorName(lines[0]);
    // The trimmed check lets the frame lines keep their leading tab; if no frame line is found,
    // the place becomes a fixed marker.
    String firstExceptionLine = ContainerUtil.find(lines, line -> line.trim().startsWith("at "));
    String errorPlace = firstExceptionLine == null ? "<can not parse>" : getErrorClassAndMethod(firstExceptionLine);
    return StardustBundle.message("report.stardust.error.issue.summary",
                                  errorName, getErrorDescr(lines[0]), errorPlace);
  }

  private static String getErrorName(String firstLine) {
    // The text before the first colon is the qualified class name, and only its part after the
    // last dot is kept.
    return StringUtils.substringAfterLast(StringUtils.substringBefore(firstLine, ":"), ".");
  }

  private static String getErrorDescr(String firstLine) {
    // The message is whatever follows the first colon, trimmed; a first line without a colon gives
    // an empty message.
    String descr = StringUtils.substringAfter(firstLine, ":").trim();
    if (descr.length() > DESCRIPTION_LENGTH) {
      return descr.substring(0, DESCRIPTION_LENGTH) + "...";
    }
    return descr;
  }

  private static @NotNull String getErrorClassAndMethod(String exceptionLine) {
    // Cutting at "(" drops the file and line part, and the rest is split into dot-separated
    // segments.
    String[] errorDesc = StringUtils.substringBefore(exceptionLine, "(").split("\\.");
    StringBuilder result = new StringBuilder();
    // Only the last three segments are kept, usually package tail, class and method; the i >= 0
    // check skips the missing ones when there are fewer than three.
    for (int i = errorDesc.length - 3; i < errorDesc.length; i++) {
      if (i >= 0) {
        if (result.length() > 0) {
          result.append('.');
        }
        String piece = errorDesc[i];
        int indexParen = piece.indexOf('(');
        if (indexParen >= 0) {
          result.append(piece, 0, indexParen);
          break;
        } else {
          result.append(piece);
        }
      }
    }
    return result.toString();
  }

  /**
   * Clicking the notification's link opens the issue in a browser, and the notification is tied to
   * that solution's IDE project.
   */
  private static void notifyUserIssueCreated(HelpSolution solution, YouTrack youTrack, Issue updatedIssue) {
    Writerside.INSTANCE.logAndShowNotification(StardustBundle.message("report.stardust.error.notification.title"),
                                               StardustBundle.message("report.stardust.error.notification.contents", updatedIssue.getIdReadable()),
                                               NotificationType.INFORMATION,
                                               (notification, hyperlinkEvent) -> BrowserUtil.browse(youTrack.getIssueUrl(updatedIssue)),
                                               solution.getIdeaProject(), Writerside.ShowPopupTooltip.ALWAYS);
  }
}
