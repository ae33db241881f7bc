/*
 * Turns each section-starting-page tag into a stored SectionPageData entry that carries its JSON
 * form. extractAndStoreData builds a SectionPageData.SectionPage view from the renderer's
 * generation input and serializes it with Gson. It gathers the errors of the tag and of all its
 * descendants, and stores everything under an id derived from the owning article's id.
 */
package nebula.core.compiler.renderer.startingPage.section;

import com.google.gson.Gson;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nebula.core.compiler.RuntimeProblem;
import nebula.core.compiler.renderer.AbstractRenderer;
import nebula.core.compiler.renderer.BuildDataCollector;
import nebula.core.content.article.Article;
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage;
import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelTagElement;
import nebula.util.Utils;

import org.jetbrains.annotations.NotNull;

public class SectionPageCollector extends BuildDataCollector<SectionPageData> {
    public static final Key<SectionPageData> COLLECTOR_KEY = Key.create(SectionPageCollector.class.getName());
    /**
     * One Gson instance is shared by all collectors; the public fields of SectionPage become the
     * JSON keys.
     */
    private static final Gson GSON = new Gson();

    public SectionPageCollector(@NotNull AbstractRenderer renderer) {
        super(renderer);
    }

    @Override
    protected @NotNull Collection<SectionPageData> dataStorageFactory() {
        return new ArrayList<>();
    }

    @Override
    protected boolean acceptsElement(@NotNull ModelBaseElement element) {
        return element instanceof ModelTagElement && "section-starting-page".equals(element.getElementName());
    }

    @Override
    protected void extractAndStoreData(@NotNull ModelBaseElement originalElement) {
        // The cast relies on every element named section-starting-page being a
        // SectionStartingPage, because acceptsElement checks only the name.
        SectionStartingPage sectionStartingPage = (SectionStartingPage) originalElement;
        final SectionPageData.SectionPage sectionPageForGson = new SectionPageData.SectionPage(
                this.getRenderer().getGenerationInput(),
                sectionStartingPage
        );
        // Problems go into a new list, so adding the descendants' errors leaves the tag's own
        // error list unchanged.
        final List<RuntimeProblem> allProblems = new ArrayList<>(sectionStartingPage.getErrors());
        sectionStartingPage.getDescendantElementsAsList().stream()
                .map(ModelBaseElement::getErrors)
                .forEach(allProblems::addAll);

        final String json = GSON.toJson(sectionPageForGson);
        // The owner must be an Article; Utils.jsonIdFromTopicId turns its id into the stored id.
        Article owner = (Article) originalElement.getOwner();

        this.store(new SectionPageData(
                Utils.jsonIdFromTopicId(owner.getId()),
                json,
                sectionStartingPage,
                allProblems
        ));
    }

    @Override
    public @NotNull Key<SectionPageData> getCollectorKey() {
        return COLLECTOR_KEY;
    }
}
