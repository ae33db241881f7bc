// Stand-in for the host platform's LookupElementBuilder: an immutable completion variant built step by step.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;
import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Equality here is identity, since equals and hashCode are not overridden; the platform's builder
 * compares its fields.
 */
public final class LookupElementBuilder extends LookupElement {
  private final String lookupString;
  private final Object object;
  private final Set<String> allLookupStrings;
  private final boolean caseSensitive;
  private final InsertHandler<LookupElement> insertHandler;
  private final String presentableText;
  private final String tailText;
  private final String typeText;
  private final boolean typeGrayed;
  private final Icon icon;
  private final boolean bold;
  private final Color foreground;

  private LookupElementBuilder(String lookupString, Object object, Set<String> allLookupStrings, boolean caseSensitive,
                               InsertHandler<LookupElement> insertHandler, String presentableText, String tailText, String typeText,
                               boolean typeGrayed, Icon icon, boolean bold, Color foreground) {
    this.lookupString = lookupString;
    this.object = object;
    this.allLookupStrings = allLookupStrings;
    this.caseSensitive = caseSensitive;
    this.insertHandler = insertHandler;
    this.presentableText = presentableText;
    this.tailText = tailText;
    this.typeText = typeText;
    this.typeGrayed = typeGrayed;
    this.icon = icon;
    this.bold = bold;
    this.foreground = foreground;
  }

  public static LookupElementBuilder create(String lookupString) {
    return create((Object)lookupString, lookupString);
  }

  public static LookupElementBuilder create(Object object, String lookupString) {
    return new LookupElementBuilder(lookupString, object, Set.of(lookupString), true, null, lookupString, null, null, false, null,
                                    false, null);
  }

  /**
   * A null name fails here because Set.of rejects null, while the platform's builder turns a null
   * name into an empty string.
   */
  public static LookupElementBuilder create(PsiNamedElement element) {
    return create(element, element.getName());
  }

  public static LookupElementBuilder create(Object object) {
    return create(object, String.valueOf(object));
  }

  private LookupElementBuilder copy(Set<String> all, boolean caseSensitive, InsertHandler<LookupElement> handler, String presentable,
                                    String tail, String type, boolean grayed, Icon icon, boolean bold, Color foreground) {
    return new LookupElementBuilder(lookupString, object, all, caseSensitive, handler, presentable, tail, type, grayed, icon, bold,
                                    foreground);
  }

  public LookupElementBuilder withIcon(Icon icon) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, bold, foreground);
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return withTypeText(typeText, false);
  }

  /**
   * grayed is stored but renderElement never passes it on, while the platform's builder shows the
   * type text grayed when it is set.
   */
  public LookupElementBuilder withTypeText(String typeText, boolean grayed) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, grayed, icon, bold, foreground);
  }

  public LookupElementBuilder withTailText(String tailText) {
    return withTailText(tailText, false);
  }

  /**
   * The grayed flag is dropped here, unlike the platform's builder, which keeps it and shows the
   * tail grayed.
   */
  public LookupElementBuilder withTailText(String tailText, boolean grayed) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, bold, foreground);
  }

  public LookupElementBuilder withPresentableText(String presentableText) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, bold, foreground);
  }

  public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, bold, foreground);
  }

  public LookupElementBuilder withLookupString(String another) {
    Set<String> all = new LinkedHashSet<>(allLookupStrings);
    all.add(another);
    return copy(Collections.unmodifiableSet(all), caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon,
                bold, foreground);
  }

  public LookupElementBuilder withLookupStrings(Collection<String> another) {
    Set<String> all = new LinkedHashSet<>(allLookupStrings);
    all.addAll(another);
    return copy(Collections.unmodifiableSet(all), caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon,
                bold, foreground);
  }

  public LookupElementBuilder withCaseSensitivity(boolean caseSensitive) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, bold, foreground);
  }

  public LookupElementBuilder withItemTextForeground(Color foreground) {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, bold, foreground);
  }

  public LookupElementBuilder bold() {
    return copy(allLookupStrings, caseSensitive, insertHandler, presentableText, tailText, typeText, typeGrayed, icon, true, foreground);
  }

  @Override
  public String getLookupString() {
    return lookupString;
  }

  @Override
  public Set<String> getAllLookupStrings() {
    return allLookupStrings;
  }

  @Override
  public Object getObject() {
    return object;
  }

  @Override
  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public InsertHandler<LookupElement> getInsertHandler() {
    return insertHandler;
  }

  public String getTypeText() {
    return typeText;
  }

  public String getTailText() {
    return tailText;
  }

  public Icon getIcon() {
    return icon;
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (insertHandler != null) insertHandler.handleInsert(context, this);
  }

  @Override
  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(presentableText);
    presentation.setTailText(tailText);
    presentation.setTypeText(typeText);
    presentation.setIcon(icon);
    presentation.setItemTextBold(bold);
    presentation.setItemTextForeground(foreground);
  }
}
