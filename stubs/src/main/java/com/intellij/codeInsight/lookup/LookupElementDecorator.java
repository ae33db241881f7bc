// Stand-in for the host platform's LookupElementDecorator: a completion variant that wraps another.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

import java.util.Set;

/**
 * isValid is not forwarded, so a decorator is valid even over an invalid delegate; the platform's
 * decorator asks its delegate.
 */
public class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T delegate;

  protected LookupElementDecorator(T delegate) {
    this.delegate = delegate;
  }

  public T getDelegate() {
    return delegate;
  }

  @Override
  public String getLookupString() {
    return delegate.getLookupString();
  }

  @Override
  public Set<String> getAllLookupStrings() {
    return delegate.getAllLookupStrings();
  }

  @Override
  public Object getObject() {
    return delegate.getObject();
  }

  @Override
  public boolean isCaseSensitive() {
    return delegate.isCaseSensitive();
  }

  @Override
  public void handleInsert(InsertionContext context) {
    delegate.handleInsert(context);
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    delegate.renderElement(presentation);
  }
}
