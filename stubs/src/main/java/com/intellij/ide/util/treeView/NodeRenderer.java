// Stand-in for the host platform's NodeRenderer: renders tree nodes by the presentation of their node descriptors.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class NodeRenderer extends ColoredTreeCellRenderer {
  @Override
  public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                    boolean hasFocus) {
    Object node = value instanceof DefaultMutableTreeNode treeNode ? treeNode.getUserObject() : value;
    // A NodeDescriptor that is not a PresentableNodeDescriptor gets only its toString text here
    // and no icon, unlike the platform renderer, which also shows such a descriptor's icon.
    if (node instanceof PresentableNodeDescriptor<?> descriptor) {
      PresentationData presentation = descriptor.getPresentation();
      setIcon(presentation.getIcon(expanded));
      if (presentation.getColoredText().isEmpty()) {
        String text = presentation.getPresentableText();
        if (text != null) append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
      } else {
        for (PresentationData.ColoredFragment fragment : presentation.getColoredText()) append(fragment.text(), fragment.attributes());
      }
      if (presentation.getLocationString() != null) append(" " + presentation.getLocationString(), SimpleTextAttributes.GRAY_ATTRIBUTES);
      setToolTipText(presentation.getTooltip());
    } else if (node != null) {
      append(node.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
  }
}
