// Stand-in for the host platform's DialogPanel: a panel built by the UI DSL that applies, resets and validates the values bound to its fields.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public class DialogPanel extends JPanel {
  private final List<Runnable> applyCallbacks = new ArrayList<>();
  private final List<Runnable> resetCallbacks = new ArrayList<>();
  private final List<BooleanSupplier> isModifiedCallbacks = new ArrayList<>();
  private final Map<JComponent, List<Supplier<ValidationInfo>>> validationsOnApply = new LinkedHashMap<>();
  private final Map<JComponent, List<Supplier<ValidationInfo>>> validationsOnInput = new LinkedHashMap<>();
  private final List<DialogPanel> integratedPanels = new ArrayList<>();
  private JComponent preferredFocusedComponent;

  public DialogPanel() {
  }

  public DialogPanel(LayoutManager layout) {
    super(layout);
  }

  public void onApply(Runnable callback) {
    applyCallbacks.add(callback);
  }

  public void onReset(Runnable callback) {
    resetCallbacks.add(callback);
  }

  public void onIsModified(BooleanSupplier callback) {
    isModifiedCallbacks.add(callback);
  }

  public void addValidationOnApply(JComponent component, Supplier<ValidationInfo> validation) {
    validationsOnApply.computeIfAbsent(component, c -> new ArrayList<>()).add(validation);
  }

  public void addValidationOnInput(JComponent component, Supplier<ValidationInfo> validation) {
    validationsOnInput.computeIfAbsent(component, c -> new ArrayList<>()).add(validation);
  }

  public JComponent getPreferredFocusedComponent() {
    return preferredFocusedComponent;
  }

  public void setPreferredFocusedComponent(JComponent component) {
    preferredFocusedComponent = component;
  }

  /** Writes the fields' values into what they are bound to. */
  public void apply() {
    for (Runnable callback : applyCallbacks) callback.run();
    for (DialogPanel panel : integratedPanels) panel.apply();
  }

  /** Reads the bound values into the fields. */
  public void reset() {
    for (Runnable callback : resetCallbacks) callback.run();
    for (DialogPanel panel : integratedPanels) panel.reset();
  }

  public boolean isModified() {
    for (BooleanSupplier callback : isModifiedCallbacks) if (callback.getAsBoolean()) return true;
    for (DialogPanel panel : integratedPanels) if (panel.isModified()) return true;
    return false;
  }

  /** Runs every apply-time validation of the visible, enabled fields; an empty list means valid. */
  public List<ValidationInfo> validateAll() {
    List<ValidationInfo> result = new ArrayList<>();
    for (Map.Entry<JComponent, List<Supplier<ValidationInfo>>> entry : validationsOnApply.entrySet()) {
      JComponent component = entry.getKey();
      if (!component.isShowing() && component.isDisplayable() || !component.isEnabled()) continue;
      for (Supplier<ValidationInfo> validation : entry.getValue()) {
        ValidationInfo info = validation.get();
        if (info != null) {
          result.add(info);
          break;
        }
      }
    }
    for (DialogPanel panel : integratedPanels) result.addAll(panel.validateAll());
    return result;
  }

  /** Runs the input-time validations as the user types and shows their message as the field's tool tip. */
  public void registerValidators(Disposable parentDisposable) {
    for (Map.Entry<JComponent, List<Supplier<ValidationInfo>>> entry : validationsOnInput.entrySet()) {
      JComponent component = entry.getKey();
      if (!(component instanceof JTextComponent text)) continue;
      String originalTip = component.getToolTipText();
      // The disposable is ignored here, so these listeners stay on the documents for good; the
      // platform removes them when it is disposed and shows the error by the field rather than as
      // its tool tip.
      text.getDocument().addDocumentListener(new DocumentListener() {
        @Override public void insertUpdate(DocumentEvent e) { check(); }
        @Override public void removeUpdate(DocumentEvent e) { check(); }
        @Override public void changedUpdate(DocumentEvent e) { check(); }

        private void check() {
          ValidationInfo found = null;
          for (Supplier<ValidationInfo> validation : entry.getValue()) {
            found = validation.get();
            if (found != null) break;
          }
          component.setToolTipText(found != null ? found.message : originalTip);
        }
      });
    }
  }

  /** Like {@link #registerValidators(Disposable)}, and after each edit hands the failing input validations, by component, to the callback. */
  public void registerValidators(Disposable parentDisposable, java.util.function.Consumer<Map<JComponent, ValidationInfo>> callback) {
    registerValidators(parentDisposable);
    for (JComponent component : validationsOnInput.keySet()) {
      if (!(component instanceof JTextComponent text)) continue;
      text.getDocument().addDocumentListener(new DocumentListener() {
        @Override public void insertUpdate(DocumentEvent e) { report(); }
        @Override public void removeUpdate(DocumentEvent e) { report(); }
        @Override public void changedUpdate(DocumentEvent e) { report(); }

        private void report() {
          Map<JComponent, ValidationInfo> failing = new LinkedHashMap<>();
          for (Map.Entry<JComponent, List<Supplier<ValidationInfo>>> entry : validationsOnInput.entrySet()) {
            for (Supplier<ValidationInfo> validation : entry.getValue()) {
              ValidationInfo found = validation.get();
              if (found != null) { failing.put(entry.getKey(), found); break; }
            }
          }
          callback.accept(failing);
        }
      });
    }
  }

  /** Applies, resets and validates the other panel together with this one. */
  public void registerIntegratedPanel(DialogPanel panel) {
    integratedPanels.add(panel);
  }

  public int getMinimumWidth() {
    return getMinimumSize().width;
  }

  public void setMinimumWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
  }

  public DialogPanel withPreferredWidth(int width) {
    setPreferredSize(new Dimension(width, getPreferredSize().height));
    return this;
  }

  public DialogPanel withMinimumWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    return this;
  }
}
