/*
 * Package-private description that passes the Resources class and the root tag constant to the DOM
 * framework, which uses them to recognise and model matching files.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.Resources;

/**
 * Resources configuration DOM container
 * <p>
 * Root: <resources>
 */
class ResourceListFile extends DomFileDescription<Resources> {
    private static final String ROOT_TAG_NAME = "resources";

    public ResourceListFile() {
        super(Resources.class, ROOT_TAG_NAME);
    }
}
