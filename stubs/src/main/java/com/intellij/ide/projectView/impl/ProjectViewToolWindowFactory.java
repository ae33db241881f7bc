// Stand-in for the host's own "Project" tool window (the project view): a tree of the project folder's folders and files;
// its panel answers an action performed there with the selected files and the element of the lead one (file or folder).
package com.intellij.ide.projectView.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiManager;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.ContentFactory;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class ProjectViewToolWindowFactory implements ToolWindowFactory {
  public static final String ID = "Project";

  @Override
  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    JTree tree = new JTree(new DefaultTreeModel(null)) {
      @Override
      public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
        return value instanceof DefaultMutableTreeNode node && node.getUserObject() instanceof VirtualFile file ? file.getName() : "";
      }
    };
    JBScrollPane pane = new JBScrollPane(tree);
    DataManager.registerDataProvider(pane, dataId -> data(project, tree, dataId));
    fill(project, tree);
    toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(pane, "", false));
  }

  /**
   * Shows and activates the project view with the node of the file selected (its folders expanded), as selecting the file
   * there does; null when the file is not under the project folder.
   */
  public static JTree select(Project project, VirtualFile file) {
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ID);
    toolWindow.activate(null);
    JTree tree = tree(toolWindow);
    // The view follows the files on disk: it shows them as they are now.
    fill(project, tree);
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    for (DefaultMutableTreeNode node = root; node != null; ) {
      VirtualFile shown = (VirtualFile) node.getUserObject();
      if (shown.equals(file)) {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return tree;
      }
      DefaultMutableTreeNode next = null;
      for (int i = 0; i < node.getChildCount() && next == null; i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
        if (VfsUtilCore.isAncestor((VirtualFile) child.getUserObject(), file, false)) next = child;
      }
      node = next;
    }
    return null;
  }

  /** Whether a component is the project view's. */
  public static boolean isIn(Project project, java.awt.Component component) {
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ID);
    return toolWindow != null && component != null && javax.swing.SwingUtilities.isDescendingFrom(component, toolWindow.getComponent());
  }

  private static JTree tree(ToolWindow toolWindow) {
    JBScrollPane pane = (JBScrollPane) toolWindow.getContentManager().getContents()[0].getComponent();
    return (JTree) pane.getViewport().getView();
  }

  private static void fill(Project project, JTree tree) {
    VirtualFile base = LocalFileSystem.getInstance().refreshAndFindFileByPath(project.getBasePath());
    ((DefaultTreeModel) tree.getModel()).setRoot(base == null ? null : node(base));
  }

  /** The node of a file with its children: folders first, then files, each by name. */
  private static DefaultMutableTreeNode node(VirtualFile file) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(file);
    VirtualFile[] children = file.isDirectory() ? file.getChildren() : new VirtualFile[0];
    Arrays.sort(children, Comparator.comparing((VirtualFile child) -> !child.isDirectory()).thenComparing(VirtualFile::getName));
    for (VirtualFile child : children) node.add(node(child));
    return node;
  }

  private static Object data(Project project, JTree tree, String dataId) {
    List<VirtualFile> files = new ArrayList<>();
    for (TreePath path : tree.getSelectionPaths() == null ? new TreePath[0] : tree.getSelectionPaths()) {
      files.add((VirtualFile) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
    }
    VirtualFile lead = tree.getLeadSelectionPath() == null ? null
      : (VirtualFile) ((DefaultMutableTreeNode) tree.getLeadSelectionPath().getLastPathComponent()).getUserObject();
    if (CommonDataKeys.PROJECT.is(dataId)) return project;
    if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) return files.isEmpty() ? null : files.toArray(VirtualFile[]::new);
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return lead;
    if (CommonDataKeys.PSI_ELEMENT.is(dataId) && lead != null) {
      return lead.isDirectory() ? PsiManager.getInstance(project).findDirectory(lead) : PsiManager.getInstance(project).findFile(lead);
    }
    return null;
  }
}
