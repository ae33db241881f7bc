// Stand-in for the host's DOM reference contributor: gives attribute values and tag texts of DOM values the references their converters make.
package com.intellij.util.xml.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.CustomReferenceConverter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.ResolvingConverter;
import com.intellij.util.xml.WrappingConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * A value whose converter makes its own references (CustomReferenceConverter) gets those; a value with a resolving
 * converter gets one reference that resolves through the converter and offers its variants for completion.
 */
public class DomReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(new ElementPattern<PsiElement>() {
      @Override
      public boolean accepts(Object o) {
        return o instanceof XmlAttributeValue || o instanceof XmlTag;
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return accepts(o);
      }
    }, new PsiReferenceProvider() {
      @Override
      public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        return referencesOf(element);
      }
    });
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static PsiReference[] referencesOf(PsiElement element) {
    GenericDomValue<?> value = valueOf(element);
    if (value == null) return PsiReference.EMPTY_ARRAY;
    Converter converter = value.getConverter();
    if (converter instanceof WrappingConverter wrapping) converter = wrapping.getConverter(value);
    ConvertContext context = ConvertContextFactory.createConvertContext(value);
    if (converter instanceof CustomReferenceConverter custom) return custom.createReferences(value, element, context);
    if (converter instanceof ResolvingConverter resolving) {
      return new PsiReference[]{new GenericDomValueReference(element, value, resolving, context)};
    }
    return PsiReference.EMPTY_ARRAY;
  }

  /** Whether the reference is one this contributor makes for a resolving converter (the DOM inspections check those). */
  public static boolean isDomReference(PsiReference reference) {
    return reference instanceof GenericDomValueReference;
  }

  private static GenericDomValue<?> valueOf(PsiElement element) {
    if (element instanceof XmlAttributeValue && element.getParent() instanceof XmlAttribute attribute) {
      return DomManager.getDomManager(element.getProject()).getDomElement(attribute);
    }
    if (element instanceof XmlTag tag && tag.getSubTags().length == 0) {
      DomElement dom = DomManager.getDomManager(element.getProject()).getDomElement(tag);
      return dom instanceof GenericDomValue<?> value ? value : null;
    }
    return null;
  }

  /** The text range of the value inside the element: within the quotes of an attribute value, the content of a tag. */
  private static TextRange valueRange(PsiElement element) {
    if (element instanceof XmlTag tag) {
      TextRange content = tag.getValue().getTextRange();
      int start = tag.getTextRange().getStartOffset();
      return new TextRange(content.getStartOffset() - start, content.getEndOffset() - start);
    }
    String text = element.getText();
    boolean quoted = text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'');
    return quoted ? new TextRange(1, text.length() - 1) : new TextRange(0, text.length());
  }

  static final class GenericDomValueReference extends PsiReferenceBase<PsiElement> {
    private final GenericDomValue<?> value;
    private final ResolvingConverter<Object> converter;
    private final ConvertContext context;

    @SuppressWarnings("unchecked")
    GenericDomValueReference(PsiElement element, GenericDomValue<?> value, ResolvingConverter<?> converter, ConvertContext context) {
      super(element, valueRange(element), false);
      this.value = value;
      this.converter = (ResolvingConverter<Object>) converter;
      this.context = context;
    }

    @Override
    public PsiElement resolve() {
      Object resolved = converter.fromString(value.getStringValue(), context);
      if (resolved == null) return null;
      PsiElement target = converter.resolve(resolved, context);
      if (target == null && resolved instanceof DomElement dom) target = dom.getXmlElement();
      return target;
    }

    @Override
    public Object[] getVariants() {
      List<Object> result = new ArrayList<>();
      for (Object variant : converter.getVariants(context)) {
        LookupElement lookup = converter.createLookupElement(variant);
        if (lookup != null) {
          result.add(lookup);
        }
        else {
          String text = converter.toString(variant, context);
          if (text != null) result.add(text);
        }
      }
      return result.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public PsiElement handleElementRename(String newElementName) {
      converter.handleElementRename((GenericDomValue<Object>) value, context, newElementName);
      return getElement();
    }
  }
}
