// Stand-in for the host platform's SimpleTree: a tree of SimpleNodes that opens a node on double click or Enter and shows a popup menu.
package com.intellij.ui.treeStructure;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.ui.PopupHandler;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.tree.TreePath;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SimpleTree extends Tree {
  public SimpleTree() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) open(getPathForLocation(e.getX(), e.getY()), e);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) open(getSelectionPath(), e);
      }
    });
  }

  private void open(TreePath path, InputEvent event) {
    SimpleNode node = getNodeFor(path);
    if (node != null) node.handleDoubleClickOrEnter(this, event);
  }

  public SimpleNode getNodeFor(TreePath path) {
    return path == null ? null : TreeUtil.getLastUserObject(SimpleNode.class, path);
  }

  public SimpleNode getSelectedNode() {
    return getNodeFor(getSelectionPath());
  }

  public void setPopupGroup(ActionGroup actionGroup, String popupPlace) {
    PopupHandler.installPopupMenu(this, actionGroup, popupPlace);
  }
}
