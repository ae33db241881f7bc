// Stand-in for the host platform's PopupChooserBuilder: builds a popup with a list of items the user picks from (typing filters by the items' names).
package com.intellij.openapi.ui.popup;

import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Unlike the host builder, every popup shows a text field above the list that keeps items whose
 * name contains the typed text, case ignored, and setResizable ignores its argument.
 */
public class PopupChooserBuilder<T> {
  private final List<? extends T> items;
  private String title;
  private Function<? super T, String> namer = String::valueOf;
  private com.intellij.util.Consumer<? super T> chosenCallback = t -> { };
  private Consumer<? super T> selectedCallback;
  private ListCellRenderer<? super T> renderer;
  private int selectionMode = javax.swing.ListSelectionModel.SINGLE_SELECTION;
  private final java.util.List<JBPopupListener> listeners = new java.util.ArrayList<>();
  private JComponent southComponent;

  /** The list's client property holding what picking its selected item does. */
  private static final String CHOOSE = "popup.chooser.choose";

  /**
   * The gesture {@code select TEXT} while a chooser popup is shown: picks the item shown with that text, as a double
   * click does, in the popup on top. False when no chooser is shown.
   */
  public static boolean selectInShownPopup(String text, java.io.PrintStream out) {
    // The popup on top (the newest) has the user's attention.
    java.awt.Window[] windows = java.awt.Window.getWindows();
    // The host class has no such method; it serves the select gesture only.
    for (int at = windows.length - 1; at >= 0; at--) {
      java.awt.Window window = windows[at];
      if (!(window instanceof javax.swing.JWindow) || !window.isShowing()) continue;
      List<javax.swing.JList<?>> lists = new java.util.ArrayList<>();
      collectLists(window, lists);
      for (javax.swing.JList<?> list : lists) {
        if (!(list.getClientProperty(CHOOSE) instanceof Runnable choose)) continue;
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
          String itemText = shownText(list, i);
          shown.add(itemText);
          // Texts must match exactly after stripping, case included, and the first match in list
          // order is picked.
          if (!itemText.strip().equals(text.strip())) continue;
          list.setSelectedIndex(i);
          // Posted, so that a dialog the pick opens waits for its answer while the start reads on; what the pick changed is
          // saved, as the host does when the user goes on.
          javax.swing.SwingUtilities.invokeLater(() -> {
            choose.run();
            com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
          });
          out.println("Chosen '" + itemText.strip() + "'.");
          return true;
        }
        out.println("No item '" + text.strip() + "' in the popup; it shows " + shown + ".");
        // A chooser without a matching item still ends the search and gives true, after listing
        // what it shows.
        return true;
      }
    }
    return false;
  }

  private static void collectLists(java.awt.Container container, List<javax.swing.JList<?>> into) {
    for (java.awt.Component component : container.getComponents()) {
      if (component instanceof javax.swing.JList<?> list) into.add(list);
      if (component instanceof java.awt.Container child) collectLists(child, into);
    }
  }

  /** The text the list shows for an item: what its renderer puts there, as a user reads it. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static String shownText(javax.swing.JList list, int index) {
    Object value = list.getModel().getElementAt(index);
    java.awt.Component rendered = list.getCellRenderer().getListCellRendererComponent(list, value, index, false, false);
    if (rendered instanceof com.intellij.ui.SimpleColoredComponent colored) return colored.getCharSequence(false).toString();
    if (rendered instanceof javax.swing.JLabel label && label.getText() != null) return label.getText();
    return String.valueOf(value);
  }

  public PopupChooserBuilder(List<? extends T> items) {
    this.items = items;
  }

  public PopupChooserBuilder<T> setTitle(String title) {
    this.title = title;
    return this;
  }

  public PopupChooserBuilder<T> setResizable(boolean resizable) {
    return this;
  }

  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) {
    this.namer = namer;
    return this;
  }

  public PopupChooserBuilder<T> setItemChosenCallback(com.intellij.util.Consumer<? super T> callback) {
    this.chosenCallback = callback;
    return this;
  }

  public PopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> callback) {
    this.selectedCallback = callback;
    return this;
  }

  public PopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    this.renderer = renderer;
    return this;
  }

  public PopupChooserBuilder<T> setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
    return this;
  }

  /** A component shown under the list. */
  public PopupChooserBuilder<T> setSouthComponent(JComponent component) {
    southComponent = component;
    return this;
  }

  public PopupChooserBuilder<T> addListener(JBPopupListener listener) {
    listeners.add(listener);
    return this;
  }

  public JBPopup createPopup() {
    DefaultListModel<T> model = new DefaultListModel<>();
    items.forEach(model::addElement);
    JBList<T> list = new JBList<>(model);
    list.setSelectionMode(selectionMode);
    if (renderer != null) {
      @SuppressWarnings("unchecked") ListCellRenderer<T> r = (ListCellRenderer<T>) renderer;
      list.setCellRenderer(r);
    }
    JTextField filter = new JTextField();
    JPanel content = new JPanel(new BorderLayout());
    content.add(filter, BorderLayout.NORTH);
    content.add(new JBScrollPane(list), BorderLayout.CENTER);
    if (southComponent != null) content.add(southComponent, BorderLayout.SOUTH);
    PopupImpl popup = new PopupImpl(content, filter, title, true);
    listeners.forEach(popup::addListener);
    filter.getDocument().addDocumentListener(new DocumentListener() {
      @Override public void insertUpdate(DocumentEvent e) { refilter(); }
      @Override public void removeUpdate(DocumentEvent e) { refilter(); }
      @Override public void changedUpdate(DocumentEvent e) { refilter(); }

      private void refilter() {
        String text = filter.getText().toLowerCase();
        model.clear();
        for (T item : items) {
          String name = namer.apply(item);
          if (name == null || name.toLowerCase().contains(text)) model.addElement(item);
        }
        if (!model.isEmpty()) list.setSelectedIndex(0);
      }
    });
    if (selectedCallback != null) list.addListSelectionListener(e -> selectedCallback.accept(list.getSelectedValue()));
    Runnable choose = () -> {
      T value = list.getSelectedValue();
      if (value == null) return;
      popup.closeOk(null);
      chosenCallback.consume(value);
    };
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only a double click picks, where the host popup picks on a single click.
        if (e.getClickCount() == 2) choose.run();
      }
    });
    filter.addActionListener(e -> choose.run());
    list.putClientProperty(CHOOSE, choose);
    list.registerKeyboardAction(e -> choose.run(), javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    if (!model.isEmpty()) list.setSelectedIndex(0);
    return popup;
  }
}
