/*
 * Package-private DOM description whose constructor passes the Platforms class and the root tag
 * constant to the framework, which matches files by that tag.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.Platforms;

/**
 * Platform configuration DOM container
 * <p>
 * Root: <platforms>
 */
class PlatformsFile extends DomFileDescription<Platforms> {

    private static final String ROOT_TAG_NAME = "platforms";

    public PlatformsFile() {
        super(Platforms.class, ROOT_TAG_NAME);
    }

}
