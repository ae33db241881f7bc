/*
 * Supplies the structure-view model for tree files, rooting it at the ProductProfile DOM loaded
 * once in the constructor. No sorters or node providers are registered, so the tree's contents and
 * order come only from the children that TocElementTreeElement builds.
 */
package stardust.views.tree;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.xml.XmlStructureViewTreeModel;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.xml.XmlFile;

import java.util.Collection;
import java.util.Collections;

import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.util.Utils;

public class TocElementViewModel extends XmlStructureViewTreeModel {
  private final ProductProfile content;

  TocElementViewModel(XmlFile file, @Nullable Editor editor) {
    super(file, editor);

    // The profile DOM is read once here, and every getRoot call reuses it.
    content = Utils.getDomFile(file, ProductProfile.class);
  }

  @Override
  public Sorter @NotNull [] getSorters() {
    // With no sorters, nodes keep the order in which getChildren returns them.
    return Sorter.EMPTY_ARRAY;
  }

  @Override
  public @NotNull Collection<NodeProvider<?>> getNodeProviders() {
    return Collections.emptyList();
  }

  @Override
  public @NotNull StructureViewTreeElement getRoot() {
    // ALL_FILTER is the starting filter, so top-level children are tested against it and pass it
    // down.
    return new TocElementTreeElement(content, TokenFilter.ALL_FILTER);
  }
}
