/*
 * Writes the IDE's registered action groups, with their nested groups and actions, as an XML tree
 * to iconmap.xml in the root of the module that contains the help solution's current product.
 * dumpAllActions walks every registered action id and passes each DefaultActionGroup to
 * getGroupInfo. getGroupInfo recurses through the children, building GroupInfo and ActionInfo
 * records, and getItemName picks a display name for each one. actionPerformed marshals the list
 * with JAXB under an actions root and, only on success, posts an information notification. A group
 * that is registered under its own id and also nested in another group is written once in each
 * place.
 */
package stardust.actions;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionStub;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.impl.ActionManagerImpl;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.util.StardustBundle;
import stardust.util.Utils;
import stardust.util.Writerside;

public class DumpActionInfos extends AnAction {
    private static final Logger LOG = Logger.getInstance(DumpActionInfos.class);
    public DumpActionInfos() {
        super(StardustBundle.message("actions.dump.icons.to.module"));
    }

    /**
     * Builds the leaf record for one action: its name and the text form of each shortcut. It is
     * returned as a one-element list so callers can addAll it the same way as group results.
     */
    private List<ActionInfo> getActionInfo(AnAction action) {
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.name = getItemName(action);

        Shortcut[] shortcuts = action.getShortcutSet().getShortcuts();
        // When getShortcuts returns null, the shortcuts field stays null and no shortcuts element
        // is written for this action.
        if (shortcuts != null) {
            List<String> shortcutStrings = new ArrayList<>();
            for (Shortcut shortcut : shortcuts) {
                shortcutStrings.add(shortcut.toString());
            }
            actionInfo.shortcuts = shortcutStrings.toArray(Utils.EMPTY_STRING_ARRAY);
        }

        return Collections.singletonList(actionInfo);
    }


    /**
     * Nested DefaultActionGroup children become nested GroupInfo records. Every other child,
     * separators included, becomes an ActionInfo. Child order is kept, so the XML mirrors the menu
     * order.
     */
    private List<GroupInfo> getGroupInfo(DefaultActionGroup group) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.name = getItemName(group);
        List<Info> childItems = new ArrayList<>();
        for (AnAction childItem : group.getChildActionsOrStubs()) {
            if (childItem instanceof DefaultActionGroup) {
                childItems.addAll(getGroupInfo((DefaultActionGroup) childItem));
            } else {
                childItems.addAll(getActionInfo(childItem));
            }
        }
        groupInfo.childItems = childItems.toArray(new Info[0]);
        return Collections.singletonList(groupInfo);
    }

    /**
     * Names fall back in this order: non-empty presentation text, then the stub id or registered
     * id, then for groups a name taken from the children, and finally the class name. For example,
     * an unregistered group with no text whose first non-separator child is named Copy gets the
     * actions.group.0 message filled with Copy.
     */
    private String getItemName(AnAction action) {
        String name = action.getTemplatePresentation().getText();
        if (name != null && !name.isEmpty()) {
            return name;
        }

        String id = (action instanceof ActionStub) ? ((ActionStub) action).getId() : ActionManager.getInstance().getId(action);
        if (id != null) {
            return id;
        }

        if (action instanceof DefaultActionGroup) {
            DefaultActionGroup group = (DefaultActionGroup) action;
            // A group with no children gets its own message. A group holding only separators falls
            // through the loop to actions.empty.unnamed.group instead.
            if (group.getChildrenCount() == 0) {
                return StardustBundle.message("actions.empty.group");
            }

            AnAction[] children = group.getChildActionsOrStubs();
            for (AnAction child: children) {
                if (!(child instanceof Separator)) {
                    // name the group after its first non-separator child
                    return StardustBundle.message("actions.group.0", getItemName(child));
                }
            }
            return StardustBundle.message("actions.empty.unnamed.group");
        }

        return action.getClass().getName();
    }

    @NotNull
    private List<Info> dumpAllActions() {
        List<Info> result = new ArrayList<>();
        ActionManagerImpl actionManager = (ActionManagerImpl) ActionManagerImpl.getInstance();
        for (String actionId : actionManager.getActionIds()) {
            AnAction action = actionManager.getAction(actionId);
            // Only groups are collected at top level, so a plain action appears in the dump only
            // as a child of some group.
            if (action instanceof DefaultActionGroup) {
                result.addAll(getGroupInfo((DefaultActionGroup) action));
            }
        }
        return result;
    }

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        // The output file is written into this module's root directory.
        HelpModule currentModule = HelpSolution.getInstance(getEventProject(anActionEvent)).getCurrentProduct().getContainingModule();

        List<Info> actionIconInfos = dumpAllActions();
        try {
            // All four classes are given to the context so the marshaller knows both element
            // mappings used by the @XmlElements arrays.
            Marshaller marshaller = JAXBContext.newInstance(
                    ActionInfo.class, ActionInfos.class, GroupInfo.class, Info.class
            ).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            ActionInfos actionInfos = new ActionInfos();
            actionInfos.childActions = actionIconInfos.toArray(new Info[0]);
            marshaller.marshal(
                    actionInfos,
                    new File(currentModule.getRoot().getCanonicalPath() + File.separator + "iconmap.xml")
            );
        } catch (Exception e) {
            // ControlFlowException is caught along with everything else but is not logged. In
            // either case the method returns without a notification.
            if (!(e instanceof ControlFlowException)) {
                LOG.warn("Exception in DumpActionInfos.actionPerformed()", e);
            }
            return;
        }

        // Shown only when the dump was written. The count is the number of top-level groups, not the
        // number of actions.
        Writerside.INSTANCE.logAndShowNotification(
                StardustBundle.message("actions.icons.processed", actionIconInfos.size()),
                StardustBundle.message("actions.saved.current.icon.set"),
                NotificationType.INFORMATION,
                currentModule.getIdeaProject(),
                Writerside.ShowPopupTooltip.NEVER
        );
    }

    public static abstract class Info {
    }

    @XmlRootElement(name="action")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ActionInfo extends Info {
        @XmlAttribute(name = "name")
        private String name;

        /**
         * Each array entry becomes its own element, so an action with two shortcuts gets two
         * sibling shortcuts elements.
         */
        @XmlElement(name="shortcuts")
        private String[] shortcuts;
    }

    @XmlRootElement(name="group")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class GroupInfo extends Info {
        @XmlAttribute(name = "name")
        private String name;


        /**
         * The element name follows the runtime class: a GroupInfo is written as group and an
         * ActionInfo as action.
         */
        @XmlElements({
                @XmlElement(name="group", type=GroupInfo.class),
                @XmlElement(name="action", type=ActionInfo.class)
        })
        private Info[] childItems;
    }

    @XmlRootElement(name = "actions")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ActionInfos {
        /**
         * The root uses the same mapping as GroupInfo children. In practice only group elements
         * appear here, because dumpAllActions adds only groups.
         */
        @XmlElements({
                @XmlElement(name="group", type=GroupInfo.class),
                @XmlElement(name="action", type=ActionInfo.class)
        })
        private Info[] childActions;
    }
}
