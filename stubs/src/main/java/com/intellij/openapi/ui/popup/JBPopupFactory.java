// Stand-in for the host platform's JBPopupFactory: makes list, component and action group popups.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Action group popups here ignore the selection aid: a text field above the list filters by name
 * instead of the aid's numbering or mnemonics.
 */
public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public <T> PopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> items) {
    return new PopupChooserBuilder<>(items);
  }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferredFocusableComponent) {
    return new ComponentPopupBuilder(content, preferredFocusableComponent);
  }

  /** A popup listing the group's enabled, visible actions (sub-groups flattened); choosing one performs it. */
  public ListPopup createActionGroupPopup(String title, ActionGroup group, DataContext dataContext,
                                          ActionSelectionAid aid, boolean showDisabledActions) {
    String place = "popup";
    List<AnAction> actions = new ArrayList<>();
    collect(group, dataContext, place, showDisabledActions, actions);
    PopupChooserBuilder<AnAction> builder = new PopupChooserBuilder<>(actions)
      .setTitle(title)
      .setNamerForFiltering(AnAction::getTemplateText)
      .setRenderer(new ListCellRenderer<AnAction>() {
        private final javax.swing.DefaultListCellRenderer delegate = new javax.swing.DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList<? extends AnAction> list, AnAction value, int index, boolean selected,
                                                      boolean focused) {
          AnActionEvent e = AnActionEvent.createEvent(value, dataContext, null, place, ActionUiKind.POPUP, null);
          ActionUtil.lastUpdateAndCheckDumb(value, e, false);
          javax.swing.JLabel label = (javax.swing.JLabel) delegate.getListCellRendererComponent(
            list, e.getPresentation().getText(), index, selected, focused);
          label.setIcon(e.getPresentation().getIcon());
          label.setEnabled(e.getPresentation().isEnabled());
          return label;
        }
      })
      .setItemChosenCallback(action -> {
        AnActionEvent e = AnActionEvent.createEvent(action, dataContext, null, place, ActionUiKind.POPUP, null);
        if (ActionUtil.lastUpdateAndCheckDumb(action, e, true)) action.actionPerformed(e);
      });
    return (ListPopup) builder.createPopup();
  }

  private static void collect(ActionGroup group, DataContext context, String place, boolean showDisabled, List<AnAction> into) {
    AnActionEvent groupEvent = AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null);
    for (AnAction action : group.getChildren(groupEvent)) {
      // Separators are dropped, where the host popup draws them as dividers.
      if (action instanceof Separator) continue;
      AnActionEvent e = AnActionEvent.createEvent(action, context, null, place, ActionUiKind.POPUP, null);
      ActionUtil.lastUpdateAndCheckDumb(action, e, false);
      if (!e.getPresentation().isVisible()) continue;
      if (action instanceof ActionGroup sub) {
        collect(sub, context, place, showDisabled, into);
      } else if (showDisabled || e.getPresentation().isEnabled()) {
        into.add(action);
      }
    }
  }
}
