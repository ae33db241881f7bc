/*
 * Supplies the structure view for XML files whose root tag is named topic. Such files get a
 * tree-based builder that shows the root node and builds a TopicViewModel from the file and
 * editor. All other XML files get null.
 */
package stardust.views.topic;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.xml.XmlStructureViewBuilderProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.xml.XmlFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopicStructureView implements XmlStructureViewBuilderProvider {

    @Override
    public @Nullable StructureViewBuilder createStructureViewBuilder(@NotNull XmlFile xmlFile) {
        // getRootTag is null for a file without a root element, so it is checked first. The name
        // test is exact and case-sensitive.
        if (xmlFile.getRootTag() != null && xmlFile.getRootTag().getName().equals("topic")) {
            return new TreeBasedStructureViewBuilder() {
                @Override
                public boolean isRootNodeShown() {
                    return true;
                }

                @Override
                public @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor) {
                    // A new model is created on each call, and editor may be null.
                    return new TopicViewModel(xmlFile, editor);
                }
            };
        }
        return null;
    }
}
