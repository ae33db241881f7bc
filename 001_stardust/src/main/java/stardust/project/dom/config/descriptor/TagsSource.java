/*
 * Source entry that narrows the base src attribute to a Tags container.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.Tags;
import stardust.project.dom.config.descriptor.base.BaseDomSource;

public abstract class TagsSource extends BaseDomSource<Tags> {

    @NotNull
    public abstract GenericAttributeValue<Tags> getSrc();


}
