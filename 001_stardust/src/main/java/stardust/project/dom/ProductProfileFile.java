/*
 * Reads XML files rooted at an instance-profile tag as ProductProfile DOM models.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.ProductProfile;

class ProductProfileFile extends DomFileDescription<ProductProfile> {
    private static final String ROOT_TAG_NAME = "instance-profile";

    public ProductProfileFile() {
        super(ProductProfile.class, ROOT_TAG_NAME);
    }
}
