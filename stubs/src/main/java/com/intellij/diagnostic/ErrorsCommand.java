// Stand-in for the host's error dialog: "errors" lists the errors logged in this session; "errors report N" hands the
// N-th (from 1) to the registered error report submitter (<errorHandler>), as the dialog's report button does, and
// prints what the submitter answers.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import host.Command;
import host.Extensions;
import host.HostProject;

import javax.swing.JPanel;
import java.io.PrintStream;
import java.util.List;

public final class ErrorsCommand implements Command {
  @Override
  public String name() {
    return "errors";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    List<IdeaLoggingEvent> errors = MessagePool.getInstance().getFatalErrors();
    ErrorReportSubmitter submitter = Extensions.instances("com.intellij.errorHandler").stream()
      .filter(ErrorReportSubmitter.class::isInstance).map(ErrorReportSubmitter.class::cast).findFirst().orElse(null);
    List<String> words = Command.words(args, 2);
    if (words.isEmpty()) {
      for (int i = 0; i < errors.size(); i++) {
        IdeaLoggingEvent error = errors.get(i);
        String first = error.getThrowableText().lines().findFirst().orElse("");
        out.println((i + 1) + ". " + error.getMessage() + (first.isEmpty() ? "" : " (" + first + ")"));
      }
      out.println(errors.size() + " error(s)" + (submitter == null ? "; no error report submitter is registered."
                                                 : "; [" + submitter.getReportActionText() + "]: errors report N"));
      return;
    }
    int index = words.size() == 2 && words.get(0).equals("report") && words.get(1).matches("\\d+") ? Integer.parseInt(words.get(1)) : 0;
    if (index < 1 || index > errors.size()) {
      out.println("Usage: errors / errors report N (N from 1 to " + errors.size() + ")");
      return;
    }
    if (submitter == null) {
      out.println("No error report submitter is registered.");
      return;
    }
    out.println("'" + submitter.getReportActionText() + "' for error " + index + ".");
    // The platform's error dialog passes the user's description as additional info and its own
    // window as parent; here they are null and a new panel.
    boolean taken = submitter.submit(new IdeaLoggingEvent[]{errors.get(index - 1)}, null, new JPanel(), info ->
      out.println("Report of error " + index + ": " + info.getStatus() + (info.getURL() == null ? "" : " " + info.getURL())));
    out.println(taken ? "The submitter took the report." : "The submitter did not take the report.");
  }
}
