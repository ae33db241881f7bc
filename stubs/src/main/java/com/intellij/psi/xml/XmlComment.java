// Stand-in for the host platform's XmlComment: a {@code <!-- comment -->}.
package com.intellij.psi.xml;

import com.intellij.psi.PsiComment;

public interface XmlComment extends XmlTagChild, PsiComment {
  String getCommentText();
}
