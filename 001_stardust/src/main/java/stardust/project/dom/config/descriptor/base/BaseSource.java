/*
 * Common base for source entries, with variable-aware attributes for web path, indexing, version
 * and default branch mapping. Subclasses supply the build artifact name and say whether publishing
 * needs a clean run. The display name and toString both come from the XML tag name, and
 * openInEditor moves the caret to where the element starts in its file.
 */
package stardust.project.dom.config.descriptor.base;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.xml.Attribute;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

public abstract class BaseSource extends DomItem {

    @Attribute("web-path")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getWebPublicationPath();

    @NotNull
    public abstract VariableAwareAttributeValue<Boolean> getIndexable();

    @NotNull
    public abstract VariableAwareAttributeValue<String> getVersion();

    @Attribute("default-branch-mapping")
    @NotNull
    public abstract VariableAwareAttributeValue<String> getDefaultBranchMapping();

    @NotNull
    public String getDisplayName() {
        // Uses only the tag name, so two sources with the same tag kind display the same text.
        return Utils.capitalizeFirst(getXmlTag().getName());
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @NotNull
    public abstract String getTeamCityArtifactName();

    public abstract boolean requiresCleanPublish();

    public void openInEditor() {
        XmlElement xmlElement = getXmlElement();
        // An element with no XML backing is skipped, and nothing opens.
        if (xmlElement != null) {
            // navigate(true) opens the file at the tag's start offset and gives focus to the
            // editor.
            new OpenFileDescriptor(xmlElement.getProject(), xmlElement.getContainingFile().getVirtualFile(),
                xmlElement.getTextRange().getStartOffset()).navigate(true);
        }
    }
}
