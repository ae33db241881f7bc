/*
 * Models a build script whose builds live in a nested Builds element. getItems delegates there,
 * and getScript returns the first build whose id matches the product profile's id, or null for a
 * null product or no match.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Stubbed;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Build;

public abstract class BuildScript extends DomItemContainer<Build> {
    @Override
    @NotNull
    public List<Build> getItems() {
        return getBuilds().getItems();
    }

    @NotNull
    @Stubbed
    public abstract Builds getBuilds();

    @Nullable
    public Build getScript(@Nullable ProductProfile product) {
        if (product == null) return null;
        for (Build build : getItems()) {
            // A build with a null id string is skipped.
            String buildId = build.getId().getStringValue();
            if (buildId != null && buildId.equals(product.getId().getStringValue())) {
                return build;
            }
        }
        return null;
    }
}
