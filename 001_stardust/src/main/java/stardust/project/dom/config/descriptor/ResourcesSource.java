/*
 * Source entry that narrows the base src attribute to a Resources container.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.Resources;
import stardust.project.dom.config.descriptor.base.BaseDomSource;

public abstract class ResourcesSource extends BaseDomSource<Resources> {

    @NotNull
    public abstract GenericAttributeValue<Resources> getSrc();


}
