/*
 * Registers BuildGroups as the DOM model for XML files whose root tag is build-groups.
 */
package stardust.project.dom;

import com.intellij.util.xml.DomFileDescription;

import stardust.project.dom.config.containers.BuildGroups;

public class BuildGroupsFile extends DomFileDescription<BuildGroups> {
    public BuildGroupsFile() {
        super(BuildGroups.class, "build-groups");
    }
}
