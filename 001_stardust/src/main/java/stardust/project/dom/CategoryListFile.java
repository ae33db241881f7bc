/*
 * Declares the DOM description that binds files rooted at a categories tag to the Categories
 * model.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.Categories;

public class CategoryListFile extends DomFileDescription<Categories> {
    private static final String ROOT_TAG_NAME = "categories";

    public CategoryListFile() {
        super(Categories.class, ROOT_TAG_NAME);
    }

}
