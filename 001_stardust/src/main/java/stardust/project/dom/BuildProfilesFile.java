/*
 * Tells the DOM framework to read XML files with a buildprofiles root tag as the BuildProfiles
 * model.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.BuildProfiles;

public class BuildProfilesFile extends DomFileDescription<BuildProfiles> {

    private static final String ROOT_TAG_NAME = "buildprofiles";

    public BuildProfilesFile() {
        super(BuildProfiles.class, ROOT_TAG_NAME);
    }

}
