/*
 * Models a depends-on entry of a help module descriptor. It holds a required name attribute
 * converted to a HelpModule and a required root attribute converted to a virtual file, each by its
 * own converter. The DOM framework generates the implementation at runtime.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.Required;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.dom.converters.project.descriptor.HelpModuleDependencyConverter;
import stardust.project.dom.converters.project.descriptor.HelpModuleDependencyPathConverter;

@SuppressWarnings({"AbstractClassNeverImplemented", "SpellCheckingInspection"})
public abstract class HelpModuleDependency implements DomElement {
    @Required
    @Convert(HelpModuleDependencyConverter.class)
    @NotNull
    public abstract GenericAttributeValue<HelpModule> getName();

    // Required makes DOM highlighting flag the tag when root is absent. The path converter turns
    // the text into a VirtualFile.
    @Required
    @Convert(HelpModuleDependencyPathConverter.class)
    @NotNull
    public abstract GenericAttributeValue<VirtualFile> getRoot();
}
