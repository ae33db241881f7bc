// Stand-in for the host's commit gesture: "commit FILE..." asks the registered check-in handlers whether the commit of
// the files (paths relative to the project) may go ahead, as the commit dialog's Commit button does, and prints the answer.
// A dialog a handler shows waits for "press BUTTON"; the answer is printed once it is given.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.Command;
import host.HostProject;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CommitCommand implements Command {
  private static final ExtensionPointName<CheckinHandlerFactory> EP = ExtensionPointName.create(CheckinHandlerFactory.EP_NAME);
  /** The check still waiting on a dialog's answer. */
  private static volatile CompletableFuture<String> pending;

  @Override
  public String name() {
    return "commit";
  }

  @Override
  public boolean onUiThread() {
    return false;
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) throws Exception {
    Path root = Path.of(project.getBasePath());
    List<VirtualFile> files = new ArrayList<>();
    for (String name : args.strip().split("\\s+")) {
      if (name.isEmpty()) continue;
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve(name).normalize());
      if (file == null) {
        out.println("No file " + name + ".");
        return;
      }
      files.add(file);
    }
    CheckinProjectPanel panel = new CheckinProjectPanel() {
      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public Collection<VirtualFile> getVirtualFiles() {
        return files;
      }

      @Override
      public String getCommitMessage() {
        return "";
      }
    };
    CommitContext context = new CommitContext();
    // The handlers run on a thread of their own: a dialog they show blocks it until the user answers.
    CompletableFuture<String> check = CompletableFuture.supplyAsync(() -> {
      for (CheckinHandlerFactory factory : EP.getExtensionList()) {
        CheckinHandler.ReturnResult result = factory.createHandler(panel, context).beforeCheckin(null, (a, b) -> { });
        if (result != CheckinHandler.ReturnResult.COMMIT) return "The commit is stopped (" + result + ").";
      }
      return "The commit goes ahead.";
    });
    pending = check;
    report(out);
  }

  /** After a dialog answer: prints the result of the check behind it once it is known. */
  public static void afterAnswer(PrintStream out) {
    if (pending != null) report(out);
  }

  private static void report(PrintStream out) {
    CompletableFuture<String> check = pending;
    long end = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < end) {
      try {
        String result = check.get(50, TimeUnit.MILLISECONDS);
        pending = null;
        out.println(result);
        return;
      }
      catch (TimeoutException e) {
        if (modalDialog()) return;
      }
      catch (Exception e) {
        pending = null;
        out.println("The check failed: " + e.getCause());
        return;
      }
    }
    out.println("The check is still running.");
  }

  private static boolean modalDialog() {
    boolean[] found = new boolean[1];
    try {
      SwingUtilities.invokeAndWait(() -> {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog dialog && dialog.isModal() && dialog.isShowing()) found[0] = true;
        }
      });
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return found[0];
  }
}
