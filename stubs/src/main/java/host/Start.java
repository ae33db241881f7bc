// Stand-in for the host's launcher: loads the plug-in and hands it the user's gestures.
//
// Usage: host.Start FOLDER. Creates the application, opens FOLDER as the project, creates the tool windows and runs the
// startup activities the plug-in descriptor registers (postStartupActivity, backgroundPostStartupActivity), then reads
// commands from stdin until "quit":
// run CONFIG, action ID [FILE [OFFSET]], inspect FILE, intentions FILE OFFSET, intention FILE OFFSET NAME,
// complete FILE OFFSET, fold FILE, markers FILE, goto FILE OFFSET, rename FILE OFFSET NEW, quit; and the answers to a
// modal dialog: dialog (shows it), press BUTTON (or a check box), type FIELD TEXT (into the field a label names, or the n-th). Each other command goes to the host.Command registered under its first
// word (see host.Command); while a modal dialog is open, only its answers are taken.
package host;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.impl.ActionCommand;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

public final class Start {
  private static final Logger LOG = Logger.getInstance(Start.class);

  public static void main(String[] args) throws Exception {
    if (args.length != 1 || !Files.isDirectory(Path.of(args[0]))) {
      System.err.println("Usage: host.Start FOLDER (an existing folder to open as the project)");
      System.exit(2);
    }
    if (GraphicsEnvironment.isHeadless()) {
      // The host is a desktop program: its dialogs (the plug-in's agreement first) need a display.
      System.err.println("No display: run the start under a display, e.g. xvfb-run (start.sh does so when DISPLAY is unset).");
      System.exit(2);
    }
    PrintStream out = System.out;
    Start session = open(Path.of(args[0]), out);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      line = line.strip();
      if (line.isEmpty() || line.startsWith("#")) continue;
      if (line.equals("quit")) break;
      session.command(line);
    }
    session.close();
    out.println("Bye.");
    out.flush();
    System.exit(0);
  }

  private final HostProject project;
  private final PrintStream out;
  private final Map<String, Command> commands = new HashMap<>();

  private Start(HostProject project, PrintStream out) {
    this.project = project;
    this.out = out;
    for (Command command : ServiceLoader.load(Command.class, Start.class.getClassLoader())) commands.put(command.name(), command);
  }

  /**
   * Does the host's part up to the first gesture: creates the application, opens {@code folder} as the project, registers
   * what the plug-in descriptor declares, creates the tool windows and runs the startup activities. Tests start here too.
   */
  public static Start open(Path folder, PrintStream out) {
    Work.gesture();
    PluginDescriptor descriptor = PluginDescriptor.get();
    HostApplication application = HostApplication.getInstance();
    HostProject project = HostProject.open(folder);
    out.println(descriptor.id() == null ? "No plug-in descriptor on the class path."
                : descriptor.isDisabled() ? "Plug-in " + descriptor.id() + " is disabled; it is not loaded."
                : "Plug-in " + descriptor.id() + " (" + descriptor.name() + ") loaded.");
    out.println("Project " + project.getName() + " opened: " + project.getBasePath());
    if (descriptor.id() != null && !descriptor.isDisabled()) out.println(summary(descriptor));
    printRegistrations(descriptor, out);
    // Actions are registered up front; services, extensions, listeners and registry keys are taken from the descriptor
    // when first asked for.
    application.invokeAndWait(ActionManager::getInstance);
    // The tool windows the descriptor declares are created before the startup activities, which may look them up.
    application.invokeAndWait(() -> ToolWindowManagerImpl.getInstance(project));
    runStartupActivities(project);
    application.invokeAndWait(() -> ToolWindowManagerImpl.getInstance(project).showRemembered());
    Start session = new Start(project, out);
    session.settle();
    return session;
  }

  public HostProject project() {
    return project;
  }

  /**
   * Hands one typed gesture to the command registered under its first word. While a modal dialog is open, as with a
   * real host, only the gestures that answer it reach the program.
   */
  public void command(String line) {
    Work.gesture();
    int blank = line.indexOf(' ');
    String word = blank < 0 ? line : line.substring(0, blank);
    String rest = blank < 0 ? "" : line.substring(blank + 1).strip();
    if (word.equals("dialog") || word.equals("press") || word.equals("type")) {
      dialogGesture(word, rest);
      return;
    }
    JDialog modal = modalDialog();
    if (modal != null) {
      out.println(onUiThread(() -> "A modal dialog is open: '" + modal.getTitle() + "' " + buttons(modal) + "; answer it first (press BUTTON)."));
      return;
    }
    Command command = commands.get(word);
    if (command == null) {
      out.println("Nothing is registered for '" + word + "'.");
      return;
    }
    runCommand(command, project, rest, out);
    settle();
  }

  /** Closes the projects and saves the settings. */
  public void close() {
    ApplicationManager.getApplication().invokeLater(() -> {
      for (Window window : Window.getWindows()) window.dispose();
    });
    for (HostProject open : HostProject.openProjects()) open.close();
    HostApplication.getInstance().save();
    out.flush();
  }

  /**
   * Waits, as a user does, until the work the last step started is done and the UI thread is idle (or a dialog or popup
   * waits for an answer), and says which dialog, if any, waits for an answer.
   */
  private void settle() {
    if (!Work.awaitQuiet(ActionCommand.WAIT_MILLIS)) LOG.warn("The host is still busy after " + ActionCommand.WAIT_MILLIS + " ms.");
    JDialog modal = modalDialog();
    if (modal != null) out.println(onUiThread(() -> "Dialog '" + modal.getTitle() + "' " + buttons(modal) + " is open."));
    // Idle with no dialog open: as a host does, it saves the documents that changed.
    else if (project != null) {
      try {
        SwingUtilities.invokeAndWait(() -> com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments());
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private void dialogGesture(String word, String button) {
    JDialog modal = modalDialog();
    if (modal == null && onUiThread(() -> ActionCommand.popupGesture(word, button, out))) {
      if (!word.equals("dialog")) settle();
      return;
    }
    if (modal == null && word.equals("press") && com.intellij.openapi.actionSystem.impl.ActionCommand.pressInNotification(project, button, out)) {
      settle();
      return;
    }
    if (modal == null) {
      out.println("No dialog is open.");
      return;
    }
    // The dialog's components are read and changed on the UI thread, as the user's eyes and hands reach them.
    if (word.equals("dialog")) {
      onUiThread(() -> {
        out.println("Dialog '" + modal.getTitle() + "' " + buttons(modal));
        ActionCommand.printFields(modal, out);
        return true;
      });
      return;
    }
    if (word.equals("type")) {
      onUiThread(() -> {
        ActionCommand.type(modal, button, out);
        return true;
      });
      Work.awaitQuiet(ActionCommand.WAIT_MILLIS);
      return;
    }
    // BUTTON#N: the N-th button of that text (a dialog may show several "..." buttons).
    int hash = button.lastIndexOf('#');
    int nth = hash > 0 && button.substring(hash + 1).matches("\\d+") ? Integer.parseInt(button.substring(hash + 1)) : 1;
    String text = nth > 1 || hash > 0 && button.substring(hash + 1).matches("\\d+") ? button.substring(0, hash) : button;
    JButton target = onUiThread(() -> findButtons(modal).stream().filter(b -> text.equals(b.getText())).skip(nth - 1).findFirst().orElse(null));
    if (target == null && onUiThread(() -> ActionCommand.press(modal, button, out))) {
      Work.awaitQuiet(ActionCommand.WAIT_MILLIS);
      return;
    }
    if (target == null) {
      out.println(onUiThread(() -> "No button '" + button + "' in dialog '" + modal.getTitle() + "' " + buttons(modal) + "."));
      return;
    }
    SwingUtilities.invokeLater(target::doClick);
    settle();
    // The action that opened the dialog goes on once it is answered: say what it did.
    ActionCommand.afterAnswer(out);
    com.intellij.openapi.vcs.checkin.CommitCommand.afterAnswer(out);
    com.intellij.codeInsight.editorActions.PasteCommands.Drop.afterAnswer(out);
  }

  private static JDialog modalDialog() {
    return onUiThread(() -> {
      JDialog found = null;
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog dialog && dialog.isModal() && dialog.isShowing()) found = dialog;
      }
      return found;
    });
  }

  /** What the reading gives, read on the UI thread. */
  private static <T> T onUiThread(java.util.function.Supplier<T> reading) {
    Object[] result = new Object[1];
    ApplicationManager.getApplication().invokeAndWait(() -> result[0] = reading.get());
    @SuppressWarnings("unchecked") T read = (T)result[0];
    return read;
  }

  private static String buttons(JDialog dialog) {
    return findButtons(dialog).stream().map(b -> "[" + b.getText() + "]").collect(Collectors.joining(" "));
  }

  private static List<JButton> findButtons(Container container) {
    List<JButton> result = new ArrayList<>();
    for (Component component : container.getComponents()) {
      if (component instanceof JButton button && button.isShowing() && button.getText() != null) result.add(button);
      if (component instanceof Container child) result.addAll(findButtons(child));
    }
    return result;
  }

  private static String summary(PluginDescriptor descriptor) {
    int extensions = 0;
    for (String ep : descriptor.extensionPointNames()) extensions += descriptor.extensions(ep).size();
    return "Registered: " + descriptor.services("application").size() + " application and "
           + descriptor.services("project").size() + " project services, " + extensions + " extensions of "
           + descriptor.extensionPointNames().size() + " extension points (" + descriptor.extensionPoints().size()
           + " declared by the plug-in), " + descriptor.actions().size() + " actions, " + descriptor.groups().size()
           + " action groups, " + (descriptor.listeners("application").size() + descriptor.listeners("project").size())
           + " listeners, " + descriptor.extensions("com.intellij.registryKey").size() + " registry keys, "
           + descriptor.extensions("com.intellij.toolWindow").size() + " tool windows.";
  }

  private static void runCommand(Command command, HostProject project, String args, PrintStream out) {
    Runnable run = () -> {
      try {
        command.run(project, args, out);
      }
      catch (Throwable t) {
        out.println("Command '" + command.name() + "' failed: " + t);
        LOG.warn("Command failed: " + command.name() + " " + args, t);
      }
    };
    if (command.onUiThread()) ApplicationManager.getApplication().invokeAndWait(run);
    else run.run();
    // Lets the work the command posted to the UI thread run before the next command is read.
    ApplicationManager.getApplication().invokeAndWait(() -> {
    });
    out.flush();
  }

  /** Prints how many registrations the descriptor holds for each extension point. */
  private static void printRegistrations(PluginDescriptor descriptor, PrintStream out) {
    if (descriptor.id() == null || descriptor.isDisabled()) return;
    for (String ep : new java.util.TreeSet<>(descriptor.extensionPointNames())) {
      out.println("  " + ep + ": " + descriptor.extensions(ep).size());
    }
  }

  /** Runs the startup activities of the descriptor in order; an activity that cannot be created or fails is logged. */
  private static void runStartupActivities(HostProject project) {
    for (String ep : new String[]{"com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity"}) {
      for (Object activity : Extensions.instances(ep)) {
        try {
          if (activity instanceof ProjectActivity projectActivity) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                   (scope, continuation) -> projectActivity.execute(project, continuation));
          }
          else if (activity instanceof StartupActivity startupActivity) {
            startupActivity.runActivity(project);
          }
        }
        catch (Throwable t) {
          LOG.error("Startup activity failed: " + activity.getClass().getName(), t);
        }
      }
    }
  }
}
