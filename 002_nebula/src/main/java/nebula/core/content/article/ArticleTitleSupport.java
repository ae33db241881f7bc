/*
 * Reads and writes an article's title, in its universal form and in the form specific to the
 * current product. Getters return titles as written, with no case changes. The setter factories
 * compare the requested value with the current title and return a do-nothing consumer when they
 * match. Otherwise they return a consumer from the article's property helper that writes the title
 * property.
 */
package nebula.core.content.article;

import java.util.function.Consumer;

import nebula.core.config.product.ProductProfile;
import nebula.core.content.article.titles.ArticleProperties;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTitleSupport;
import nebula.util.CapsUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArticleTitleSupport extends ModelTitleSupport {
    private final Article myArticle;

    public ArticleTitleSupport(@NotNull Article article, @NotNull ModelTagElement currentProductRoot) {
        super(currentProductRoot);
        myArticle = article;
    }

    @Nullable
    public String getUniversalTitle() {
        var result = getCapitalizedUniversalTitle(CapsUtils.CapsModifier.ASWRITTEN);
        return result == null ? null : result.title();
    }

    @Nullable
    public String getInstanceSpecificTitle() {
        var result = instanceSpecificElementSyntax(getHost(), CapsUtils.CapsModifier.ASWRITTEN);
        return result == null ? null : result.title();
    }

    public Consumer<@Nullable String> createTitleSetter(@Nullable String title) {
        String current = getUniversalTitle();

        // A null current title or a null argument never counts as a match, so both cases yield a
        // real writer.
        if (current != null && current.equals(title)) return NOOP;

        return getPropertyHelper().findPropertyManipulator("title").asStringConsumer();
    }

    public Consumer<@Nullable String> createInstanceSpecificTitleSetter(@Nullable String newValue) {
        String instanceSpecificTitle = getInstanceSpecificTitle();

        if (instanceSpecificTitle != null && instanceSpecificTitle.equals(newValue)) return NOOP;

        ProductProfile product = getHost().getSolution().getCurrentProduct();
        // Without a current product there is no product id to scope the property to, so the
        // universal title manipulator is used instead.
        if (product == null) {
            return getPropertyHelper().findPropertyManipulator("title").asStringConsumer();
        }

        return getPropertyHelper().findInstanceSpecificPropertyManipulator("title", product.getId()).asStringConsumer();
    }

    @NotNull
    private ArticleProperties getPropertyHelper() {
        return myArticle.getPropertyHelper();
    }

    /**
     * A shared consumer that ignores its input, returned when the write would change nothing.
     */
    private static final Consumer<@Nullable String> NOOP = s -> {};
}
