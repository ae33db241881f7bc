/*
 * Source entry that keeps src typed as a DomItemContainer, so no narrower container type is
 * required.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.descriptor.base.BaseDomSource;

public abstract class SnippetsSource extends BaseDomSource<DomItemContainer> {

    @NotNull
    public abstract GenericAttributeValue<DomItemContainer> getSrc();


}
