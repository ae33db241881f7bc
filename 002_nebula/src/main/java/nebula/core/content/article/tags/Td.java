/*
 * Models a table cell tag. The static validator rejects non-numeric colspan or rowspan values and
 * cells whose content parent is not a Tr. initializeCustomFieldsAndValidate wraps each derived
 * value (row, table, header flag, spans, sort type) in a lazy holder, and the public getters
 * delegate to those holders. That method must therefore run before any getter, or the getter
 * dereferences a null field.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.Arrays;
import java.util.Optional;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.ContextRule;
import nebula.core.model.validator.ContextRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a table cell.
 */
public class Td extends ModelTagElement {
  @NonNls
  public static final String TD = "td";
  @NonNls
  public static final String WIDTH = "width";
  @NonNls
  public static final String COLSPAN = "colspan";
  @NonNls
  public static final String ROWSPAN = "rowspan";

  /**
   * MRK042 fails only when colspan or rowspan is present and non-numeric: colspan="two" fails, and
   * a missing colspan passes. MRK009 fails when the content parent is anything other than a Tr.
   */
  public static final TagValidator<Td> TD_TAG_VALIDATOR = new TagValidator<>(
    null, null,
    ContextRuleset.create(
      new ContextRule<>(ProblemId.Markup.MRK042, it ->
        propertyIsNumberOrNull(it, COLSPAN) && propertyIsNumberOrNull(it, ROWSPAN)
      ),
      new ContextRule<>(ProblemId.Markup.MRK009, td -> td.getContentParent() instanceof Tr)
    )
  );

  /**
   * Used as the span when the attribute is missing, and as the fallback that Utils.intValueOf
   * receives when it parses a present value.
   */
  public static final int COLSPAN_ROWSPAN_DEFAULT = 1;
  /**
   * These holders are assigned only in initializeCustomFieldsAndValidate, never in the
   * constructor.
   */
  private NonNullNebulaLazy<@NotNull Integer> colspan;
  private NonNullNebulaLazy<@NotNull Integer> rowspan;
  private NonNullNebulaLazy<Sortable.@NotNull SortType> sortType;
  private NullableNebulaLazy<@Nullable Tr> tr;
  private NullableNebulaLazy<@Nullable Table> table;
  private NonNullNebulaLazy<@NotNull Boolean> isHeaderCell;

  public Td(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  /**
   * An absent property maps to true, so a cell without the attribute never triggers MRK042;
   * otherwise the result is IS_NUMBER_PREDICATE applied to the raw string.
   */
  private static @NotNull Boolean propertyIsNumberOrNull(@NotNull ModelTagElement element, @NotNull String propertyName) {
    return Optional.ofNullable(element.getProperty(propertyName))
      .map(Utils.IS_NUMBER_PREDICATE::test)
      .orElse(true);
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();
    // The row is the content parent only when that parent is a Tr; otherwise it is null, and the
    // table derived from it is null as well.
    tr = new NullableNebulaLazy<>(() ->
      Optional.ofNullable(getContentParent()).filter(it -> it instanceof Tr).map(Tr.class::cast).orElse(null)
    );
    table = new NullableNebulaLazy<>(() -> Optional.ofNullable(getTr()).map(Tr::getTable).orElse(null));
    // Every cell in a header row is a header cell. In other rows, only the cell at index 0 of
    // getCells() qualifies, and only when the table's header style highlights the column. For
    // example, the second cell of a body row gives false.
    isHeaderCell = new NonNullNebulaLazy<>(() -> {
      var tr = getTr();
      if (tr == null) return false;
      if (tr.isHeaderRow()) return true;
      if (tr.getCells().indexOf(this) != 0) return false;
      var table = getTable();
      if (table == null) return false;
      return table.getHeaderStyle().isHighlightColumn();
    });
    // A missing attribute gives 1; a present one is parsed by Utils.intValueOf with 1 as its
    // fallback. rowspan below follows the same path.
    colspan = new NonNullNebulaLazy<>(() ->
      Optional.ofNullable(getProperty(COLSPAN)).map(it -> Utils.intValueOf(it, COLSPAN_ROWSPAN_DEFAULT, true))
        .orElse(COLSPAN_ROWSPAN_DEFAULT)
    );
    rowspan = new NonNullNebulaLazy<>(() ->
      Optional.ofNullable(getProperty(ROWSPAN)).map(it -> Utils.intValueOf(it, COLSPAN_ROWSPAN_DEFAULT, true))
        .orElse(COLSPAN_ROWSPAN_DEFAULT)
    );
    // The "sorted" attribute must equal a SortType value exactly. An unknown value records MRK037
    // with that text and falls back to DEFAULT_SORTED. Because the holder is lazy, the error is
    // added when the sort type is first read. A missing attribute gives DEFAULT_SORTED with no
    // error.
    sortType = new NonNullNebulaLazy<>(() ->
      Optional.ofNullable(getProperty("sorted"))
        .map(attr ->
          Arrays.stream(Sortable.SortType.values())
            .filter(it -> it.getValue().equals(attr))
            .findFirst()
            .orElseGet(() -> {
              addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK037, this, attr));
              return Sortable.DEFAULT_SORTED;
            })
        ).orElse(Sortable.DEFAULT_SORTED)
    );
  }

  @Override
  protected @Nullable TagValidator<Td> getValidator() {
    return TD_TAG_VALIDATOR;
  }

  public @NotNull Integer getColspan() {
    return colspan.getValue();
  }

  public @NotNull Integer getRowspan() {
    return rowspan.getValue();
  }

  public boolean isHeaderCell() {
    return isHeaderCell.getValue();
  }

  public @NotNull Sortable.SortType getSortType() {
    return sortType.getValue();
  }

  public @Nullable Tr getTr() {
    return tr.getValue();
  }

  public @Nullable Table getTable() {
    return table.getValue();
  }

  /**
   * The width is returned as the raw attribute text, without any check that it is numeric.
   */
  public @Nullable String getWidth() {
    return getProperty(WIDTH);
  }

  @Override
  public boolean isTextContainer() {
    return true;
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTd(this);
  }
}
