/*
 * Source entry whose src attribute points to a product profile, with added keymap mode, id and
 * library attributes. It builds an artifact name from the src text, sends reference navigation to
 * the profile's id attribute, and shows the profile's display name. Publishing this kind of source
 * always needs a clean run.
 */
package stardust.project.dom.config.descriptor;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.descriptor.base.BaseDomSource;
import stardust.project.dom.converters.project.descriptor.KeymapsModeConverter;
import stardust.util.Utils;

public abstract class ProductsSource extends BaseDomSource<ProductProfile> {

    /**
     * Parsed from the keymaps mode attribute by KeymapsModeConverter.
     */
    public enum KeymapsMode {
        NONE, PROVIDED, GENERATED
    }

    /**
     * Builds the artifact name from the src text before its first dot, upper-cased. For example,
     * "ab.xml" gives "webHelpAB2.zip". If src has no dot, the whole text is used; if absent, it is empty.
     */
    @NotNull
    public String getTeamCityArtifactName() {
        // getStringValue is the raw attribute text, so the name is built even when src does not
        // resolve to a profile.
        final String src = getSrc().getStringValue() == null ? "" : getSrc().getStringValue();
        final int dot = src.indexOf(".");
        return MessageFormat.format("webHelp{0}2.zip", (dot < 0 ? src : src.substring(0, dot)).toUpperCase());
    }

    @NotNull
    @Convert(KeymapsModeConverter.class)
    public abstract GenericAttributeValue<KeymapsMode> getKeymapsMode();

    @NotNull
    @Override
    public abstract GenericAttributeValue<Object> getId();

    @Nullable
    public abstract GenericAttributeValue<Object> isLibrary();

    @Override
    public boolean requiresCleanPublish() {
        return true;
    }

    @NotNull
    public abstract GenericAttributeValue<ProductProfile> getSrc();


    @Override
    public @Nullable PsiElement getReferenceElement() {
        // Returns null when src is missing or does not resolve, so no reference target is offered.
        final ProductProfile value = getSrc().getValue();
        return value == null ? null : value.getId().getXmlAttributeValue();
    }

    @NotNull
    public String getDisplayName() {
        // Utils.unknownIfNull supplies the fallback when src does not resolve. Otherwise the
        // profile's own display name is used.
        return Utils.unknownIfNull(getSrc().getValue(), value -> value.getDisplayName());
    }
}
