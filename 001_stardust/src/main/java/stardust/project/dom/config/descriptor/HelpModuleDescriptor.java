/*
 * Describes a help module as a DOM element with a required name, a required root converted to a
 * virtual file, and a list of depends-on sub-tags. The list getter and both add methods bind to
 * the same tag name, so entries added here appear in getDependencies.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.project.descriptor.HelpModulePathConverter;

public abstract class HelpModuleDescriptor implements DomElement {
    @Required
    @NotNull
    public abstract GenericAttributeValue<String> getName();

    @Required
    @Convert(HelpModulePathConverter.class)
    @NotNull
    public abstract GenericAttributeValue<VirtualFile> getRoot();

    @SubTagList("depends-on")
    @NotNull
    public abstract List<HelpModuleDependency> getDependencies();

    @SubTagList("depends-on")
    @NotNull
    public abstract HelpModuleDependency addDependency();

    /**
     * Inserts the new depends-on tag at the given position among the existing ones instead of at
     * the end.
     */
    @SubTagList("depends-on")
    @NotNull
    public abstract HelpModuleDependency addDependency(int index);


}
