/*
 * Replaces matching tags with their own children, spliced into the parent at the tag's position.
 * The tags unwrapped are pre, span, thead, tbody and md, and p only when it wraps a lone image.
 * unwrapOrNot does the splice and recurses into whatever it inserts or keeps. transform starts
 * that process at the source and at each of its direct child tags.
 */
package nebula.core.model.transformers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class ElementUnwrapper implements PsiLevelTransformer {
  public static final ElementUnwrapper INSTANCE = new ElementUnwrapper();

  private static final Map<String, MatchRule> TO_UNWRAP = Map.of(
      "pre", MatchRule.of("pre"),
      "span", MatchRule.of("span"),
      "thead", MatchRule.of("thead"),
      "tbody", MatchRule.of("tbody"),
      "p", MatchRule.of("p")
          .withCondition(new Function<XmlTag, Boolean>() {
            // A p is unwrapped only when it has exactly one subtag, named img, and its text is
            // empty or spaces. So a p holding spaces around an img is unwrapped, but a p holding
            // "See" and an img is kept.
            @Override
            public Boolean apply(XmlTag xmlTag) {
              return hasOnlySubTagWithName(xmlTag, "img")
                     && hasOnlyEmptyTextElements(xmlTag);
            }

            private boolean hasOnlySubTagWithName(XmlTag xmlTag, String name) {
              XmlTag[] subTags = xmlTag.getSubTags();
              return subTags.length == 1 && subTags[0].getName().equals(name);
            }

            private boolean hasOnlyEmptyTextElements(XmlTag xmlTag) {
              return Stream.of(xmlTag.getValue().getTextElements())
                  .allMatch(next -> StringUtil.isEmptyOrSpaces(next.getText()));
            }
          }),
      "md", MatchRule.of("md")
  );

  @Override
  public void transform(@NotNull XmlTag source) {
    unwrapOrNot(source);
    PsiTreeUtil.getChildrenOfTypeAsList(source, XmlTag.class).forEach(this::unwrapOrNot);
  }

  private void unwrapOrNot(@NotNull XmlTag tagItem) {
    if (TO_UNWRAP.containsKey(tagItem.getName())
        && TO_UNWRAP.get(tagItem.getName()).matches(tagItem)) {
      // Snapshots the children before copies are inserted, so the loop sees only the original
      // children.
      List<XmlTagChild> tagItemChildren =
          new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(tagItem, XmlTagChild.class));

      XmlTag parent = tagItem.getParentTag();
      for (XmlTagChild child: tagItemChildren) {
        // Each copy goes in before tagItem, which keeps the children in their original order. An
        // inserted tag is checked again, so a span inside a span is also unwrapped.
        PsiElement added = parent.addBefore(child.copy(), tagItem);
        if (added instanceof XmlTag) {
          unwrapOrNot((XmlTag) added);
        }
      }
      // The originals are dropped only after all copies are in place.
      dropElements(tagItemChildren);
      dropElement(tagItem);
    }
    // For a tag left in place, the same check continues down into its child tags.
    PsiTreeUtil.getChildrenOfTypeAsList(tagItem, XmlTag.class).forEach(this::unwrapOrNot);
  }
}
