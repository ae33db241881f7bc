/*
 * Base for sources given by directory. Both dir and src text pass through DirBaseConverter but
 * stay typed as plain strings.
 */
package stardust.project.dom.config.descriptor.base;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.project.descriptor.DirBaseConverter;

public abstract class BaseDirSource<D> extends BaseSource {

    @Convert(DirBaseConverter.class)
    @NotNull
    public abstract GenericAttributeValue<String> getDir();

    /**
     * src uses the same converter as dir, so both accept the same directory forms.
     */
    @Convert(DirBaseConverter.class)
    @NotNull
    public abstract GenericAttributeValue<String> getSrc();


}
