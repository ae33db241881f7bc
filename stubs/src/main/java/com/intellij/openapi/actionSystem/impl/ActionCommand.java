// Stand-in for the host's gesture of invoking an action: "action ID [FILE [OFFSET]]" and the typing into a dialog's field.
//
// Builds the data context a user's click gives: the project, the file (VirtualFile, PsiFile), an editor at OFFSET, and,
// when a tree of the tool windows shows a node of FILE, that tree's own data with the node selected (as when the user
// right-clicks the node); a FILE or FOLDER (no offset) that no such tree shows comes from the project view, activated with
// its node selected; with no FILE, the data of the tree clicked last, which holds the selection. Runs update() then actionPerformed() on the UI thread, as the host does; a modal dialog the
// action opens waits for "press BUTTON" (and "type FIELD TEXT"). When the action is done, prints what changed on disk
// under the project and the notifications it posted.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.ide.projectView.impl.ProjectViewToolWindowFactory;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.Command;
import host.HostProject;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

public final class ActionCommand implements Command {
  /** How long a gesture waits for the host to settle. */
  public static final long WAIT_MILLIS = 60_000;
  /** The action still running behind a modal dialog, reported once the dialogs are answered. */
  private static volatile Pending pending;
  private static final List<String> SEEN = new ArrayList<>();

  private record Pending(Path root, Map<String, String> before, List<String> notified, CountDownLatch done) {
  }

  @Override
  public String name() {
    return "action";
  }

  @Override
  public boolean onUiThread() {
    return false;
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) throws Exception {
    List<String> words = Command.words(args, 3);
    if (words.isEmpty()) {
      out.println("Usage: action ID [FILE [OFFSET|START-END]]");
      return;
    }
    Path root = Path.of(project.getBasePath());
    Path nio = words.size() > 1 ? root.resolve(words.get(1)).normalize() : null;
    // START-END: the text selected in the editor, the caret at its end.
    String[] range = words.size() > 2 ? words.get(2).strip().split("-", 2) : new String[]{"-1"};
    int offset = Integer.parseInt(range[range.length - 1]);
    int selectionStart = range.length > 1 ? Integer.parseInt(range[0]) : -1;
    Pending run = begin(root);
    // As a user waits for the tool windows' trees to settle (they fill and rebuild in the background) before clicking a
    // node; the node is then selected in the same UI event as the action, so no rebuild moves the selection in between.
    host.Work.awaitQuiet(WAIT_MILLIS);
    SwingUtilities.invokeLater(() -> {
      try {
        VirtualFile target = nio == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByNioFile(nio);
        JTree tree = target == null ? null : selectNodeOf(project, target);
        String[] place = {ActionPlaces.UNKNOWN};
        SEEN.clear();
        AnAction[] found = {ActionManager.getInstance().getAction(words.get(0))};
        // A FILE or FOLDER (no offset) that no tree of the tool windows shows is given from the project view; with no FILE,
        // the action is clicked in the context menu of the tree that holds the selection.
        JTree from = tree != null ? tree : nio == null ? ToolWindowManagerImpl.getInstance(project).clickedTree()
                     : target != null && words.size() == 2 ? ProjectViewToolWindowFactory.select(project, target) : null;
        DataContext context = context(project, nio, selectionStart, offset, from, words.get(0), found, place, out);
        AnAction action = found[0];
        if (action == null) {
          out.println("No action '" + words.get(0) + "' is registered or shown in the tool windows' menus here." + SEEN);
          return;
        }
        AnActionEvent event = AnActionEvent.createEvent(action, context, null, place[0],
                                                        place[0].equals(ActionPlaces.UNKNOWN) ? ActionUiKind.NONE : ActionUiKind.POPUP, null);
        if (!ActionUtil.lastUpdateAndCheckDumb(action, event, true)) {
          out.println("Action '" + words.get(0) + "' is " + (event.getPresentation().isVisible() ? "disabled" : "hidden") + " here.");
          return;
        }
        out.println("Performing '" + event.getPresentation().getText() + "' (" + words.get(0) + ").");
        action.actionPerformed(event);
        FileDocumentManager.getInstance().saveAllDocuments();
      }
      catch (Throwable t) {
        out.println("Action '" + words.get(0) + "' failed: " + t);
        com.intellij.openapi.diagnostic.Logger.getInstance(ActionCommand.class).warn("Action failed: " + args, t);
      }
      finally {
        run.done().countDown();
      }
    });
    report(out);
  }

  /** Starts watching what an action changes under the root: files on disk and the notifications it posts. */
  private static Pending begin(Path root) {
    Pending run = new Pending(root, snapshot(root), new ArrayList<>(), new CountDownLatch(1));
    pending = run;
    Notifications.Bus.observer = text -> {
      synchronized (run.notified()) {
        run.notified().add(text);
      }
    };
    return run;
  }

  /**
   * "press TEXT" with no dialog or popup open: performs the action shown as TEXT on the latest notification that shows
   * it (and has not expired), as a click on it does, and reports what it did; false when no notification shows it.
   */
  public static boolean pressInNotification(HostProject project, String text, PrintStream out) {
    List<com.intellij.notification.Notification> posted = Notifications.Bus.posted;
    for (int i = posted.size() - 1; i >= 0; i--) {
      com.intellij.notification.Notification notification = posted.get(i);
      AnAction action = notification.isExpired() ? null
        : notification.getActions().stream().filter(a -> text.equals(a.getTemplateText())).findFirst().orElse(null);
      if (action == null) continue;
      Pending run = begin(Path.of(project.getBasePath()));
      SwingUtilities.invokeLater(() -> {
        try {
          String shown = notification.getTitle() == null || notification.getTitle().isEmpty() ? notification.getContent() : notification.getTitle();
          out.println("Performing '" + text + "' of the notification '" + shown + "'.");
          DataContext context = dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null;
          AnActionEvent event = AnActionEvent.createEvent(action, context, null, "Notification", ActionUiKind.NONE, null);
          if (action instanceof com.intellij.notification.NotificationAction notificationAction) {
            notificationAction.actionPerformed(event, notification);
          }
          else {
            action.actionPerformed(event);
          }
        }
        catch (Throwable t) {
          out.println("Action '" + text + "' failed: " + t);
          com.intellij.openapi.diagnostic.Logger.getInstance(ActionCommand.class).warn("Notification action failed: " + text, t);
        }
        finally {
          run.done().countDown();
        }
      });
      report(out);
      return true;
    }
    return false;
  }

  /** After a dialog answer: reports the action behind it once it is done (or says which dialog it waits on). */
  public static void afterAnswer(PrintStream out) {
    if (pending != null) report(out);
  }

  /**
   * Waits, as a user waits for the IDE to settle, until the pending action and the work it started are done, or a modal
   * dialog or popup waits for an answer; when done, prints its effects.
   */
  private static void report(PrintStream out) {
    Pending run = pending;
    host.Work.awaitQuiet(WAIT_MILLIS);
    if (modalDialog() != null) return;
    if (run.done().getCount() > 0) {
      out.println("The action is still running.");
      return;
    }
    // Saves the documents as the host does when idle.
    ApplicationManager.getApplication().invokeAndWait(() -> FileDocumentManager.getInstance().saveAllDocuments());
    pending = null;
    Notifications.Bus.observer = null;
    LocalFileSystem.getInstance().refresh(false);
    Map<String, String> after = snapshot(run.root());
    List<String> changes = new ArrayList<>();
    for (Map.Entry<String, String> entry : after.entrySet()) {
      String old = run.before().get(entry.getKey());
      if (old == null) changes.add("created " + entry.getKey());
      else if (!old.equals(entry.getValue())) changes.add("modified " + entry.getKey());
    }
    for (String path : run.before().keySet()) {
      if (!after.containsKey(path)) changes.add("deleted " + path);
    }
    out.println(changes.isEmpty() ? "No files changed." : "Files changed: " + changes.size());
    for (String change : changes) out.println("  " + change);
    synchronized (run.notified()) {
      for (String text : run.notified()) out.println("Notification: " + text);
    }
  }

  /** Types TEXT into the field of the open dialog that a label FIELD names (or the FIELD-th text field, from 1). */
  public static void type(Window dialog, String args, PrintStream out) {
    List<String> words = Command.words(args, 2);
    String field = words.isEmpty() ? "" : words.get(0);
    String text = words.size() > 1 ? words.get(1) : "";
    List<JTextComponent> fields = new ArrayList<>();
    collect(dialog, JTextComponent.class, fields);
    fields.removeIf(f -> !f.isShowing() || !f.isEditable());
    // A label followed by a choice names the choice.
    if (chooseInCombo(dialog, field, text, out)) return;
    JTextComponent target = null;
    List<JLabel> labels = new ArrayList<>();
    collect(dialog, JLabel.class, labels);
    for (JLabel label : labels) {
      String name = label.getText() == null ? "" : label.getText().replaceAll("<[^>]*>", "").replace(":", "").strip();
      if (name.equalsIgnoreCase(field.replace('_', ' ')) && label.getLabelFor() instanceof JTextComponent labelled) target = labelled;
      else if (name.equalsIgnoreCase(field.replace('_', ' ')) && target == null) target = nextField(label, fields);
    }
    if (target == null && field.equalsIgnoreCase("list")) {
      List<javax.swing.JList> lists = new ArrayList<>();
      collect(dialog, javax.swing.JList.class, lists);
      for (javax.swing.JList<?> list : lists) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
          if (String.valueOf(list.getModel().getElementAt(i)).equals(text)
              || com.intellij.openapi.ui.popup.PopupChooserBuilder.shownText(list, i).strip().equals(text)) {
            int index = i;
            SwingUtilities.invokeLater(() -> list.setSelectedIndex(index));
            out.println("Chose '" + text + "'.");
            return;
          }
        }
      }
      out.println("No list item '" + text + "' in dialog '" + title(dialog) + "'.");
      return;
    }
    if (target == null && field.matches("\\d+") && Integer.parseInt(field) <= fields.size() && Integer.parseInt(field) > 0) {
      target = fields.get(Integer.parseInt(field) - 1);
    }
    if (target == null) {
      out.println("No field '" + field + "' in dialog '" + title(dialog) + "' (" + fields.size() + " text fields).");
      return;
    }
    JTextComponent chosen = target;
    try {
      ApplicationManager.getApplication().invokeAndWait(() -> typeKeys(chosen, text));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    out.println("Typed into '" + field + "'.");
  }

  /**
   * Types TEXT into the field with the key events a user's typing gives: what the field holds is selected, then each
   * character's key is pressed, typed and released (no TEXT: Backspace clears it); the field's keys do the editing.
   */
  private static void typeKeys(JTextComponent field, String text) {
    field.selectAll();
    if (text.isEmpty()) key(field, java.awt.event.KeyEvent.VK_BACK_SPACE, '\b');
    for (char c : text.toCharArray()) key(field, java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c);
  }

  private static void key(JTextComponent field, int code, char c) {
    long when = System.currentTimeMillis();
    field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED, when, 0, code, c));
    field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED, when, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c));
    field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, when, 0, code, c));
  }

  /**
   * "type FIELD TEXT" for a choice: picks the item shown as TEXT in the combo box right after the label or check box
   * FIELD (blanks written as '_'), or types TEXT into it when it is editable, as a user does; false when no combo box
   * follows such a label.
   */
  private static boolean chooseInCombo(Window dialog, String field, String text, PrintStream out) {
    List<Component> all = new ArrayList<>();
    collect(dialog, Component.class, all);
    for (int at = 0; at < all.size(); at++) {
      String name = all.get(at) instanceof JLabel label ? label.getText()
                    : all.get(at) instanceof javax.swing.AbstractButton button && !(button instanceof javax.swing.JButton) ? button.getText() : null;
      // FIELD writes the blanks of a label as '_', as "type Redirect_readers_to TEXT".
      if (name == null || !name.replaceAll("<[^>]*>", "").replace(":", "").strip().equalsIgnoreCase(field.replace('_', ' '))) continue;
      for (int i = at + 1; i < all.size(); i++) {
        // The label names only the control right after it.
        if (all.get(i) instanceof JLabel || all.get(i) instanceof JTextComponent || all.get(i) instanceof javax.swing.AbstractButton) break;
        if (!(all.get(i) instanceof javax.swing.JComboBox<?> combo)) continue;
        if (!combo.isEnabled()) {
          out.println("The choice after '" + field + "' is disabled.");
          return true;
        }
        // An editable combo box takes the text as typed into its field (an item's text picks that item).
        if (combo.isEditable()) {
          try {
            ApplicationManager.getApplication().invokeAndWait(() -> combo.getEditor().setItem(text));
          }
          catch (Exception e) {
            throw new IllegalStateException(e);
          }
          out.println("Typed into '" + field + "'.");
          return true;
        }
        javax.swing.JList<?> items = comboItems(combo);
        for (int item = 0; item < items.getModel().getSize(); item++) {
          if (!com.intellij.openapi.ui.popup.PopupChooserBuilder.shownText(items, item).strip().equals(text)) continue;
          int index = item;
          try {
            ApplicationManager.getApplication().invokeAndWait(() -> combo.setSelectedIndex(index));
          }
          catch (Exception e) {
            throw new IllegalStateException(e);
          }
          out.println("Chose '" + text + "'.");
          return true;
        }
        out.println("No choice '" + text + "' after '" + field + "'.");
        return true;
      }
    }
    return false;
  }

  /** A list over the combo box's items, drawn by its renderer, to read them as the open combo box shows them. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static javax.swing.JList<?> comboItems(javax.swing.JComboBox combo) {
    javax.swing.JList list = new javax.swing.JList(combo.getModel());
    list.setCellRenderer(combo.getRenderer());
    return list;
  }

  /**
   * "press TEXT" on a check box or a check tree node of the open dialog (or popup): clicks it, which toggles it; false
   * when the window shows no such control.
   */
  public static boolean press(Window dialog, String text, PrintStream out) {
    List<Component> all = new ArrayList<>();
    collect(dialog, Component.class, all);
    for (Component component : all) {
      if (component instanceof javax.swing.AbstractButton button && !(button instanceof javax.swing.JButton) && button.isShowing()
          && text.equals(button.getText())) {
        if (!button.isEnabled()) {
          out.println("'" + text + "' is disabled.");
          return true;
        }
        try {
          ApplicationManager.getApplication().invokeAndWait(button::doClick);
        }
        catch (Exception e) {
          throw new IllegalStateException(e);
        }
        out.println((button.isSelected() ? "Checked '" : "Unchecked '") + text + "'.");
        return true;
      }
      if (component instanceof com.intellij.ui.CheckboxTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
        for (int row = 0; row < tree.getRowCount(); row++) {
          if (!(tree.getPathForRow(row).getLastPathComponent() instanceof com.intellij.ui.CheckedTreeNode node)
              || !shownText(tree, row).strip().equals(text)) continue;
          if (!node.isEnabled()) {
            out.println("'" + text + "' is disabled.");
            return true;
          }
          try {
            ApplicationManager.getApplication().invokeAndWait(() -> {
              tree.setNodeState(node, !node.isChecked());
              tree.repaint();
            });
          }
          catch (Exception e) {
            throw new IllegalStateException(e);
          }
          out.println((node.isChecked() ? "Checked '" : "Unchecked '") + text + "'.");
          return true;
        }
      }
    }
    return false;
  }

  /** Lists the labels, text fields, choices and lists of the dialog, in order, for the user to answer it. */
  public static void printFields(Window dialog, PrintStream out) {
    List<Component> all = new ArrayList<>();
    collect(dialog, Component.class, all);
    int field = 0;
    for (Component component : all) {
      if (!component.isShowing()) continue;
      if (component instanceof JLabel label && label.getText() != null && !label.getText().isBlank()) {
        out.println("  label: " + label.getText().replaceAll("<[^>]*>", " ").strip());
      }
      else if (component instanceof JTextComponent text && text.isEditable()) {
        out.println("  field " + (++field) + ": '" + text.getText() + "'");
      }
      else if (component instanceof javax.swing.AbstractButton button && !(component instanceof javax.swing.JButton)
               && button.getText() != null) {
        out.println("  " + (button.isSelected() ? "[x] " : "[ ] ") + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
      }
      else if (component instanceof javax.swing.JComboBox<?> combo) {
        javax.swing.JList<?> items = comboItems(combo);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getModel().getSize(); i++) shown.add(com.intellij.openapi.ui.popup.PopupChooserBuilder.shownText(items, i));
        int chosen = combo.getSelectedIndex();
        out.println("  choice: " + (chosen < 0 ? "none" : "'" + shown.get(chosen) + "'") + " of " + shown + (combo.isEnabled() ? "" : " (disabled)"));
      }
      else if (component instanceof com.intellij.ui.CheckboxTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
        for (int row = 0; row < tree.getRowCount(); row++) {
          boolean checked = tree.getPathForRow(row).getLastPathComponent() instanceof com.intellij.ui.CheckedTreeNode node && node.isChecked();
          out.println("  " + (checked ? "[x] " : "[ ] ") + shownText(tree, row));
        }
      }
      else if (component instanceof javax.swing.JList<?> list) {
        List<String> items = new ArrayList<>();
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
          items.add(com.intellij.openapi.ui.popup.PopupChooserBuilder.shownText(list, i));
          if (list.isSelectedIndex(i)) chosen.add(items.get(i));
        }
        out.println("  list: " + items + ", chosen " + chosen);
      }
    }
  }

  private static String title(Window window) {
    return window instanceof java.awt.Dialog dialog ? dialog.getTitle() : "popup";
  }

  /**
   * The answers to a popup that asks for a text (a popup window, not a dialog: the action that showed it has gone on):
   * "dialog" shows its fields, "type FIELD TEXT" types into one, "press Enter" confirms the focused field (or the
   * first) as the Enter key does. Returns false when no popup window is showing.
   */
  public static boolean popupGesture(String word, String args, PrintStream out) {
    javax.swing.JWindow popup = null;
    for (Window window : Window.getWindows()) {
      if (window instanceof javax.swing.JWindow shown && shown.isShowing()) popup = shown;
    }
    if (popup == null) return false;
    javax.swing.JWindow window = popup;
    try {
      if (word.equals("dialog")) {
        out.println("Popup");
        printFields(window, out);
      }
      else if (word.equals("type")) {
        type(window, args, out);
      }
      else if (args.equals("Enter")) {
        List<javax.swing.JTextField> fields = new ArrayList<>();
        collect(window, javax.swing.JTextField.class, fields);
        javax.swing.JTextField field = fields.stream().filter(Component::isFocusOwner).findFirst()
          .orElse(fields.isEmpty() ? null : fields.get(0));
        if (field == null) {
          out.println("No field in the popup to confirm.");
          return true;
        }
        // Posted, so that a dialog the field's action opens waits for its answer while the start reads on; the popup is
        // looked at once the action has closed it or that dialog asks.
        SwingUtilities.invokeLater(() -> {
          field.postActionEvent();
          FileDocumentManager.getInstance().saveAllDocuments();
        });
        SwingUtilities.invokeLater(() -> out.println(window.isShowing() ? "The popup is still open." : "The popup is closed."));
      }
      else {
        out.println("A popup answers 'press Enter'.");
      }
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  /** The field a label names: the one right after it in the dialog's order of components, else the one beside it. */
  private static JTextComponent nextField(JLabel label, List<JTextComponent> fields) {
    // As a user reads a form: the field that follows the label (no other control between them), else the field beside
    // the label (right of it, on its line), else the next one in order.
    List<Component> all = new ArrayList<>();
    collect(SwingUtilities.getWindowAncestor(label), Component.class, all);
    int at = all.indexOf(label);
    for (int i = at + 1; i < all.size(); i++) {
      Component next = all.get(i);
      if (next instanceof JTextComponent text && fields.contains(text)) return text;
      if (next instanceof JLabel || next instanceof JTextComponent || next instanceof javax.swing.AbstractButton
          || next instanceof javax.swing.JComboBox) break;
    }
    int middle = label.isShowing() ? label.getLocationOnScreen().y + label.getHeight() / 2 : -1;
    for (JTextComponent text : middle < 0 ? List.<JTextComponent>of() : fields) {
      java.awt.Point point = text.getLocationOnScreen();
      if (point.x > label.getLocationOnScreen().x && point.y <= middle && middle < point.y + text.getHeight()) return text;
    }
    for (int i = at + 1; i < all.size(); i++) {
      if (all.get(i) instanceof JTextComponent text && fields.contains(text)) return text;
    }
    return null;
  }

  private static <T> void collect(Container container, Class<T> type, List<T> into) {
    if (container == null) return;
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) into.add(type.cast(component));
      if (component instanceof Container child) collect(child, type, into);
    }
  }

  /**
   * The context of the gesture: a tree node of the file is selected when a tool window shows one; the action is looked
   * up in the menus and toolbars of the tool windows (that tree's menu first) and gets the data of the component it is
   * shown on, as a click there gives; then the file and the editor at the offset.
   */
  private static DataContext context(HostProject project, Path nio, int selectionStart, int offset, JTree tree, String name,
                                     AnAction[] action, String[] place, PrintStream out) {
    VirtualFile file = nio == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByNioFile(nio);
    if (nio != null && file == null) out.println("No file " + nio + "; the action gets no file.");
    PsiFile psi = file == null || file.isDirectory() ? null : PsiManager.getInstance(project).findFile(file);
    // A folder is given as the project view gives it: its PsiDirectory is the element.
    PsiElement folder = file != null && file.isDirectory() ? PsiManager.getInstance(project).findDirectory(file) : null;
    Editor editor = offset < 0 || file == null ? null
                    : FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, offset), true);
    if (editor != null && selectionStart >= 0) editor.getSelectionModel().setSelection(selectionStart, offset);
    PsiElement element = editor != null && psi != null ? targetElement(psi, offset) : psi != null ? psi : folder;
    if (tree != null) {
      out.println("Selected the node '" + shownText(tree, tree.getRowForPath(tree.getSelectionPath())) + "' of the tool window tree.");
      ToolWindowManagerImpl.getInstance(project).clickedIn(tree);
    }
    // The project view's menu holds none of the plug-in's actions: they are performed on its selection.
    DataContext shownOn = ProjectViewToolWindowFactory.isIn(project, tree) ? null : findInMenus(project, tree, name, action, place);
    if (shownOn == null) shownOn = tree == null ? DataContext.EMPTY_CONTEXT : DataManager.getInstance().getDataContext(tree);
    DataContext component = shownOn;
    return dataId -> {
      if (CommonDataKeys.PROJECT.is(dataId)) return project;
      if (CommonDataKeys.EDITOR.is(dataId) || CommonDataKeys.EDITOR_EVEN_IF_INACTIVE.is(dataId)) return editor;
      if (CommonDataKeys.CARET.is(dataId)) return editor == null ? null : editor.getCaretModel().getPrimaryCaret();
      // At an offset the gesture is in the editor: its element comes before a tree's selection.
      if (CommonDataKeys.PSI_ELEMENT.is(dataId) && editor != null) return element;
      if (CommonDataKeys.LANGUAGE.is(dataId) && editor != null && psi != null) {
        return psi.findElementAt(offset) != null ? psi.findElementAt(offset).getLanguage() : psi.getLanguage();
      }
      Object fromComponent = component.getData(dataId);
      if (fromComponent != null) return fromComponent;
      if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return file;
      if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) return file == null ? null : new VirtualFile[]{file};
      if (CommonDataKeys.PSI_FILE.is(dataId)) return psi;
      if (CommonDataKeys.PSI_ELEMENT.is(dataId)) return element;
      return null;
    };
  }

  /**
   * The element at the caret as the host gives it to actions: what the reference there resolves to; at a tag's name, the
   * declaration its schema gives the tag; else the element at the offset.
   */
  private static PsiElement targetElement(PsiFile psi, int offset) {
    com.intellij.psi.PsiReference reference = psi.findReferenceAt(offset);
    PsiElement resolved = reference == null ? null : reference.resolve();
    if (resolved == null && reference instanceof com.intellij.psi.PsiPolyVariantReference poly) {
      for (com.intellij.psi.ResolveResult result : poly.multiResolve(false)) {
        if (resolved == null && result.isValidResult()) resolved = result.getElement();
      }
    }
    if (resolved != null) return resolved;
    PsiElement at = psi.findElementAt(offset);
    if (at != null && at.getParent() instanceof com.intellij.psi.xml.XmlTag tag && at.getNode() != null
        && at.getNode().getElementType() == com.intellij.psi.xml.XmlTokenType.XML_NAME && tag.getDescriptor() != null
        && tag.getDescriptor().getDeclaration() != null) {
      return tag.getDescriptor().getDeclaration();
    }
    return at;
  }

  /**
   * Looks through the trees of the tool windows for a node the tree itself says is of the file (its data for the
   * selection names the file) and leaves it selected; null when no tree shows the file.
   */
  private static JTree selectNodeOf(HostProject project, VirtualFile file) {
    List<JTree> trees = new ArrayList<>();
    for (ToolWindow toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) {
      collect(toolWindow.getComponent(), JTree.class, trees);
    }
    for (JTree tree : trees) {
      for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
      // The rows are probed without telling the tree's selection listeners (a user looks before clicking); only the
      // node found is then selected as a click does.
      javax.swing.event.TreeSelectionListener[] listeners = tree.getTreeSelectionListeners();
      javax.swing.tree.TreePath[] before = tree.getSelectionPaths();
      int found = -1;
      for (javax.swing.event.TreeSelectionListener listener : listeners) tree.removeTreeSelectionListener(listener);
      try {
        for (int row = 0; row < tree.getRowCount() && found < 0; row++) {
          tree.setSelectionRow(row);
          DataContext context = ownData(tree);
          if (isOf(context.getData(CommonDataKeys.VIRTUAL_FILE), file) || isOf(context.getData(CommonDataKeys.PSI_FILE), file)
              || isOf(context.getData(CommonDataKeys.PSI_ELEMENT), file)) {
            found = row;
          }
        }
        tree.setSelectionPaths(before);
      }
      finally {
        for (javax.swing.event.TreeSelectionListener listener : listeners) tree.addTreeSelectionListener(listener);
      }
      if (found >= 0) {
        tree.setSelectionRow(found);
        return tree;
      }
    }
    return null;
  }

  /**
   * Finds the menu or toolbar of the tool windows (the selected tree's menu first) that shows the action: the registered
   * one (or another instance of its class), or one named by its class's simple name or its text (blanks written as '_');
   * returns the data context of the component it is shown on, or null.
   */
  private static DataContext findInMenus(HostProject project, JTree tree, String name, AnAction[] action, String[] place) {
    List<javax.swing.JComponent> holders = new ArrayList<>();
    if (tree != null) holders.add(tree);
    for (ToolWindow toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) {
      collect(toolWindow.getComponent(), javax.swing.JComponent.class, holders);
    }
    for (javax.swing.JComponent holder : holders) {
      com.intellij.openapi.actionSystem.ActionGroup group = null;
      String at = ActionPlaces.UNKNOWN;
      Component target = holder;
      if (holder.getClientProperty(com.intellij.ui.PopupHandler.class) instanceof com.intellij.openapi.actionSystem.ActionGroup menu) {
        group = menu;
        at = String.valueOf(holder.getClientProperty(com.intellij.ui.PopupHandler.PLACE));
      }
      else if (holder instanceof ActionToolbarImpl toolbar) {
        group = toolbar.getActionGroup();
        at = toolbar.getPlace();
        if (toolbar.getTargetComponent() != null) target = toolbar.getTargetComponent();
      }
      if (group == null) continue;
      DataContext context = DataManager.getInstance().getDataContext(target);
      AnAction found = findIn(group, action[0], name, context, at, 0);
      if (found != null) {
        action[0] = found;
        place[0] = at;
        return context;
      }
    }
    // The tool windows' gear menus.
    for (ToolWindow toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) {
      if (!(toolWindow instanceof com.intellij.openapi.wm.impl.ToolWindowImpl impl) || impl.getAdditionalGearActions() == null) continue;
      DataContext context = DataManager.getInstance().getDataContext(toolWindow.getComponent());
      AnAction found = findIn(impl.getAdditionalGearActions(), action[0], name, context, "ToolwindowPopup", 0);
      if (found != null) {
        action[0] = found;
        place[0] = "ToolwindowPopup";
        return context;
      }
    }
    return null;
  }

  private static AnAction findIn(com.intellij.openapi.actionSystem.ActionGroup group, AnAction registered, String name,
                                 DataContext context, String place, int depth) {
    if (depth > 5) return null;
    // NAME#N: the N-th action of that name in the menu.
    int hash = name.lastIndexOf('#');
    if (registered == null && depth == 0 && hash > 0 && name.substring(hash + 1).matches("\\d+")) {
      int[] count = {Integer.parseInt(name.substring(hash + 1))};
      return findNth(group, name.substring(0, hash), count, context, place, 0);
    }
    AnActionEvent groupEvent = AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null);
    for (AnAction child : group.getChildren(groupEvent)) {
      if (child == null) continue;
      AnActionEvent event = AnActionEvent.createEvent(child, context, null, place, ActionUiKind.POPUP, null);
      ActionUtil.lastUpdateAndCheckDumb(child, event, false);
      String text = event.getPresentation().getText();
      if (SEEN.size() < 200) SEEN.add(child.getClass().getSimpleName() + "/" + text);
      if (registered != null ? child == registered || child.getClass() == registered.getClass()
          : child.getClass().getSimpleName().equals(name) || text != null && text.replace(' ', '_').equals(name)) return child;
      if (child instanceof com.intellij.openapi.actionSystem.ActionGroup sub) {
        AnAction found = findIn(sub, registered, name, context, place, depth + 1);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * "select TEXT": picks the item of an open chooser popup or lookup list; else clicks the node of a tool window tree
   * whose text is TEXT (as the tree shows it), as a user does;
   * "select +TEXT" adds it to the tree's selection, as a click with the control key held does.
   */
  public static final class Select implements Command {
    @Override
    public String name() {
      return "select";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      // A chooser popup the code shows takes the pick first, as it has the user's attention.
      if (com.intellij.openapi.ui.popup.PopupChooserBuilder.selectInShownPopup(args, out)) return;
      if (com.intellij.codeInsight.lookup.LookupManager.selectInShownLookup(args, out)) return;
      List<JTree> trees = new ArrayList<>();
      for (ToolWindow toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) {
        collect(toolWindow.getComponent(), JTree.class, trees);
      }
      List<String> shown = new ArrayList<>();
      boolean add = args.strip().startsWith("+");
      String wanted = add ? args.strip().substring(1) : args;
      for (JTree tree : trees) {
        for (int row = 0; row < tree.getRowCount(); row++) {
          String text = shownText(tree, row);
          shown.add(text);
          if (wanted.strip().equals(text.strip())) {
            if (add) tree.addSelectionRow(row);
            else tree.setSelectionRow(row);
            ToolWindowManagerImpl.getInstance(project).clickedIn(tree);
            out.println("Selected '" + text + "'.");
            return;
          }
        }
      }
      out.println("No node '" + args.strip() + "' in the tool windows' trees; they show " + shown + ".");
    }
  }

  /** The text the tree shows for the node of a row: what its renderer puts there, as a user reads it. */
  public static String shownText(JTree tree, int row) {
    Object node = tree.getPathForRow(row).getLastPathComponent();
    String text = tree.convertValueToText(node, false, false, true, row, false);
    Component rendered = tree.getCellRenderer() == null ? null
      : tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, row, false);
    if (rendered instanceof com.intellij.ui.SimpleColoredComponent colored) text = colored.getCharSequence(false).toString();
    else if (rendered instanceof JLabel label && label.getText() != null) text = label.getText();
    else if (rendered instanceof com.intellij.ui.CheckboxTree.CheckboxTreeCellRenderer checkbox) text = checkbox.getTextRenderer().getCharSequence(false).toString();
    return text;
  }

  /** What the tree itself answers for its selection (not its parents). */
  private static DataContext ownData(JTree tree) {
    com.intellij.openapi.actionSystem.DataProvider provider = DataManager.getDataProvider(tree);
    if (provider == null && tree instanceof com.intellij.openapi.actionSystem.DataProvider own) provider = own;
    if (provider == null) return DataContext.EMPTY_CONTEXT;
    com.intellij.openapi.actionSystem.DataProvider fast = provider;
    return dataId -> {
      Object value = fast.getData(dataId);
      if (value != null) return value;
      Object slow = fast.getData(com.intellij.openapi.actionSystem.PlatformCoreDataKeys.BGT_DATA_PROVIDER.getName());
      return slow instanceof com.intellij.openapi.actionSystem.DataProvider background ? background.getData(dataId) : null;
    };
  }

  private static AnAction findNth(com.intellij.openapi.actionSystem.ActionGroup group, String name, int[] count, DataContext context,
                                  String place, int depth) {
    if (depth > 5) return null;
    AnActionEvent groupEvent = AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null);
    for (AnAction child : group.getChildren(groupEvent)) {
      if (child == null) continue;
      AnActionEvent event = AnActionEvent.createEvent(child, context, null, place, ActionUiKind.POPUP, null);
      ActionUtil.lastUpdateAndCheckDumb(child, event, false);
      String text = event.getPresentation().getText();
      if ((child.getClass().getSimpleName().equals(name) || text != null && text.replace(' ', '_').equals(name)) && --count[0] == 0) {
        return child;
      }
      if (child instanceof com.intellij.openapi.actionSystem.ActionGroup sub) {
        AnAction found = findNth(sub, name, count, context, place, depth + 1);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static boolean isOf(Object data, VirtualFile file) {
    if (data instanceof VirtualFile vf) return vf.equals(file);
    if (data instanceof PsiElement element) {
      PsiFile containing = element.getContainingFile();
      return containing != null && file.equals(containing.getVirtualFile());
    }
    return false;
  }

  private static JDialog modalDialog() {
    JDialog[] found = new JDialog[1];
    ApplicationManager.getApplication().invokeAndWait(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog dialog && dialog.isModal() && dialog.isShowing()) found[0] = dialog;
      }
    });
    return found[0];
  }

  /** Project-relative path -> size and modification time of every file under the project (settings folders skipped). */
  private static Map<String, String> snapshot(Path root) {
    Map<String, String> result = new TreeMap<>();
    try (Stream<Path> files = Files.walk(root)) {
      for (Path path : (Iterable<Path>) files::iterator) {
        String relative = root.relativize(path).toString().replace('\\', '/');
        if (relative.startsWith(".idea/") || relative.equals(".idea") || relative.isEmpty()) continue;
        // A folder counts as created or deleted, never as modified.
        if (Files.isDirectory(path)) result.put(relative + "/", "folder");
        if (!Files.isRegularFile(path)) continue;
        result.put(relative, Files.size(path) + ":" + Files.getLastModifiedTime(path).toMillis() + ":" + Files.readString(path, java.nio.charset.StandardCharsets.ISO_8859_1).hashCode());
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return result;
  }
}
