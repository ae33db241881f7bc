/*
 * Directory-based source whose publishing needs no clean run and which supplies no artifact name.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.psi.PsiDirectory;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.descriptor.base.BaseDirSource;

public abstract class TopicsSource extends BaseDirSource<PsiDirectory> {


    @NotNull
    public abstract GenericAttributeValue<String> getDir();

    @Override
    public boolean requiresCleanPublish() {
        return false;
    }

    /**
     * Returns an empty string instead of null to keep the NotNull contract.
     */
    @NotNull
    @Override
    public String getTeamCityArtifactName() {
        return "";
    }
}
