package nebula.core.content.article.tags;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nebula.core.model.ModelBaseXmlElement;
import nebula.core.model.ModelTagElement;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Works out which switcher sections an element belongs to. These are the element's own sections
 * from the switcher-key attribute, merged with the sections of its direct parent when that parent
 * is an If. Because If resolves its own set through the same methods, sections accumulate through
 * chains of nested If elements. Implementers are cast to ModelBaseXmlElement, and a parent If is
 * cast to SectionFilterable.
 */
public interface SectionFilterable {

    @NonNls
    String SECTION_ATTRIBUTE = "switcher-key";

    default @NotNull Set<String> getSectionsSet() {
        return Stream.of(getOwnSectionsSet(), getInheritedSectionsSet())
                .flatMap(Collection::stream)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * The order of the joined names follows the set's iteration order, which is not defined.
     */
    default @NotNull String getSection() {
        return String.join(Utils.LIST_SEPARATOR_DEFAULT, getSectionsSet());
    }

    default boolean belongsToSection(@NotNull String section) {
        return getSectionsSet().contains(section);
    }

    default boolean hasSection() {
        return !getSectionsSet().isEmpty();
    }

    /**
     * Only a direct If parent contributes sections; any other parent type ends inheritance at that
     * level.
     */
    default  @NotNull Set<String> getInheritedSectionsSet() {
        final ModelBaseXmlElement tagElement = (ModelBaseXmlElement)this;

        return Optional.ofNullable(tagElement.getParent())
                .filter(e -> e instanceof If)
                .map(e -> ((SectionFilterable) e).getSectionsSet())
                .orElse(Collections.emptySet());
    }

    default  @NotNull String getInheritedSections() {
        return String.join(Utils.LIST_SEPARATOR_DEFAULT, getInheritedSectionsSet());
    }

    /**
     * The attribute is split on Utils.LIST_SEPARATOR_DEFAULT and duplicates collapse in the set.
     * Implementers that are not ModelTagElement have no own sections.
     */
    default @NotNull Set<String> getOwnSectionsSet() {
        return this instanceof ModelTagElement ?
                Utils.splitToNameStream(((ModelTagElement) this).getProperty(SECTION_ATTRIBUTE), Utils.LIST_SEPARATOR_DEFAULT)
                        .collect(Collectors.toUnmodifiableSet())
                : Collections.emptySet();
    }

    default @NotNull String getOwnSections() {
        return String.join(Utils.LIST_SEPARATOR_DEFAULT, getOwnSectionsSet());
    }

}
