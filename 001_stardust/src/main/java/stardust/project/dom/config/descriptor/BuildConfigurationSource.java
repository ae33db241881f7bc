/*
 * Declares a DOM item whose one accessor reads a dir attribute as a string; the IntelliJ DOM
 * framework implements it.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;

public abstract class BuildConfigurationSource extends DomItem {

    @NotNull
    public abstract GenericAttributeValue<String> getDir();

}
