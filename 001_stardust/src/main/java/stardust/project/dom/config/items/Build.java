/*
 * DOM item for a build entry that maps id, family and master to attributes by explicit name. The
 * id getter overrides the base getter so that it binds to the id attribute.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;

public abstract class Build extends DomItem {

    @Attribute("id")
    @NotNull
    @Override
    public abstract GenericAttributeValue<Object> getId();

    @Attribute("family")
    @NotNull
    public abstract GenericAttributeValue<String> getFamily();

    @Attribute("master")
    @NotNull
    public abstract GenericAttributeValue<String> getMaster();



}
