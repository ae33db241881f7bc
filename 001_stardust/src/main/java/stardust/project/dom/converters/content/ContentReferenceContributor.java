/*
 * Registers reference providers by PSI pattern. XML tags and attribute values in DOM files rooted
 * at ContentElement get content-variable references. Block-style code tags in those files also get
 * code-block link references. Every Markdown PSI element gets link-destination references, and
 * tags in Platforms DOM files get platform-layout references.
 */
package stardust.project.dom.converters.content;

import com.intellij.patterns.DomPatterns;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.Platforms;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.converters.project.PlatformLayoutReferenceProvider;
import stardust.project.navigation.ContentVariableReferenceProvider;
import stardust.project.navigation.MarkdownLinkDestinationReferenceProvider;

public class ContentReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // A single provider instance serves both the tag pattern and the attribute-value pattern
    // below.
    ContentVariableReferenceProvider contentVariableReferenceProvider = new ContentVariableReferenceProvider();
    registrar.registerReferenceProvider(
        XmlPatterns.xmlTag().inFile(DomPatterns.inDomFile(ContentElement.class)),
        contentVariableReferenceProvider);
    // This matches only "code" tags whose style is exactly "block". Such tags also match the
    // broader tag pattern above, so they get variable references as well as code-block links.
    registrar.registerReferenceProvider(
        XmlPatterns.xmlTag().withName("code").withAttributeValue("style", "block")
                   .inFile(DomPatterns.inDomFile(ContentElement.class)),
        new CodeBlockLinksReferenceProvider());
    registrar.registerReferenceProvider(
        XmlPatterns.xmlAttributeValue().inFile(DomPatterns.inDomFile(ContentElement.class)),
        contentVariableReferenceProvider);
    // The pattern is not limited to any file type, so it applies wherever a MarkdownPsiElement
    // appears.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(MarkdownPsiElement.class),
                                        new MarkdownLinkDestinationReferenceProvider());
    registrar.registerReferenceProvider(
        XmlPatterns.xmlTag().inFile(DomPatterns.inDomFile(Platforms.class)),
        new PlatformLayoutReferenceProvider());
  }
}
