/*
 * Flattens the markup inside matching h1 to h6 headings into plain text, and descends into every
 * other tag. A heading with no subtags is left untouched. A matched heading is not searched
 * further, so headings nested inside it are not processed.
 */
package nebula.core.model.transformers;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ElementTextExtractor implements PsiLevelTransformer {
  public static final ElementTextExtractor INSTANCE = new ElementTextExtractor();

  private static final Map<String, MatchRule> TO_EXTRACT = Map.of(
      "h1", MatchRule.of("h1"),
      "h2", MatchRule.of("h2"),
      "h3", MatchRule.of("h3"),
      "h4", MatchRule.of("h4"),
      "h5", MatchRule.of("h5"),
      "h6", MatchRule.of("h6")
  );

  @Override
  public void transform(@NotNull XmlTag source) {
    List<XmlTag> items = new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(source, XmlTag.class));

    for (XmlTag tagItem: items) {
      if (TO_EXTRACT.containsKey(tagItem.getName())
          && TO_EXTRACT.get(tagItem.getName()).matches(tagItem)) {
        // Only headings that hold markup are rewritten. For example, h2 containing "Use ", b with
        // x, and " now" becomes the plain text "Use x now".
        XmlTag[] tags = tagItem.getSubTags();
        if (tags != null && tags.length > 0) {
          // All XmlText descendants are joined before dropElements runs on the subtags, because
          // their text must be read while the nested tags still exist.
          String newText = PsiTreeUtil.findChildrenOfType(tagItem, XmlText.class)
              .stream()
              .map(XmlText::getValue)
              .collect(Collectors.joining());
          dropElements(Arrays.asList(tags));

          // Replaces the remaining value with the joined text.
          tagItem.getValue().setText(newText);
        }
      } else {
        transform(tagItem);
      }
    }
  }
}
