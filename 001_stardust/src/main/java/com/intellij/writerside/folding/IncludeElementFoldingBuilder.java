/*
 * Folds every include tag in topic files, so that the tags appear collapsed when a file opens. The
 * placeholder finds the referenced element through the module named in origin, or else the tag's
 * own module, then the article in from and the element in element-id. It shows that element's
 * first 20 words. If any step fails, it shows from#element-id instead, and an arrow prefix marks
 * the text as included content. Being DumbAware, it also runs while indexes are being built.
 */
package com.intellij.writerside.folding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilderEx;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;
import stardust.util.PsiRefUtil;

/**
 * Adds folding regions for include element in topic files
 */
public class IncludeElementFoldingBuilder extends FoldingBuilderEx implements DumbAware {

  public static final Key<String> KEY = Key.create("IncludeElementPropertyValue");


  private static final Logger LOG = Logger.getInstance(IncludeElementFoldingBuilder.class);

  // ------------------------------------------------------------------------
  // FoldingBuilder interface
  // ------------------------------------------------------------------------

  @Override
  public FoldingDescriptor @NotNull[] buildFoldRegions(@NotNull final PsiElement root, @NotNull final Document document, final boolean quirkMode) {

    // Files that are not topic files get no regions.
    if (PsiRefUtil.OUR_TOPIC_FILE.accepts(root.getContainingFile())) {
      List<FoldingDescriptor> descriptors = new ArrayList<>();
      // Every descendant is searched, so include tags nested at any depth fold too, each over its
      // whole text from start to end tag.
      PsiTreeUtil.findChildrenOfType(root, XmlTag.class).forEach(tag -> {
        if ("include".equals(tag.getName())) {
          descriptors.add(new FoldingDescriptor(tag.getNode(), new TextRange(tag.getTextRange().getStartOffset(),
                                                                             tag.getTextRange().getEndOffset())));
        }
      });

      // The empty constant doubles as the typed template for toArray.
      return descriptors.isEmpty() ? FoldingDescriptor.EMPTY : descriptors.toArray(FoldingDescriptor.EMPTY);
    }
    return FoldingDescriptor.EMPTY;
  }

  @Override
  public @Nullable String getPlaceholderText(@NotNull final ASTNode astNode) {
    // Nodes come only from include tags registered in buildFoldRegions, so the PSI is an XmlTag.
    XmlTag propTag = astNode.getPsi(XmlTag.class);

    // A missing attribute is null and shows up as "null" in the fallback text.
    String file = propTag.getAttributeValue("from");
    String moduleName = propTag.getAttributeValue("origin");
    String id = propTag.getAttributeValue("element-id");

    // if the included element is not found, falls back to from#element-id
    String result = file + "#" + id;

    // A blank or missing origin means the tag's own module; otherwise the module is looked up by
    // name in the project's solution.
    HelpModule module = StringUtil.isEmptyOrSpaces(moduleName) ? HelpSolution.moduleForPsiElement(propTag) : HelpSolution
      .getInstance(propTag.getProject()).getHelpModuleByName(moduleName);
    if (module != null) {
      Article article = module.findArticle(file);
      if (article != null) {
        ModelTagElement element = article.getRoot().getDeclaredElementById(id);
        if (element != null) {
          // The text is split on single whitespace characters and the empty pieces are dropped, so
          // "  Install  the tool" becomes "Install the tool", capped at 20 words.
          result = Arrays.stream(element.getTextContentRecursively().split("\\s"))
            .filter(StringUtil::isNotEmpty)
            .limit(20)
            .collect(Collectors.joining(" "));
        }
      }
    }

    return "\u2198" + result;
  }

  @Override
  public boolean isCollapsedByDefault(@NotNull final ASTNode astNode) {
    // Include regions start collapsed every time, so the placeholder text is what shows first.
    return true;
  }

}
