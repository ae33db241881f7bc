/*
 * Mixin for model elements whose children can be ordered by a sorted attribute. getSortType reads
 * the attribute through the implementing element, and getElementComparator builds a text
 * comparator from that type. Implementors supply the child lists. Every default method casts this
 * to ModelTagElement, so implementors must be ModelTagElement subclasses.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface Sortable<E extends ModelTagElement> {
    @NonNls SortType DEFAULT_SORTED = SortType.NONE;
    @NonNls String SORTED = "sorted";

    /**
     * @return true if 'sorted' attribute is specified, false otherwise
     */
    default boolean hasSortTypeSpecified() {
        return ((ModelTagElement) this).hasProperty(SORTED);
    }

    default @NotNull SortType getSortType() {
        // A missing attribute returns NONE without an error. A value equal to asc, desc or none
        // maps to that type, and anything else records MRK037 with the raw value and falls back to
        // NONE.
        if (!hasSortTypeSpecified()) return DEFAULT_SORTED;

        ModelTagElement modelTagElement = (ModelTagElement) this;
        String sortedAttribute = modelTagElement.getProperty(SORTED);
        return sortedAttribute == null ? DEFAULT_SORTED : Arrays.stream(SortType.values())
                .filter(s -> s.getValue().equals(sortedAttribute))
                .findFirst()
                .orElseGet(() -> {
                    modelTagElement.addError(RuntimeProblem.fromTemplate(
                            ProblemId.Markup.MRK037,
                            modelTagElement,
                            sortedAttribute
                    ));
                    return DEFAULT_SORTED;
                });
    }

    @NotNull List<E> getContentElementsAsIs();

    @NotNull List<E> getContentElements();

    default @NotNull Comparator<E> getElementComparator() {
        // Compares the recursively extracted text of two elements while ignoring case, which is
        // what the true flag selects. For example, "apple" sorts before "Banana".
        Comparator<E> comparator = (e1, e2) -> StringUtil.compare(
                ModelTextContentKt.extractTextContentRecursively(e1),
                ModelTextContentKt.extractTextContentRecursively(e2),
                true
        );
        // Only DESCENDING reverses the order, so ASCENDING and NONE both return the ascending
        // comparator.
        return SortType.DESCENDING == getSortType() ? comparator.reversed() : comparator;
    }

    @NonNls
    enum SortType {
        /**
         * The string argument is the exact, case-sensitive attribute text that getSortType
         * matches.
         */
        ASCENDING("asc"),
        DESCENDING("desc"),
        NONE("none");

        //region Implementation details
        private final String value;

        SortType(String value) {
            this.value = value;
        }

        public @NotNull String getValue() {
            return value;
        }
        //endregion
    }
}
