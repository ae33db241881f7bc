/*
 * Gathers title data for chapter and procedure tags and keeps it under COLLECTOR_KEY.
 * acceptsElement admits only those tag names, and only in articles whose root has no no-index
 * child. extractAndStoreData wraps each admitted tag in an ArticleTitlesData.
 */
package nebula.core.compiler.renderer.article;

import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.BuildDataCollector;
import nebula.core.content.article.tags.NoIndex;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NotNull;

public class TitlesCollector extends BuildDataCollector<ArticleTitlesData> {
    public static final Key<ArticleTitlesData> COLLECTOR_KEY = Key.create(TitlesCollector.class.getName());
    /**
     * Names are matched exactly, so any other tag name is never collected, whatever its content.
     */
    private static final Set<String> ALLOWED_NAMES = Set.of("chapter", "procedure");

    protected TitlesCollector(@NotNull AbstractRenderer renderer) {
        super(renderer);
    }

    @Override
    protected @NotNull Collection<ArticleTitlesData> dataStorageFactory() {
        return new ArrayList<>();
    }

    @Override
    protected boolean acceptsElement(@NotNull ModelBaseElement element) {
        if (element instanceof ModelTagElement && ALLOWED_NAMES.contains(element.getElementName())) {
            // A single no-index child on the owning root excludes every chapter and procedure in
            // that article. The cast matters only for the null check.
            final NoIndex noIndex = (NoIndex) element.getOwner().getRoot().getFirstChildElementByName("no-index");
            return noIndex == null;
        }
        return false;
    }

    @Override
    protected void extractAndStoreData(@NotNull ModelBaseElement originalElement) {
        // The cast holds because acceptsElement admits only ModelTagElement instances.
        store(new ArticleTitlesData((ModelTagElement) originalElement));
    }

    @Override
    public @NotNull Key<ArticleTitlesData> getCollectorKey() {
        return COLLECTOR_KEY;
    }
}
