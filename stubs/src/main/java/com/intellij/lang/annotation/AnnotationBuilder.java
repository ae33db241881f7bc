// Stand-in for the host platform's AnnotationBuilder: describes one annotation; create() hands it to the holder.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/**
 * Only part of the host platform's builder: highlightType and needsUpdateOnTyping, for example,
 * are not declared here.
 */
public interface AnnotationBuilder {
  AnnotationBuilder range(TextRange range);

  AnnotationBuilder range(ASTNode element);

  AnnotationBuilder range(PsiElement element);

  AnnotationBuilder fileLevel();

  AnnotationBuilder tooltip(String tooltip);

  AnnotationBuilder textAttributes(TextAttributesKey key);

  AnnotationBuilder enforcedTextAttributes(TextAttributes attributes);

  AnnotationBuilder withFix(IntentionAction fix);

  AnnotationBuilder afterEndOfLine();

  void create();
}
