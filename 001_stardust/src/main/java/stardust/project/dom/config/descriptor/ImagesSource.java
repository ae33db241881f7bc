/*
 * Directory-based source whose publishing needs no clean run and whose build artifact has a fixed
 * zip name.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.psi.PsiDirectory;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.descriptor.base.BaseDirSource;

public abstract class ImagesSource extends BaseDirSource<PsiDirectory> {

    @Override
    public boolean requiresCleanPublish() {
        return false;
    }

    /**
     * Unlike the product source, this name does not depend on any attribute value.
     */
    @NotNull
    public String getTeamCityArtifactName() {
        return "webHelpImages.zip";
    }

    @NotNull
    public abstract GenericAttributeValue<String> getDir();


}
