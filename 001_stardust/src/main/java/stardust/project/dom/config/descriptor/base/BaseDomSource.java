/*
 * Base for sources whose src attribute names a DOM item container. DomSourceConverterChooser picks
 * how the text converts to the container type I.
 */
package stardust.project.dom.config.descriptor.base;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.converters.project.descriptor.DomSourceConverterChooser;

public abstract class BaseDomSource<I extends DomItemContainer> extends BaseSource {

    @NotNull
    @Convert(DomSourceConverterChooser.class)
    public abstract GenericAttributeValue<I> getSrc();


}
