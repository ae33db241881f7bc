/*
 * Models the terms tag that holds the glossary's entries and answers definition lookups by
 * scanning its child elements for a Term with a given name. Visits dispatch to the glossary
 * callback when the visitor supports it.
 */
package nebula.core.content.glossary;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * &lt;terms&gt; element in glossary.xml
 */
public class Terms extends ModelTagElement {

    @NonNls
    public static final String TERMS = "terms";

    public Terms(@NotNull ModelRootOwner owner,
                @Nullable ModelTagElement parent,
                @Nullable String product,
                @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Get definition for given term name
     *
     * @param name Name of term that you want a definition for
     * @return Definition of the term as a String
     */
    public @Nullable String getTermDefinition(@NotNull String name) {
        // Scans in child order: children that are not Term are skipped, the first Term whose name
        // equals the argument exactly, case included, wins and later duplicates are ignored; null
        // is returned when nothing matches.
        return getChildElementsAsList().stream()
                .filter(e -> (e instanceof Term && name.equals(((Term) e).getTermName())))
                .map(e -> ((Term) e).getDefinition())
                .findFirst()
                .orElse(null);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Glossary visitors receive visitGlossaryTerms; others fall back to visitTagElement.
        if(visitor instanceof GlossaryModelOwner.GlossaryModelVisitor glossaryVisitor) {
            glossaryVisitor.visitGlossaryTerms(this);
        }
        else {
            visitor.visitTagElement(this);
        }
    }

}
