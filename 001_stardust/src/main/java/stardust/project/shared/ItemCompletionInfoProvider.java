package stardust.project.shared;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the icon, insert text and optional tip for one completion variant.
 */
public interface ItemCompletionInfoProvider
{
    /**
     * @return icon to display in completion popup
     */
    @NotNull Icon getCompletionIcon();

    /**
     * @return text to insert for this completion variant
     */
    @NotNull String getCompletionVariantToInsert();

    /**
     * @return tip text to display in completion popup; one can return null to avoid tip implementation
     */
    @Nullable String getCompletionTipToDisplay();
}
