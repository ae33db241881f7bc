/*
 * DOM item whose accepted name is the text content of its tag.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.TagValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.base.DomItem;

public abstract class Accept extends DomItem {

    @TagValue
    @NotNull
    public abstract String getAcceptedName();


}
