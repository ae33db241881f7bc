/*
 * Offers quick fixes for references that did not resolve, choosing the fixes by the reference's
 * concrete type. Variable references get one block-level fix for each enclosing XML tag, innermost
 * first, and then one project-level fix. Article-id and code-block article references get a
 * create-topic action named by the reference text. Anchor references get a create-id fix in the
 * article the link points to. getReferenceClass returns PsiReference, so every unresolved
 * reference reaches registerFixes and the instanceof checks do all the filtering.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.daemon.QuickFixActionRegistrar;
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.converters.content.CodeBlockLinksReferenceProvider;
import stardust.project.navigation.AAnchorReferenceProvider;
import stardust.project.navigation.ArticleIdReferenceProviderBase;
import stardust.project.navigation.ContentVariableReferenceProvider;

public class UnresolvedSymbolQuickFixProvider extends UnresolvedReferenceQuickFixProvider<PsiReference> {
  @Override
  public void registerFixes(@NotNull PsiReference ref, @NotNull QuickFixActionRegistrar registrar) {

    if (ref instanceof ContentVariableReferenceProvider.ContentVariableReference) {

      // A non-strict search counts the element itself if it is a tag, so the walk starts at the
      // innermost tag around the reference.
      XmlTag walker = PsiTreeUtil.getParentOfType(ref.getElement(), XmlTag.class,false);

      // Climbs to the root tag. For a reference inside <chapter> inside <topic>, the chapter fix
      // registers first and the topic fix second. Tags with no DOM element still get a fix object,
      // which then hides itself through isAvailable.
      for ( ;walker  != null; walker = walker.getParentTag()) {
        registrar.register(new UnresovedVariableQuickFixBlock(ref,walker));
      }

      // Registered even when no tag encloses the reference.
      registrar.register(new UnresovedVariableQuickFixProject(ref));
    }

    if (ref instanceof CodeBlockLinksReferenceProvider.CodeBlockArticleReference) {
      registrar.register(new CreateTopicIntentionAction(ref.getCanonicalText()));
    }

    if (ref instanceof ArticleIdReferenceProviderBase.ArticleIdReference) {
      registrar.register(new CreateTopicIntentionAction(ref.getCanonicalText()));
    }

    if (ref instanceof AAnchorReferenceProvider.AAnchorReference) {

      // Uses the default strict search, so the element itself is skipped, unlike the variable case
      // above.
      XmlTag aTag = PsiTreeUtil.getParentOfType(ref.getElement(), XmlTag.class);
      if (aTag != null) {
        XmlAttribute href = aTag.getAttribute("href");
        Article target;
        // When href is missing or equals "this", the id is looked up in the current file's
        // article. Any other href names an article in some module.
        if (href != null && !"this".equals(href.getValue())) {
          // links within the project
          XmlAttribute origin = aTag.getAttribute("origin");
          // The origin attribute selects the module by name; without it, the module holding the
          // tag is used.
          HelpModule module =
              origin == null ? HelpSolution.moduleForPsiElement(aTag) : HelpSolution.getInstance(aTag.getProject()).getHelpModuleByName(origin.getValue());
          // An unknown module or article leaves target null, and no fix is offered.
          target = module != null ? module.findArticle(href.getValue()) : null;
        }
        else {
          // ИД в локальном топике.
          target = Article.getInstance(aTag.getContainingFile());
        }
        if (target != null) {
          registrar.register(new CreateAnIdQuickFix(target, ref.getCanonicalText()));
        }
      }
    }
  }

  @NotNull
  @Override
  public Class<PsiReference> getReferenceClass() {
    return PsiReference.class;
  }
}
