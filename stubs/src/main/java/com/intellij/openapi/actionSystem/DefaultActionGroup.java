// Stand-in for the host platform's DefaultActionGroup: an action group over a plain list of child actions.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    children.addAll(Arrays.asList(actions));
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    children.addAll(actions);
  }

  public DefaultActionGroup(String text, List<? extends AnAction> actions) {
    super(text, false);
    children.addAll(actions);
  }

  public DefaultActionGroup(Supplier<String> text, List<? extends AnAction> actions) {
    super(text, false);
    children.addAll(actions);
  }

  public DefaultActionGroup(String text, boolean popup) {
    super(text, popup);
  }

  public DefaultActionGroup(Supplier<String> text, boolean popup) {
    super(text, popup);
  }

  public DefaultActionGroup(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  /**
   * The action is appended as given. The platform's group refuses to add the group to itself and
   * reports an action added twice; this stub does neither.
   */
  public final void add(AnAction action) {
    children.add(action);
  }

  public final void addAll(AnAction... actions) {
    children.addAll(Arrays.asList(actions));
  }

  public final void addAll(Collection<? extends AnAction> actions) {
    children.addAll(actions);
  }

  public final void addAll(ActionGroup group) {
    children.addAll(Arrays.asList(group.getChildren(null)));
  }

  public final void addSeparator() {
    children.add(Separator.create());
  }

  public final void addSeparator(String text) {
    children.add(Separator.create(text));
  }

  public final void remove(AnAction action) {
    children.remove(action);
  }

  public final void removeAll() {
    children.clear();
  }

  public int getChildrenCount() {
    return children.size();
  }

  public final AnAction[] getChildActionsOrStubs() {
    return children.toArray(EMPTY_ARRAY);
  }

  /**
   * Returns the children exactly as held, so an ActionStub comes back unloaded. The platform's
   * group swaps such stubs for the loaded actions.
   */
  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return children.toArray(EMPTY_ARRAY);
  }
}
