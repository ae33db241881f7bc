/*
 * Models the paragraph tag and carries the validator for what may sit inside a paragraph. MRK057
 * flags block elements whose deciding ancestor is a paragraph from the same file, or that have no
 * deciding ancestor at all. MRK058 flags block images and icons that lack a style attribute. The
 * MRK059 context rule flags a paragraph holding child p elements from its own file. The two
 * helpers walk the ancestor list from its end and compare containing files, so content that comes
 * from another file passes.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.ListIterator;

import nebula.core.compiler.ProblemId;
import nebula.core.model.ModelIncludeTagElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code <p>}
 */
public class P extends ModelTagElement {
  public static final TagValidator<P> P_TAG_VALIDATOR = new TagValidator<>(null,
                                                                           IndividualRuleset.create(
                                                                             // MRK057
                                                                             new IndividualRule(ProblemId.Markup.MRK057, ct -> {
                                                                               // Non-tag nodes, nested paragraphs, images, icons,
                                                                               // br elements and any inline element always pass
                                                                               // MRK057; only the remaining block elements are
                                                                               // judged by their ancestors.
                                                                               if (!(ct instanceof ModelTagElement e)) return true;
                                                                               if (e instanceof P ||
                                                                                   e instanceof Img ||
                                                                                   e instanceof Icon ||
                                                                                   "br".equals(ct.getElementName())) {
                                                                                 return true;
                                                                               }


                                                                               if (e.isInlineElement()) return true;

                                                                               // The first deciding ancestor settles the result. A
                                                                               // P passes only if it comes from a different file,
                                                                               // an include element passes, and a block ancestor
                                                                               // outside UNWRAP_ELEMENTS passes. Ancestors in
                                                                               // UNWRAP_ELEMENTS or not block-level are skipped.
                                                                               for (var it = reversedAncestorsIterator(e); it.hasPrevious(); ) {
                                                                                 ModelTagElement nextAncestor = it.previous();
                                                                                 if (nextAncestor instanceof P parentP) {
                                                                                   return isFromDifferentFiles(e, parentP);
                                                                                 }

                                                                                 if (nextAncestor instanceof ModelIncludeTagElement) {
                                                                                   return true;
                                                                                 }

                                                                                 if (!UNWRAP_ELEMENTS.contains(nextAncestor.getElementName()) && nextAncestor.isBlockElement()) {
                                                                                   return true;
                                                                                 }
                                                                               }

                                                                               // No deciding ancestor was found, which includes an
                                                                               // element with no ancestors, so MRK057 fails.
                                                                               return false;
                                                                             }),
                                                                             // MRK058
                                                                             new IndividualRule(ProblemId.Markup.MRK058, ct -> {
                                                                               // MRK058 concerns only Img and Icon: they pass when
                                                                               // inline or when a style attribute is present, so a
                                                                               // block img without style fails.
                                                                               if (!(ct instanceof Img || ct instanceof Icon)) return true;
                                                                               if ((ct.isInlineElement() || ((ModelTagElement)ct).hasProperty("style"))) return true;

                                                                               return false;
                                                                             })
                                                                           ),
                                                                           ContextRuleset.create(
                                                                             // MRK059
                                                                             new ContextRule<>(ProblemId.Markup.MRK059, ct -> {
                                                                               // Passes when there are no P child elements named p,
                                                                               // or when every one of them comes from a different
                                                                               // file than this paragraph.
                                                                               List<P> innerPs = ContainerUtil.filterIsInstance(ct.getChildElementsByName("p"), P.class);
                                                                               return innerPs.isEmpty() || ContainerUtil.all(innerPs, next -> isFromDifferentFiles(next, ct));
                                                                             })
                                                                           ));

  /**
   * The iterator starts after the last ancestor, so previous() yields them from last to first; an
   * empty list gives an iterator whose hasPrevious is false at once.
   */
  private static ListIterator<ModelTagElement> reversedAncestorsIterator(@NotNull ModelTagElement e) {
    List<ModelTagElement> ancestors = e.getAncestors();
    return ancestors.listIterator(ancestors.size());
  }

  /**
   * True when the two elements sit in unequal container files, as happens for content brought in
   * from another file.
   */
  private static boolean isFromDifferentFiles(@NotNull ModelTagElement child, @NotNull ModelTagElement parent) {
    return !child.getContainerFile().equals(parent.getContainerFile());
  }

  @NonNls
  public static final String P_TAG = "p";

  public P(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @Override
  protected @Nullable TagValidator<P> getValidator() {
    return P_TAG_VALIDATOR;
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitP(this);
  }
}
