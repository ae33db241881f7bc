/*
 * Maps XML files whose root tag is named root onto the BuildScript DOM model for reading and
 * editing.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.BuildScript;

public class BuildScriptFile extends DomFileDescription<BuildScript> {
    private static final String ROOT_TAG_NAME = "root";

    public BuildScriptFile() {
        super(BuildScript.class, ROOT_TAG_NAME);
    }
}
