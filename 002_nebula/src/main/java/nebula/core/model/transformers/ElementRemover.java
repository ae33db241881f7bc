/*
 * Walks the child tags below the given tag depth first and deletes each tag whose name is a key of
 * TO_REMOVE, currently only dt, when its rule matches. The source tag itself is never tested, and
 * a deleted tag is not descended into.
 */
package nebula.core.model.transformers;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ElementRemover implements PsiLevelTransformer {
  public static final ElementRemover INSTANCE = new ElementRemover();

  private static final Map<String, MatchRule> TO_REMOVE = Map.of(
      "dt", MatchRule.of("dt")
  );

  @Override
  public void transform(@NotNull XmlTag source) {
    // The children are snapshotted into a new list first, so deleting during the loop does not
    // disturb the iteration.
    List<XmlTag> items = new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(source, XmlTag.class));

    for (XmlTag tagItem: items) {
      if (TO_REMOVE.containsKey(tagItem.getName())
          && TO_REMOVE.get(tagItem.getName()).matches(tagItem)) {
        tagItem.delete();
      } else {
        transform(tagItem);
      }
    }
  }
}
