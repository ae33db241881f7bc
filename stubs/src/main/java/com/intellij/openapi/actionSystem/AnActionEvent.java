// Stand-in for the host platform's AnActionEvent: one invocation (or update) of an action: its data context, place and presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;
import java.util.function.Supplier;

/**
 * Holds one invocation's data context, presentation, place, UI kind and input event. The action
 * factories use a clone of the template presentation when none is given, then apply the action's
 * text override for the place. Data and project lookups go straight to the context.
 */
public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final String place;
  private final ActionUiKind uiKind;
  private final InputEvent inputEvent;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place, ActionUiKind uiKind, InputEvent inputEvent) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
    this.uiKind = uiKind;
    this.inputEvent = inputEvent;
  }

  public static AnActionEvent createEvent(DataContext dataContext, Presentation presentation, String place,
                                          ActionUiKind uiKind, InputEvent inputEvent) {
    return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place, uiKind, inputEvent);
  }

  /** An event for the action, with a copy of its template presentation when none is given. */
  public static AnActionEvent createEvent(AnAction action, DataContext dataContext, Presentation presentation, String place,
                                          ActionUiKind uiKind, InputEvent inputEvent) {
    Presentation p = presentation != null ? presentation : action.getTemplatePresentation().clone();
    Supplier<String> override = action.getTextOverride(place);
    if (override != null) p.setText(override.get());
    return new AnActionEvent(dataContext, p, place, uiKind, inputEvent);
  }

  public static AnActionEvent createFromAnAction(AnAction action, InputEvent inputEvent, String place, DataContext dataContext) {
    return createEvent(action, dataContext, null, place, ActionUiKind.NONE, inputEvent);
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return createEvent(dataContext, presentation, place, ActionUiKind.NONE, null);
  }

  public Project getProject() {
    return dataContext.getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return dataContext.getData(key);
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public String getPlace() {
    return place;
  }

  public ActionUiKind getUiKind() {
    return uiKind;
  }

  public InputEvent getInputEvent() {
    return inputEvent;
  }

  public boolean isFromContextMenu() {
    return uiKind == ActionUiKind.POPUP;
  }

  public ActionManager getActionManager() {
    return ActionManager.getInstance();
  }
}
