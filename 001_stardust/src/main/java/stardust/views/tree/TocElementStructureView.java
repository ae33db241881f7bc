/*
 * Plugs a tree-based structure view into the XML structure-view extension, but only for files of
 * the tree file type; every other XML file gets null and is left to other providers.
 */
package stardust.views.tree;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.xml.XmlStructureViewBuilderProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.xml.XmlFile;
import com.intellij.writerside.nebula.filetype.TreeFileType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the structure view for the contents of documents defined using the {@link TreeFileType}
 */
public class TocElementStructureView implements XmlStructureViewBuilderProvider {
  @Override
  public @Nullable StructureViewBuilder createStructureViewBuilder(@NotNull XmlFile xmlFile) {
    // The check uses the view provider's file type, so other XML files fall through and return
    // null.
    if (xmlFile.getViewProvider().getFileType() == TreeFileType.INSTANCE) {
      return new TreeBasedStructureViewBuilder() {
        @Override
        public boolean isRootNodeShown() {
          // The root node is displayed, so the profile element appears as the visible top node.
          return true;
        }

        @Override
        public @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor) {
          // A fresh model is built for each request, bound to this file and the given editor.
          return new TocElementViewModel(xmlFile, editor);
        }
      };
    }
    return null;
  }
}
