/*
 * Supplies the category-list details for DomBaseConverter: the localized template name and the
 * file name written back for a categories source.
 */
package stardust.project.dom.converters.project.descriptor;

import stardust.project.dom.config.containers.Categories;
import stardust.util.StardustMessages;

class CategoriesConverterDom extends DomBaseConverter<Categories> {
    @Override
    protected String getTemplateName() {
        return StardustMessages.getInstance().
                getMessage("converters.stardust.category.list");
    }

    @Override
    protected String getDefaultFileName() {
        return "c.list";
    }

}
