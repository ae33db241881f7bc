/*
 * Resolves href attribute values to Article objects for navigation, error reporting and rename.
 * fromString substitutes variables into the href and parses out its file name. External links, and
 * hrefs without a parsable file name, resolve to the article of the file being edited. Any other
 * name is looked up in the element's origin module, then across the whole solution. Unresolved
 * values get an error built from the interpolated text and a quick fix that creates a topic from
 * the href's file part. Renames rewrite a value that names a topic and keep the old anchor when
 * the new name has none.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import nebula.util.ElementReferenceComponents;
import nebula.util.ReferenceUtilsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.HrefableElement;
import stardust.project.dom.inspections.fixes.CreateTopicQuickFix;
import stardust.project.dom.shared.ValueUtils;
import stardust.util.StardustBundle;
import stardust.util.Utils;

public class HrefToArticleConverter extends ResolvingConverter<Article> {
    @Override
    public @NotNull Collection<? extends Article> getVariants(ConvertContext context) {
        return Collections.emptyList();
    }

    public LocalQuickFix[] getQuickFixes(ConvertContext context) {
        // The tag is null when the invocation element has no XML behind it; then no fix is
        // offered.
        final XmlTag tag = context.getInvocationElement().getXmlTag();
        if (tag != null) {
            final DomManager dom = DomManager.getDomManager(context.getProject());
            // The cast requires that any DOM element bound to this tag is a HrefableElement.
            final HrefableElement bound = (HrefableElement) dom.getDomElement(tag);
            if (bound != null) {
                final String href = bound.getHref().getStringValue();
                // The topic name is taken from the raw href value, without variable interpolation.
                final String topicName = extractArticleId(href);
                if (topicName != null) {
                    return new LocalQuickFix[]{
                            new CreateTopicQuickFix(topicName)
                    };
                }
            }
        }
        return LocalQuickFix.EMPTY_ARRAY;
    }

    @Override
    public @Nullable PsiElement getPsiElement(@Nullable Article resolvedValue) {
        return resolvedValue == null ? null : resolvedValue.getAssociatedFile();
    }

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        context.getInvocationElement();
        // The message shows the interpolated value, so the user sees the name that was actually
        // looked up.
        s = interpolate(s, context);
        return StardustBundle.message("converters.topic.does.not.exist", s);
    }

    @Override
    public @Nullable Article fromString(@Nullable @NonNls String propertyName, ConvertContext convertContext) {
        String href = interpolate(propertyName, convertContext);
        final String articleName;
        // Links that Utils.isExternalLink accepts are not looked up as topics; they resolve to the
        // current file's article.
        if (Utils.isExternalLink(href)) {
            articleName = "this";
        } else
            articleName = Optional.ofNullable(extractArticleId(href)).orElse("this");

        // An href whose file part is literally this also takes this branch and resolves to the
        // current file.
        if ("this".equals(articleName)) {
            // getOriginalFile maps a completion or injected copy back to the real file, so the
            // article comes from the file on disk.
            return Article.getInstance(convertContext.getFile().getOriginalFile());
        } else {
            // The tag must map to a HrefableElement whose origin value is a HelpModule; both casts
            // depend on it.
            final HrefableElement hrefable = (HrefableElement) DomUtil.getDomElement(convertContext.getTag());
            final HelpModule module = hrefable.getOrigin().getValue();

            Article result = module.findArticle(articleName);
            if (result == null) {
                // The solution-wide fallback is passed the interpolated file name extracted
                // above.
                result = HelpSolution.getInstance(convertContext.getProject()).findArticle(articleName);
            }
            return result;
        }
    }

    private static @Nullable String interpolate(final @Nullable @NonNls String propertyName,
                                                ConvertContext convertContext) {
        // Only ContentElement invocation elements know their referrable variables; any other
        // element keeps its text unchanged.
        if (convertContext.getInvocationElement() instanceof ContentElement) {
            ContentElement invocationElement = (ContentElement) convertContext.getInvocationElement();
            final HelpSolution solution = HelpSolution.getInstance(convertContext.getProject());
            HelpModule helpModule = HelpSolution.moduleFromContext(convertContext);
            // Without a module the text is returned as is. Otherwise ValueUtils.use substitutes
            // the variables visible to this element for the current product and module.
            return helpModule == null ? propertyName : ValueUtils.use(propertyName,
                    invocationElement.getReferrableVariables(solution.getCurrentProduct()),
                    solution.getCurrentProduct(),
                    helpModule);
        }
        return propertyName;
    }

    @Nullable
    private static String extractArticleId(final @Nullable @NonNls String href) {
        final ElementReferenceComponents components = ReferenceUtilsKt.parseElementReferenceText(href);
        // A null or unparsable href gives null, which callers treat as having no file name.
        return components == null ? null : components.getFileName();
    }

    public void handleElementRename(GenericDomValue<Article> element,
                                    ConvertContext context,
                                    String newElementName) {
        // A null new name leaves the stored value unchanged, and so does a value that names no topic
        // (an anchor-only or external link): it resolves to the file that holds it, and still does
        // after that file is renamed.
        final String oldValue = element.getStringValue();
        if (newElementName == null || extractArticleId(oldValue) == null || Utils.isExternalLink(oldValue)) return;

        final String newValue = computeValueAfterRename(newElementName, element.getStringValue());
        element.setStringValue(newValue);
    }

    private @NotNull String computeValueAfterRename(@NotNull String newElementName, @Nullable String oldValue) {
        final ElementReferenceComponents newComponents = ReferenceUtilsKt.parseElementReferenceText(newElementName);
        // If the new name has no file part, it is written exactly as given.
        if (newComponents == null || newComponents.getFileName() == null) return newElementName;

        final ElementReferenceComponents oldComponents = ReferenceUtilsKt.parseElementReferenceText(oldValue);
        // Without a parsable old file part there is no anchor to carry over, so the new name is
        // used as given.
        if (oldComponents == null || oldComponents.getFileName() == null) return newElementName;

        // keep the old anchor when the new reference has none
        if (oldComponents.getElementId() != null && newComponents.getElementId() == null) {
            // For example, if the old value parses to file intro.md with element id setup, and the
            // new name to start.md with no element id, the result is start.md#setup.
            return newComponents.getFileName() + '#' + oldComponents.getElementId();
        } else
            return newElementName;
    }

    @Override
    public @Nullable String toString(@Nullable Article o, ConvertContext context) {
        if (o == null) return null;
        // The article is written back by name, the same form that module.findArticle accepts.
        return o.getName();
    }
}
