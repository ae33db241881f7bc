/*
 * Models a topic chapter whose heading level is either an explicit "level" attribute from 2 to 6
 * or is derived from how many Chapter ancestors it has. Two lazies cooperate: attributeLevel
 * parses and checks the attribute, and level uses that result or falls back to the nesting depth.
 * Both lazies are created in initializeCustomFieldsAndValidate, so getLevel needs that method to
 * have run. Titles are checked through the shared validator.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Objects;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.core.problems.MayBeProblem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chapter of a topic; its heading level comes from the "level" attribute or from the chapter nesting depth.
 */
public class Chapter extends ModelTagElement implements DataTocProvider, Collapsible, CommercialLabelHolder, SummaryHolder {

  @NonNls public static final String CHAPTER = "chapter";
  private NonNullNebulaLazy<@NotNull Integer> level;
  /**
   * Holds an empty result when there is no attribute, an MRK038 problem when the attribute is
   * invalid, and the parsed value otherwise.
   */
  private NonNullNebulaLazy<@NotNull MayBeProblem<Integer>> attributeLevel;
  public static final TagValidator<Chapter> CHAPTER_TAG_VALIDATOR = new TagValidator<>(null, null, ContextRuleset.create(
      Title.validTitleRule()));

  public Chapter(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
                 @Nullable String instanceProfileId,
                 @NotNull XmlTag baseElement) {
    super(owner, parent, instanceProfileId, baseElement);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    this.level = new NonNullNebulaLazy<>(() -> {
      try {
        //noinspection DataFlowIssue
        return Objects.requireNonNull(attributeLevel.getValue().unwrapErrors(this::addError));
      } catch (Exception ignored) {
        int result = 2;
        // Starts at 2 and adds one per Chapter ancestor; for example, a chapter nested in two
        // chapters gets level 4.
        result += (int)getAncestors().stream().filter(tagElement -> tagElement instanceof Chapter).count();
        // Deeper nesting is reported as MRK061 and clamped; five Chapter ancestors give 7, which
        // becomes 6.
        if (result > 6) {
          addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK061, this, getTitle()));
        }
        return Math.min(result, 6);
      }
    });

    this.attributeLevel = new NonNullNebulaLazy<>(() -> {
      if (!hasProperty("level")) return MayBeProblem.empty();

      final var levelStr = getProperty("level");

      // An empty attribute is an error rather than being treated as absent.
      if (levelStr == null || levelStr.isEmpty())
        return MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK038, this, levelStr));

      try {
        final var level = Integer.parseInt(levelStr);
        // Only 2 through 6 are accepted; "1", "7" and non-numeric text all yield MRK038.
        if (level < 2 || level > 6) return MayBeProblem.error(
            RuntimeProblem.fromTemplate(ProblemId.Markup.MRK038, this, levelStr));

        return MayBeProblem.result(level);
      } catch (NumberFormatException ignored) {
        return MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK038, this, levelStr));
      }
    });
  }

  public int getLevel() {
    return this.level.getValue();
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  protected @Nullable TagValidator<Chapter> getValidator() {
    return CHAPTER_TAG_VALIDATOR;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitChapter(this);
  }
}
