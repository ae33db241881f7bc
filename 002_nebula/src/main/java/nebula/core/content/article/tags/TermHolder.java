/*
 * Mixin for tags that may carry a glossary term. Both default methods cast this to
 * ModelTagElement, so an implementer must be one. getTerm returns only the glossary tooltip user
 * data; when just the term attribute exists, it records CNF012 and returns null.
 */
package nebula.core.content.article.tags;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelTagElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface TermHolder {
  @NonNls
  String TERM = "term";

  default boolean hasTerm() {
    return ((ModelTagElement) this).hasProperty(TERM) ||
           ((ModelTagElement) this).getUserData(BuildDataKeys.Engine.GLOSSARY_TOOLTIP) != null;
  }

  default @Nullable String getTerm() {
    if (!hasTerm()) return null;
    ModelTagElement tagElement = (ModelTagElement) this;
    String term = tagElement.getUserData(BuildDataKeys.Engine.GLOSSARY_TOOLTIP);
    if (term == null) {
      tagElement.addError(RuntimeProblem.fromTemplate(ProblemId.Config.CNF012, tagElement));
    }
    return term;
  }
}
