// Stand-in for the host platform's WebReference: a soft reference from text to a web address (resolves to no element).
package com.intellij.openapi.paths;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

public class WebReference extends PsiReferenceBase<PsiElement> {
  private final String url;

  public WebReference(PsiElement element) {
    this(element, (String)null);
  }

  public WebReference(PsiElement element, String url) {
    super(element, true);
    this.url = url;
  }

  public WebReference(PsiElement element, TextRange textRange) {
    this(element, textRange, null);
  }

  public WebReference(PsiElement element, TextRange textRange, String url) {
    super(element, textRange, true);
    this.url = url;
  }

  /** The address: the one given, else the text the reference covers. */
  public String getUrl() {
    return url != null ? url : getValue();
  }

  @Override
  public PsiElement resolve() {
    return null;
  }
}
