// Stand-in for the host platform's DelimitedListConverter: a value holding a list of items separated by delimiters.
package com.intellij.util.xml.converters;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.ResolvingConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public abstract class DelimitedListConverter<T> extends ResolvingConverter<List<T>> implements CustomReferenceConverter<List<T>> {
  protected static final Object[] EMPTY_ARRAY = new Object[0];

  private final String delimiters;

  public DelimitedListConverter(@NotNull String delimiters) {
    this.delimiters = delimiters;
  }

  protected abstract @Nullable T convertString(@Nullable String string, ConvertContext context);

  protected abstract @Nullable String toString(@Nullable T t);

  protected abstract Object[] getReferenceVariants(ConvertContext context, GenericDomValue<? extends List<T>> genericDomValue);

  protected abstract @Nullable PsiElement resolveReference(@Nullable T t, ConvertContext context);

  protected abstract String getUnresolvedMessage(String value);

  /** Splits on any of the delimiters; items are trimmed, empty ones skipped, items that do not convert dropped. */
  @Override
  public @Nullable List<T> fromString(@Nullable String str, ConvertContext context) {
    if (str == null) return null;
    List<T> values = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken().trim();
      if (token.isEmpty()) continue;
      T value = convertString(token, context);
      if (value != null) values.add(value);
    }
    return values;
  }

  @Override
  public @Nullable String toString(@Nullable List<T> ts, ConvertContext context) {
    if (ts == null) return null;
    StringBuilder sb = new StringBuilder();
    for (T t : ts) {
      String s = toString(t);
      if (s == null) continue;
      if (sb.length() > 0) sb.append(delimiters.charAt(0));
      sb.append(s);
    }
    return sb.toString();
  }

  @Override
  public @NotNull Collection<? extends List<T>> getVariants(ConvertContext context) {
    return Collections.emptyList();
  }

  /** No references of its own: subclasses that want references make them. */
  @Override
  public PsiReference @NotNull [] createReferences(GenericDomValue<List<T>> value, PsiElement element, ConvertContext context) {
    // Always returns none, unlike the platform class, which makes a reference for each item in the
    // text.
    return PsiReference.EMPTY_ARRAY;
  }
}
