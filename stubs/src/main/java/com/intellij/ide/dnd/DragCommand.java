// Stand-in for the user's drag and drop in a tool window's tree, in the start: "drag into|above|below TEXT" drags the nodes
// selected in a tree (with "select TEXT" / "select +TEXT") onto the node shown as TEXT: into its middle, or onto its upper or
// lower edge; the drop goes to the handlers the tree installed with DnDSupport.
package com.intellij.ide.dnd;

import com.intellij.openapi.actionSystem.impl.ActionCommand;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;
import host.Command;
import host.HostProject;

import javax.swing.JTree;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Simulates a drag: it finds a tool-window JTree that installed DnDSupport, has a selection and
 * shows a row with the given text, gets a move bean for the topmost selected row, then passes an
 * event at that row to the target checker and drop handler and prints the outcome.
 */
public final class DragCommand implements Command {
  @Override
  public String name() {
    return "drag";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    List<String> words = Command.words(args, 2);
    if (words.size() < 2 || !List.of("into", "above", "below").contains(words.get(0))) {
      out.println("Usage: drag into|above|below TEXT");
      return;
    }
    List<JTree> trees = new ArrayList<>();
    for (ToolWindow toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) trees(toolWindow.getComponent(), trees);
    for (JTree tree : trees) {
      if (!(tree.getClientProperty(DnDSupport.class) instanceof DnDSupport.Builder dnd) || tree.getSelectionCount() == 0) continue;
      for (int row = 0; row < tree.getRowCount(); row++) {
        if (!ActionCommand.shownText(tree, row).strip().equals(words.get(1).strip())) continue;
        Rectangle bounds = tree.getRowBounds(row);
        Rectangle from = tree.getRowBounds(tree.getMinSelectionRow());
        DnDDragStartBean bean = dnd.beanProvider == null ? null
          : dnd.beanProvider.apply(new DnDActionInfo(true, new Point(from.x + 1, from.y + from.height / 2)));
        if (bean == null) {
          out.println("The selected nodes cannot be dragged.");
          return;
        }
        int y = switch (words.get(0)) {
          case "above" -> bounds.y + 1;
          case "below" -> bounds.y + bounds.height - 1;
          default -> bounds.y + bounds.height / 2;
        };
        DnDSupport.Event event = new DnDSupport.Event(tree, new Point(bounds.x + 1, y), bean.getAttachedObject());
        if (dnd.targetChecker != null) dnd.targetChecker.update(event);
        if (dnd.targetChecker != null && !event.isDropPossible() || dnd.dropHandler == null || !dnd.dropHandler.tryDrop(event)) {
          out.println("Cannot drop " + (event.expectedResult == null ? "it" : "'" + event.expectedResult + "'") + " " + words.get(0)
                      + " '" + words.get(1) + "'.");
          return;
        }
        out.println("Dropped " + (event.expectedResult == null ? "it" : "'" + event.expectedResult + "'") + " " + words.get(0)
                    + " '" + words.get(1) + "'.");
        return;
      }
    }
    out.println("No node '" + words.get(1) + "' in a tool window tree with a selection to drag.");
  }

  private static void trees(Container container, List<JTree> into) {
    for (Component component : container.getComponents()) {
      if (component instanceof JTree tree) into.add(tree);
      if (component instanceof Container child) trees(child, into);
    }
  }
}
