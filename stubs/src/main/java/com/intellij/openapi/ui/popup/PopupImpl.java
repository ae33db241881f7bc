// Stand-in for the host platform's popup window: a JWindow with the popup's content, closed on choice, Escape or a click outside.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class PopupImpl implements ListPopup {
  private final JComponent content;
  private final JComponent preferredFocus;
  private final String title;
  private final boolean cancelOnClickOutside;
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
  private JWindow window;
  private boolean disposed;

  PopupImpl(JComponent content, JComponent preferredFocus, String title, boolean cancelOnClickOutside) {
    this.content = content;
    this.preferredFocus = preferredFocus;
    this.title = title;
    this.cancelOnClickOutside = cancelOnClickOutside;
  }

  private void showAt(Window owner, Point screenPoint) {
    if (disposed) return;
    window = new JWindow(owner);
    JPanel root = new JPanel(new BorderLayout());
    root.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    if (title != null) root.add(new JLabel(title), BorderLayout.NORTH);
    root.add(content, BorderLayout.CENTER);
    root.registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    window.setContentPane(root);
    window.pack();
    window.setLocation(screenPoint);
    window.setFocusableWindowState(true);
    if (cancelOnClickOutside) {
      window.addWindowFocusListener(new WindowAdapter() {
        @Override
        public void windowLostFocus(WindowEvent e) {
          cancel();
        }
      });
    }
    for (JBPopupListener listener : listeners) listener.beforeShown(new LightweightWindowEvent(this, false));
    window.setVisible(true);
    if (preferredFocus != null) preferredFocus.requestFocusInWindow();
  }

  @Override
  public void show(RelativePoint point) {
    Component c = point.getComponent();
    showAt(c == null ? null : SwingUtilities.getWindowAncestor(c), point.getScreenPoint());
  }

  @Override
  public void show(Component owner) {
    showUnderneathOf(owner);
  }

  @Override
  public void showInCenterOf(Component component) {
    Point p = component.isShowing() ? component.getLocationOnScreen() : new Point();
    // The popup's top-left corner goes to one third of the component's width and height, so it is
    // not centred on the component as the platform's showInCenterOf centres it; a component that
    // is not showing puts the popup near the screen origin.
    showAt(SwingUtilities.getWindowAncestor(component), new Point(p.x + component.getWidth() / 3, p.y + component.getHeight() / 3));
  }

  @Override
  public void showInBestPositionFor(Editor editor) {
    // Uses the editor's content component, not the caret position that the platform's
    // showInBestPositionFor places the popup by.
    showInCenterOf(editor.getContentComponent());
  }

  @Override
  public void showUnderneathOf(Component component) {
    show(new RelativePoint(component, new Point(0, component.getHeight())));
  }

  @Override
  public boolean isVisible() {
    return window != null && window.isVisible();
  }

  @Override
  public void cancel() {
    close(false);
  }

  @Override
  public void closeOk(InputEvent event) {
    close(true);
  }

  private void close(boolean ok) {
    if (disposed) return;
    disposed = true;
    if (window != null) window.dispose();
    for (JBPopupListener listener : listeners) listener.onClosed(new LightweightWindowEvent(this, ok));
  }

  @Override
  public void addListener(JBPopupListener listener) {
    listeners.add(listener);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    close(false);
  }
}
