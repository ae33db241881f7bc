/*
 * DOM container for resource sub-tags that adds new resources at the front of the list, through
 * modify.
 */
package stardust.project.dom.config.containers;

import com.intellij.openapi.util.Computable;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Resource;

public abstract class Resources extends DomItemContainer<Resource> {
    @Override
    @SubTagList("resource")
    @NotNull
    @Stubbed
    public abstract List<Resource> getItems();

    @NotNull
    @Override
    public Resource newItem() {
        // addResource(0) inserts before existing resources; the Computable cast makes modify
        // return the created element.
        return modify((Computable<Resource>) () -> addResource(0));
    }

    public abstract Resource addResource();


    public abstract Resource addResource(int pos);
}
