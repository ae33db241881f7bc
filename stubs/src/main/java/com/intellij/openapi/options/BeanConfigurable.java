// Stand-in for the host platform's BeanConfigurable: a settings part made of check boxes bound to getters and setters of a settings bean.
package com.intellij.openapi.options;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Builds a vertical panel of the check boxes registered through checkBox, loads them from their
 * getters when created, and writes every box through its setter on apply.
 */
public abstract class BeanConfigurable<T> implements UnnamedConfigurable {
  private record Field(JCheckBox checkBox, Supplier<Boolean> getter, Consumer<Boolean> setter) {
  }

  private final T instance;
  private final String title;
  private final List<Field> fields = new ArrayList<>();

  protected BeanConfigurable(T beanInstance, String title) {
    this.instance = beanInstance;
    this.title = title;
  }

  protected T getInstance() {
    return instance;
  }

  public String getTitle() {
    return title;
  }

  protected void checkBox(String title, Supplier<Boolean> getter, Consumer<Boolean> setter) {
    fields.add(new Field(new JCheckBox(title), getter, setter));
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (Field field : fields) panel.add(field.checkBox());
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    for (Field field : fields) if (field.checkBox().isSelected() != field.getter().get()) return true;
    return false;
  }

  @Override
  public void apply() {
    for (Field field : fields) field.setter().accept(field.checkBox().isSelected());
  }

  @Override
  public void reset() {
    for (Field field : fields) field.checkBox().setSelected(field.getter().get());
  }
}
