/*
 * Models a list tag whose style, column count, start number and item lists are derived from tag
 * attributes on first access; invalid values are reported as problems and replaced by defaults.
 * initializeCustomFieldsAndValidate installs the lazy holders after the superclass setup, so every
 * getter relies on that method having run first. The static validator reports any element that is
 * not an Li under MRK009. It also rejects a non-blank start attribute on an unordered style. Items
 * are collected from Li children as written and, unless the sort type is NONE, copied and sorted
 * with the element comparator.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code <list>}
 * <dl>
 *  <dt>Contains:</dt><dd>{@link Li}</dd>
 * </dl>
 */
public class ListTag extends ModelTagElement implements Sortable<Li> {
  public static final ListStyle DEFAULT_LIST_STYLE = ListStyle.BULLET;

  @NonNls
  public static final String COLUMNS = "columns";

  public static final int DEFAULT_COLUMNS = 1;

  @NonNls
  public static final String START = "start";

  public static final int DEFAULT_START = 1;

  /**
   * The MRK036 context rule calls getListStyle, so validating it forces the style to resolve, and
   * an unknown style adds its MRK033 error at that moment.
   */
  public static final TagValidator<ListTag> LIST_TAG_VALIDATOR = new TagValidator<>(
    IndividualRuleset.create(
      ProblemId.Markup.MRK009,
      new IndividualRule(NebulaBundle.messagePointer("tags.list.validation.element.is.list.item"), element -> element instanceof Li)
    ),
    null,
    // MRK036
    ContextRuleset.create(
      new ContextRule<>(ProblemId.Markup.MRK036, ct -> {
        String startAttribute = ct.getProperty(START);
        // A missing or blank start always passes; otherwise the rule holds only for ordered
        // styles, e.g. start="3" with type="bullet" fails MRK036 while start="3" with
        // type="decimal" passes.
        if (StringUtil.isEmptyOrSpaces(startAttribute)) {
          return true;
        }
        return ct.getListStyle().isOrdered();
      })
    )
  );

  @NonNls
  public static final String LIST = "list";

  private NonNullNebulaLazy<@NotNull ListStyle> listStyle;

  private NonNullNebulaLazy<@NotNull Integer> columns;

  private NonNullNebulaLazy<@NotNull List<Li>> listItemsAsIs;

  private NonNullNebulaLazy<@NotNull List<Li>> listItemsSorted;

  private NonNullNebulaLazy<@NotNull Integer> start;

  public ListTag(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  /**
   * A missing attribute returns defValue with no error, and unparseable text reports toReport with
   * the property name and also returns defValue, e.g. columns="two" yields 1 plus MRK034. Range
   * checks are left to the callers.
   */
  private int validateAndGetIntProperty(@NotNull String propName, int defValue, @NotNull ProblemId toReport) {
    int result = defValue;
    String raw = getProperty(propName);
    if (raw != null) {
      try {
        result = Integer.parseInt(raw);
      }
      catch (NumberFormatException nfe) {
        addError(RuntimeProblem.fromTemplate(toReport, this, propName));
      }
    }
    return result;
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    // The type attribute wins and style is read only when type is absent. The value must match a
    // ListStyle value exactly; an unknown one reports MRK033 and falls back to BULLET, and the
    // error is added on first access rather than during initialization.
    listStyle = new NonNullNebulaLazy<>(() -> {
      String typeAttribute = getProperty("type");
      if (typeAttribute == null) {
        typeAttribute = getProperty("style"); // fall back to the style attribute
      }

      // The copy exists because the lambdas below may only capture an effectively final variable,
      // and typeAttribute is reassigned above.
      String finalType = typeAttribute;
      return finalType == null ? DEFAULT_LIST_STYLE : Arrays.stream(ListStyle.values()).filter(s -> s.getValue().equals(finalType)).findFirst().orElseGet(() -> {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK033, this, finalType));
        return DEFAULT_LIST_STYLE;
      });
    });

    // Valid range is 1 to 5; columns="7" reports MRK034 with "7" and yields 1. Non-numeric text is
    // reported once, because the default it falls back to is already in range.
    columns = new NonNullNebulaLazy<>(() -> {
      int result = validateAndGetIntProperty(COLUMNS, DEFAULT_COLUMNS, ProblemId.Markup.MRK034);
      if (result < 1 || result > 5) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK034, this, String.valueOf(result)));
        result = DEFAULT_COLUMNS;
      }

      return result;
    });

    listItemsAsIs = new NonNullNebulaLazy<>(() -> getChildren(Li.class));

    // With sort type NONE the as-is list itself is returned; otherwise a copy is sorted and
    // wrapped as unmodifiable, so callers cannot reorder the cached result or the as-is list.
    listItemsSorted = new NonNullNebulaLazy<>(() -> {
      SortType sortType = getSortType();
      if (SortType.NONE.equals(sortType)) {
        return getContentElementsAsIs();
      }
      else {
        List<Li> result = new ArrayList<>(getContentElementsAsIs());
        result.sort(getElementComparator());

        return Collections.unmodifiableList(result);
      }
    });

    // Start must be at least 1; start="0" or start="-2" reports MRK035 with that number and
    // becomes 1.
    start = new NonNullNebulaLazy<>(() -> {
      int startValue = validateAndGetIntProperty(START, DEFAULT_START, ProblemId.Markup.MRK035);
      if (startValue < 1) {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK035, this, String.valueOf(startValue)));
        startValue = DEFAULT_START;
      }

      return startValue;
    });
  }

  @Override
  protected @Nullable TagValidator<ListTag> getValidator() {
    return LIST_TAG_VALIDATOR;
  }

  public @NotNull ListStyle getListStyle() {
    return listStyle.getValue();
  }

  public int getColumns() {
    return columns.getValue();
  }

  /**
   * Horizontal means more than one column, so the default of 1 is vertical.
   */
  public boolean isHorizontal() {
    return getColumns() > 1;
  }

  public int getStart() {
    return start.getValue();
  }

  /**
   * Returns the same sorted view as getContentElements.
   */
  public @NotNull List<Li> getListItems() {
    return listItemsSorted.getValue();
  }

  @Override
  public @NotNull List<Li> getContentElementsAsIs() {
    return listItemsAsIs.getValue();
  }

  @Override
  public @NotNull List<Li> getContentElements() {
    return listItemsSorted.getValue();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitListTag(this);
  }

  /**
   * value is the attribute spelling matched when the style is resolved, ordered drives the MRK036
   * check and item markers, and the two-argument constructor reuses value as outputName.
   */
  @NonNls
  public enum ListStyle {
    ALPHA_LOWER("alpha-lower", true, "alpha-lower"),
    BULLET("bullet", false, "bullet"),
    DECIMAL("decimal", true),
    NONE("none", false);

    private final String value;
    private final boolean ordered;
    private final String outputName;

    private static final String BULLET_CHAR = "\u2022",
                                DASH_CHAR = "-";

    ListStyle(String value, boolean ordered) {
      this.value = value;
      this.ordered = ordered;
      this.outputName = value;
    }

    ListStyle(String value, boolean ordered, String outputName) {
      this.value = value;
      this.ordered = ordered;
      this.outputName = outputName;
    }

    public @NotNull String getValue() {
      return value;
    }

    public boolean isOrdered() {
      return ordered;
    }

    public @NotNull String getOutputName() {
      return outputName;
    }

    /**
     * index is zero-based. Unordered styles return "-" before the switch; DECIMAL index 0 gives
     * "1.", and ALPHA_LOWER index 2 gives "c." because 'a' + 2 is code point 99, which %c prints
     * as c.
     */
    public String getItemMarker(int index) {
      if (!isOrdered()) {
        return DASH_CHAR;
      }

      return switch (this) {
        case BULLET -> BULLET_CHAR;
        case DECIMAL -> "%d.".formatted(index + 1);
        case ALPHA_LOWER -> "%c.".formatted('a' + index);
        default -> DASH_CHAR;
      };
    }
  }
}
