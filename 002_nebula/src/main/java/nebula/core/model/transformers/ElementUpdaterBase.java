/*
 * Abstract walker that applies per-tag update rules to every descendant of a tag. Subclasses
 * supply, through getRules, a map from tag name to an ordered list of match and update pairs.
 * transform visits each child tag, applies at most one update to it with the solution given at
 * construction, then recurses into that child.
 */
package nebula.core.model.transformers;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.Map;

import nebula.core.project.HelpSolution;
import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementUpdaterBase implements PsiLevelTransformer {
  private final HelpSolution mySolution;

  public ElementUpdaterBase(@NotNull HelpSolution solution) {
    mySolution = solution;
  }

  /**
   * Called again for each visited tag, up to twice, so an implementation should return a prepared
   * map rather than build one.
   */
  @NotNull
  protected abstract Map<String, List<Pair<MatchRule, UpdateRule>>> getRules();

  @Override
  public final void transform(@Nullable XmlTag tag) {
    if (tag != null) {
      PsiTreeUtil.getChildrenOfTypeAsList(tag, XmlTag.class).forEach(tagItem -> {
        if (getRules().containsKey(tagItem.getName())) {
          List<Pair<MatchRule, UpdateRule>> pairs = getRules().get(tagItem.getName());
          // The first rule that matches (or has no match condition) is applied
          for (Pair<MatchRule, UpdateRule> pair: pairs) {
            // A null match rule accepts any tag, so pairs listed after it are never reached.
            if (pair.first == null || pair.first.matches(tagItem)) {
              pair.second.update(tagItem, mySolution);
              break;
            }
          }
        }
        // The child check runs through ReadActionsKt.fastReadActionIfNeeded, and recursion follows
        // only when the tag has PSI children.
        Boolean hasChildren = ReadActionsKt.fastReadActionIfNeeded(() -> tagItem.getChildren().length > 0);
        if (hasChildren) {
          transform(tagItem);
        }
      });
    }
  }
}
