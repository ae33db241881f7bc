/*
 * Supplies hover and quick documentation for property keys written as key="..." attributes in XML
 * tags. Both IntelliJ entry points end in getQuickNavigateInfo. It looks in the static DOCS table
 * for a pattern that accepts the element under the caret, then hands both elements to the matching
 * ElementQuickDocProvider lambda. The one registered lambda reads the bundle and key attributes of
 * the enclosing tag and asks the Nebula propmap model for the resolved value.
 */
package stardust.project.quickdoc;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.propmaps.IPropmapModel;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import stardust.util.PsiRefUtil;

public class StardustPsiBasedDocumentationProvider implements DocumentationProvider
{
    @Nullable
    @Override
    public String getQuickNavigateInfo(final PsiElement element, final PsiElement originalElement) {
        // Matching is done against originalElement, the element actually under the caret, not the
        // resolved target. When no pattern accepts it, the result is null, meaning this provider
        // has nothing to show.
        final ElementPattern key = ContainerUtil.find(DOCS.keySet(), pattern -> pattern.accepts(originalElement));
        return key == null ? null : DOCS.get(key).document(element, originalElement);
    }

    @Override
    public String generateDoc(final PsiElement element, @Nullable final PsiElement originalElement) {
        // Full documentation and the navigate hint share one text, so any change to the lookup
        // affects both.
        return getQuickNavigateInfo(element, originalElement);
    }

    /**
     * ContainerUtil.find returns the first accepting key in the map's iteration order, and
     * Map.ofEntries leaves that order unspecified, so patterns added here should not overlap.
     */
    private static final Map<ElementPattern, ElementQuickDocProvider> DOCS = Map.ofEntries(
        Map.entry(
            // simple property key `key="uncompress.error.title"`
            PsiRefUtil.patternForValueOf("key", "property", true),
            (ElementQuickDocProvider) (element, originalElement) -> {

                // Walks up from the element under the caret to the nearest enclosing tag, which
                // holds both the bundle and the key. A missing tag or a missing attribute yields
                // null.
                XmlTag propTag = PsiTreeUtil.getParentOfType(originalElement, XmlTag.class);
                if (propTag == null) {
                    return null;
                }
                String bundle = propTag.getAttributeValue("bundle");
                String key = propTag.getAttributeValue("key");
                if (bundle == null || key == null) {
                    return null;
                }

                // For key a.b in bundle x this gives "Property key: a.b from bundle x". If the
                // model resolves the value Hello, the return below appends ": Hello".
                String partOfdoc = "Property key: " + key + " from bundle " + bundle;
                // withNebula runs the lookup against the project's Nebula solution wrapper. If no
                // propmap model is found or the key has no value, prop stays null and the text
                // falls back to the bare key and bundle.
                final String prop = HelpSolutionProviderKt.withNebula(
                    propTag.getProject(),
                    (NebulaHelpSolutionWrapper wrapper) -> {
                        final IPropmapModel model = IPropmapModel.findPropmapModelForPropertyTag(wrapper, propTag);
                        return model == null? null : model.findPropertyValue(bundle, key);
                    });
                return prop == null ? partOfdoc : partOfdoc + ": " + prop;
            }
        )
    );

    /**
     * Renders the text for one matched element; null means nothing to show.
     */
    private interface ElementQuickDocProvider
    {
        @Nullable String document(PsiElement element, @Nullable PsiElement originalElement);
    }
}
