// Stand-in for the host platform's XmlNamedElementPattern: name conditions shared by tag and attribute patterns.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlElement;
import com.intellij.util.ProcessingContext;

import java.util.List;

public abstract class XmlNamedElementPattern<T extends XmlElement, Self extends XmlNamedElementPattern<T, Self>>
  extends PsiElementPattern<T, Self> {
  protected XmlNamedElementPattern(Class<T> aClass) {
    super(aClass);
  }

  protected abstract String getLocalName(T t);

  protected abstract String getName(T t);

  public Self withLocalName(String... names) {
    List<String> list = List.of(names);
    return with(new PatternCondition<T>("withLocalName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return list.contains(getLocalName(t));
      }
    });
  }

  public Self withName(String... names) {
    List<String> list = List.of(names);
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return list.contains(getName(t));
      }
    });
  }
}
