// Stand-in for the host platform's DialogWrapper: a dialog (a plain JDialog) with a centre panel, OK/Cancel buttons and validation before OK.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int NEXT_USER_EXIT_CODE = 2;

  private final JDialog dialog = new JDialog((Window) null);
  private final Disposable disposable = Disposer.newDisposable("DialogWrapper");
  private final JLabel errorLabel = new JLabel();
  private JComponent centerPanel;
  private int exitCode = CANCEL_EXIT_CODE;
  private boolean closed;

  protected final Action myOKAction = new DialogAction("OK") {
    @Override
    public void actionPerformed(ActionEvent e) {
      List<ValidationInfo> errors = doValidateAll();
      if (!errors.isEmpty()) {
        // Only the first error is shown, as red text above the buttons, not next to the offending
        // field as in the platform.
        errorLabel.setText(errors.get(0).message);
        return;
      }
      errorLabel.setText("");
      doOKAction();
    }
  };
  protected final Action myCancelAction = new DialogAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doCancelAction();
    }
  };
  protected final Action myHelpAction = new DialogAction("Help") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doHelpAction();
    }
  };

  protected DialogWrapper(boolean canBeParent) {
    this((Project) null, canBeParent);
  }

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  /**
   * The project and canBeParent are ignored here; the platform uses them to pick the dialog's
   * parent window.
   */
  protected DialogWrapper(Project project, boolean canBeParent) {
    dialog.setModal(true);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    errorLabel.setForeground(Color.RED);
  }

  /** Builds the dialog's content; subclasses call it at the end of their constructor. */
  protected void init() {
    JPanel root = new JPanel(new BorderLayout());
    root.setBorder(createContentPaneBorder());
    JComponent north = createNorthPanel();
    if (north != null) root.add(north, BorderLayout.NORTH);
    centerPanel = createCenterPanel();
    if (centerPanel != null) root.add(centerPanel, BorderLayout.CENTER);
    JPanel south = new JPanel(new BorderLayout());
    south.add(errorLabel, BorderLayout.NORTH);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createLeftSideActions()) if (action != null) buttons.add(new JButton(action));
    for (Action action : createActions()) {
      if (action == null) continue;
      JButton button = new JButton(action);
      buttons.add(button);
      if (action == getOKAction()) dialog.getRootPane().setDefaultButton(button);
    }
    south.add(buttons, BorderLayout.SOUTH);
    root.add(south, BorderLayout.SOUTH);
    dialog.setContentPane(root);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() {
    return null;
  }

  protected Action[] createActions() {
    return getHelpId() != null ? new Action[]{getOKAction(), getCancelAction(), getHelpAction()}
                               : new Action[]{getOKAction(), getCancelAction()};
  }

  protected Action[] createLeftSideActions() {
    return new Action[0];
  }

  public JComponent getPreferredFocusedComponent() {
    return centerPanel instanceof DialogPanel panel ? panel.getPreferredFocusedComponent() : null;
  }

  /**
   * Never read by this stub, so size and position are not remembered between openings as the
   * platform does for a non-null key.
   */
  protected String getDimensionServiceKey() {
    return null;
  }

  protected String getHelpId() {
    return null;
  }

  protected Action getOKAction() {
    return myOKAction;
  }

  protected Action getCancelAction() {
    return myCancelAction;
  }

  protected Action getHelpAction() {
    return myHelpAction;
  }

  /**
   * Empty here; the platform's default opens help for getHelpId().
   */
  protected void doHelpAction() {
  }

  /** A problem that keeps OK from closing the dialog, or null. */
  protected ValidationInfo doValidate() {
    return null;
  }

  protected List<ValidationInfo> doValidateAll() {
    List<ValidationInfo> result = new ArrayList<>();
    ValidationInfo info = doValidate();
    if (info != null) result.add(info);
    if (centerPanel instanceof DialogPanel panel) result.addAll(panel.validateAll());
    return result;
  }

  /** Starts checking the input as the user types (here: at OK). */
  protected void initValidation() {
  }

  protected void setErrorText(String text) {
    errorLabel.setText(text == null ? "" : text);
  }

  /** Writes the values of a UI DSL centre panel into what they are bound to. */
  protected void applyFields() {
    if (centerPanel instanceof DialogPanel panel) panel.apply();
  }

  /** Applies the fields and closes with OK. */
  protected void doOKAction() {
    if (getOKAction().isEnabled()) {
      applyFields();
      close(OK_EXIT_CODE);
    }
  }

  /** The empty border around the dialog's content. */
  protected Border createContentPaneBorder() {
    return BorderFactory.createEmptyBorder(8, 12, 8, 12);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    if (closed) return;
    closed = true;
    this.exitCode = exitCode;
    dialog.setVisible(false);
    dialog.dispose();
    Disposer.dispose(disposable);
    dispose();
  }

  protected void dispose() {
  }

  public void show() {
    closed = false;
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    dialog.setVisible(true);
  }

  public boolean showAndGet() {
    if (!isModal()) throw new IllegalStateException("The showAndGet() method is for modal dialogs only");
    show();
    return isOK();
  }

  public int getExitCode() {
    return exitCode;
  }

  public boolean isOK() {
    return exitCode == OK_EXIT_CODE;
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public String getTitle() {
    return dialog.getTitle();
  }

  public void setTitle(String title) {
    dialog.setTitle(title);
  }

  public boolean isModal() {
    return dialog.isModal();
  }

  public void setModal(boolean modal) {
    dialog.setModal(modal);
  }

  public void setResizable(boolean resizable) {
    dialog.setResizable(resizable);
  }

  public void setSize(int width, int height) {
    dialog.setSize(width, height);
  }

  public void pack() {
    dialog.pack();
  }

  public void setOKButtonText(String text) {
    getOKAction().putValue(Action.NAME, text);
  }

  public void setCancelButtonText(String text) {
    getCancelAction().putValue(Action.NAME, text);
  }

  public boolean isOKActionEnabled() {
    return getOKAction().isEnabled();
  }

  public void setOKActionEnabled(boolean enabled) {
    getOKAction().setEnabled(enabled);
  }

  public Container getContentPane() {
    return dialog.getContentPane();
  }

  public JComponent getContentPanel() {
    return (JComponent) dialog.getContentPane();
  }

  public JRootPane getRootPane() {
    return dialog.getRootPane();
  }

  public Window getWindow() {
    return dialog;
  }

  public Disposable getDisposable() {
    return disposable;
  }

  public Dimension getSize() {
    return dialog.getSize();
  }

  public Component getOwner() {
    return dialog.getOwner();
  }

  protected abstract class DialogAction extends AbstractAction {
    protected DialogAction(String name) {
      super(name);
    }
  }
}
