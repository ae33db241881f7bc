// Stand-in for the host platform's XmlFoldingBuilder: folds XML tags that span several lines, and comments.
package com.intellij.lang.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilderEx;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlComment;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;

public class XmlFoldingBuilder extends FoldingBuilderEx {
  @Override
  public FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick) {
    List<FoldingDescriptor> result = new ArrayList<>();
    for (PsiElement element : PsiTreeUtil.findChildrenOfAnyType(root, XmlTag.class, XmlComment.class)) {
      TextRange range = element.getTextRange();
      if (range.getEndOffset() > document.getTextLength()) continue;
      if (document.getLineNumber(range.getStartOffset()) == document.getLineNumber(range.getEndOffset())) continue;
      result.add(new FoldingDescriptor(element.getNode(), range));
    }
    return result.toArray(new FoldingDescriptor[0]);
  }

  @Override
  public String getPlaceholderText(ASTNode node) {
    return node.getPsi() instanceof XmlTag tag ? "<" + tag.getName() + "...>" : "<!--...-->";
  }

  @Override
  public boolean isCollapsedByDefault(ASTNode node) {
    // Always false here, while the host platform's builder asks the code folding settings.
    return false;
  }
}
