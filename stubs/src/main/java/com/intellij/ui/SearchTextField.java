// Stand-in for the host platform's SearchTextField: a text field for search queries that tells document listeners of changes.
package com.intellij.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.event.KeyListener;

public class SearchTextField extends JPanel {
  /**
   * Only a bare text field here; the platform's search field adds a search icon, a clear button
   * and query history.
   */
  private final JTextField textField = new JTextField();

  public SearchTextField() {
    super(new BorderLayout());
    add(textField, BorderLayout.CENTER);
  }

  public JTextField getTextEditor() {
    return textField;
  }

  public String getText() {
    return textField.getText();
  }

  public void setText(String text) {
    textField.setText(text);
  }

  public void addDocumentListener(DocumentListener listener) {
    textField.getDocument().addDocumentListener(listener);
  }

  @Override
  public synchronized void addKeyListener(KeyListener listener) {
    textField.addKeyListener(listener);
  }

  @Override
  public boolean requestFocusInWindow() {
    return textField.requestFocusInWindow();
  }
}
