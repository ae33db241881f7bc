/*
 * Source entry that narrows the base src attribute to a Vars container.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.Vars;
import stardust.project.dom.config.descriptor.base.BaseDomSource;

public abstract class VariablesSource extends BaseDomSource<Vars> {

    @NotNull
    public abstract GenericAttributeValue<Vars> getSrc();


}
