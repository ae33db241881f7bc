// Stand-in for the host platform's PsiReferenceBase: a reference from a range of an element's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(T element) {
    this(element, null, false);
  }

  public PsiReferenceBase(T element, TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(T element, boolean soft) {
    this(element, null, soft);
  }

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    this.myElement = element;
    this.myRangeInElement = rangeInElement;
    this.mySoft = soft;
  }

  /** The range of the value within the element: inside the quotes of an attribute value, else the whole text. */
  protected TextRange calculateDefaultRangeInElement() {
    return ElementManipulators.getValueTextRange(myElement);
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    if (myRangeInElement == null) myRangeInElement = calculateDefaultRangeInElement();
    return myRangeInElement;
  }

  public void setRangeInElement(TextRange range) {
    myRangeInElement = range;
  }

  /** The referring text. */
  public String getValue() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public String getCanonicalText() {
    return getValue();
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    PsiElement target = resolve();
    return target != null && getElement().getManager().areElementsEquivalent(target, element);
  }

  /** Writes the new name in place of the referring text, through the element's registered manipulator where it has one. */
  @Override
  public PsiElement handleElementRename(String newElementName) {
    TextRange range = getRangeInElement();
    ElementManipulator<T> manipulator = ElementManipulators.getManipulator(myElement);
    if (manipulator != null) return manipulator.handleContentChange(myElement, range, newElementName);
    // Without a registered manipulator, this stub edits the text itself: an attribute value gets
    // the new text without its outer quotes, a leaf is replaced, or the leaf holding the range is
    // changed. The platform instead requires a manipulator for the element and fails when there is
    // none.
    String text = myElement.getText();
    String newText = text.substring(0, range.getStartOffset()) + newElementName + text.substring(range.getEndOffset());
    if (myElement instanceof XmlAttributeValue && myElement.getParent() instanceof XmlAttribute attribute) {
      attribute.setValue(newText.substring(1, newText.length() - 1));
      return attribute.getValueElement();
    }
    // An element taken out of its file meanwhile (its attribute got a new value) has no text left there to change.
    if (myElement instanceof XmlAttributeValue && !myElement.isValid()) return myElement;
    if (myElement instanceof LeafPsiElement leaf) return leaf.replaceWithText(newText);
    // Inside a composite element (a Markdown link destination): the token holding the range takes the new name.
    if (myElement.findElementAt(range.getStartOffset()) instanceof LeafPsiElement leaf) {
      int start = leaf.getTextRange().getStartOffset() - myElement.getTextRange().getStartOffset();
      if (range.getEndOffset() <= start + leaf.getTextLength()) {
        String leafText = leaf.getText();
        leaf.replaceWithText(leafText.substring(0, range.getStartOffset() - start) + newElementName + leafText.substring(range.getEndOffset() - start));
        return myElement;
      }
    }
    throw new UnsupportedOperationException("Cannot rename in " + myElement);
  }

  @Override
  public PsiElement bindToElement(PsiElement element) {
    // Throws UnsupportedOperationException in this stub, whereas the platform's base class throws
    // IncorrectOperationException for a rebind it cannot perform.
    throw new UnsupportedOperationException("Cannot bind " + this + " to " + element);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getValue() + ")";
  }

  /** A reference that resolves to a fixed element. */
  public static <T extends PsiElement> PsiReferenceBase<T> createSelfReference(T element, PsiElement resolveTo) {
    return createSelfReference(element, ElementManipulators.getValueTextRange(element), resolveTo);
  }

  public static <T extends PsiElement> PsiReferenceBase<T> createSelfReference(T element, TextRange range, PsiElement resolveTo) {
    return new Immediate<>(element, range, resolveTo);
  }

  public abstract static class Poly<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
    public Poly(T element) {
      super(element);
    }

    public Poly(T element, boolean soft) {
      super(element, soft);
    }

    public Poly(T element, TextRange rangeInElement, boolean soft) {
      super(element, rangeInElement, soft);
    }

    @Override
    public PsiElement resolve() {
      ResolveResult[] results = multiResolve(false);
      return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
      for (ResolveResult result : multiResolve(false)) {
        if (getElement().getManager().areElementsEquivalent(result.getElement(), element)) return true;
      }
      return false;
    }
  }

  public static class Immediate<T extends PsiElement> extends PsiReferenceBase<T> {
    private final PsiElement resolveTo;

    public Immediate(T element, TextRange range, PsiElement resolveTo) {
      super(element, range);
      this.resolveTo = resolveTo;
    }

    public Immediate(T element, PsiElement resolveTo) {
      super(element);
      this.resolveTo = resolveTo;
    }

    @Override
    public PsiElement resolve() {
      return resolveTo;
    }
  }
}
