/*
 * Wraps one term tag of the glossary as a model element, taking its name from the name property
 * and its definition from its text content flattened to one line. Visits go to the glossary
 * callback when the visitor supports it.
 */
package nebula.core.content.glossary;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * &lt;term&gt; element in glossary.xml
 */
public class Term extends ModelTagElement {

    @NonNls
    public static final String TERM = "term";

    public Term(@NotNull ModelRootOwner owner,
                @Nullable ModelTagElement parent,
                @Nullable String product,
                @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    /**
     * Get term's name, i.e. its title
     *
     * @return Text name of term
     */
    public @Nullable String getTermName() {
        // Nullable per its annotation; Terms compares with name.equals, so a term with no name
        // never matches a lookup.
        return this.getProperty("name");
    }

    /**
     * Get term's definition, i.e. its description
     * Extracts the text content of the term element, replaces line breaks and
     * repeated spaces with single spaces and strips surrounding whitespace
     *
     * @return String definition of term
     */
    public @NotNull String getDefinition() {
        String text = ModelTextContentKt.extractTextContentRecursively(this);
        // Breaks are turned into spaces before the DOUBLE_SPACE pattern runs, so spaces produced
        // from line breaks are collapsed as well; strip then trims the ends, and the result is
        // never null.
        return Utils.DOUBLE_SPACE.matcher(Utils.LINE_BREAKS.matcher(text).replaceAll(" ")).replaceAll(" ").strip();
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // A glossary visitor gets the typed callback; any other visitor sees this term as a plain
        // tag element.
        if(visitor instanceof GlossaryModelOwner.GlossaryModelVisitor glossaryVisitor) {
            glossaryVisitor.visitGlossaryTerm(this);
        }
        else {
            visitor.visitTagElement(this);
        }
    }

}
