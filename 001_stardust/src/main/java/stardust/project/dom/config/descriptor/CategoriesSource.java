/*
 * Binds a src attribute to a Categories container through the shared DOM source base.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.NameValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.Categories;
import stardust.project.dom.config.descriptor.base.BaseDomSource;

public abstract class CategoriesSource extends BaseDomSource<Categories> {

    /**
     * NameValue makes the src value this element's name for DOM lookups and presentation.
     */
    @NotNull
    @NameValue
    public abstract GenericAttributeValue<Categories> getSrc();


}
