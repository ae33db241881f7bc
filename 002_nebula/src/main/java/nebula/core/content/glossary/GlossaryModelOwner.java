/*
 * Builds the glossary model for a help module: the owner is bound to the glossary.xml file, and
 * its provider map lets the base class create Term and Terms objects for the matching tags. The
 * nested visitor gives glossary-aware visitors typed callbacks whose defaults fall back to the
 * generic tag visit.
 */
package nebula.core.content.glossary;

import com.intellij.psi.xml.XmlTag;

import java.util.Map;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Parse glossary.xml
 */
public class GlossaryModelOwner extends ModelRootOwner<Terms> {

    /**
     * Keys are the tag name constants of each class, so changing TERM or TERMS changes which tags
     * are built as these types.
     */
    private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
            Map.entry(Term.TERM, (ElementProvider<XmlTag, Term>) Term::new),
            Map.entry(Terms.TERMS, (ElementProvider<XmlTag, Terms>) Terms::new)
    );

    @NonNls
    public static final String GLOSSARY_XML = "glossary.xml";

    /**
     * Visitor pattern specialised for Glossary Model
     */
    public static abstract class GlossaryModelVisitor extends ModelVisitor {
        public void visitGlossaryTerm(Term term) {
            visitTagElement(term);
        }
        public void visitGlossaryTerms(Terms terms) {
            visitTagElement(terms);
        }
    }

    public GlossaryModelOwner(@NotNull HelpModule helpModule) {
        super(helpModule, GLOSSARY_XML);
    }

    /**
     * The same immutable map instance is returned on every call.
     */
    @Override
    public @NotNull Map<String, ElementProvider> getAdditionalElementProviders() {
        return CLASS_MAP;
    }

}
