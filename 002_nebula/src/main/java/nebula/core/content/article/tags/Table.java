/*
 * Models a table tag in an article. It reads the style, column-width and width properties, derives
 * header handling, border style and column sorting, and gives renderers the rows in display order.
 * All derived values are lazy holders built in initializeCustomFieldsAndValidate that call one
 * another: the sort settings feed the comparator, the comparator feeds the sorted content rows,
 * and those feed getContentElements. Markup problems found on the way are reported through
 * addError, and the code then falls back to a default instead of failing.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Table extends ModelTagElement implements Sortable<Tr> {

  /**
   * Only Tr elements are accepted as children of a table; any other child is reported under
   * MRK009.
   */
  public static final IndividualRuleset IS_TR = IndividualRuleset.create(
          ProblemId.Markup.MRK009, new IndividualRule(NebulaBundle.messagePointer("tags.table.validation.element.is.tr"),
                  Tr.class::isInstance)
  );

  public static final TagValidator<Table> TABLE_TAG_VALIDATOR = new TagValidator<>(IS_TR, null, null);

  public static final HeaderStyle HEADER_STYLE_DEFAULT = HeaderStyle.HEADER_ROW;

  @NonNls
  public static final String TABLE = "table";
  @NonNls
  private static final String WIDTH = "width";

  /**
   * All the lazy fields below stay null until initializeCustomFieldsAndValidate assigns them, so
   * no getter that reads them may be called before that step.
   */
  private NonNullNebulaLazy<@NotNull HeaderStyle> headerStyle;
  private NonNullNebulaLazy<@NotNull Boolean> isWide;
  private NonNullNebulaLazy<@NotNull List<TableSortSettings>> sortSettings;
  private NullableNebulaLazy<@Nullable Comparator<Tr>> comparator;

  private NonNullNebulaLazy<@NotNull List<Tr>> rowsAsIs;
  private NonNullNebulaLazy<@NotNull List<Tr>> contentRowsAsIs;
  private NonNullNebulaLazy<@NotNull List<Tr>> contentRowsSorted;
  private NonNullNebulaLazy<@NotNull List<Tr>> allRowsSorted;

  private NonNullNebulaLazy<@NotNull BorderStyle> borderStyle;

  public Table(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
               @Nullable String product,
               @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public boolean isFixedWidthSpecified() {
    // A missing column-width property counts as auto, so only an explicit fixed value makes this
    // true.
    return FIXED.equals(getProperty("column-width", "auto"));
  }

  @Override
  protected void initializeCustomFieldsAndValidate() {
    super.initializeCustomFieldsAndValidate();

    // An empty or blank style attribute selects the header-row default. A value that matches no
    // HeaderStyle value, such as style="top", reports MRK041 and falls back to HEADER_ROW.
    headerStyle = new NonNullNebulaLazy<>(() -> {
      String styleAttribute = this.getProperty("style");
      if (StringUtil.isEmptyOrSpaces(styleAttribute)) {
        return HEADER_STYLE_DEFAULT;
      }

      return Arrays.stream(HeaderStyle.values())
              .filter(style -> style.getValue().equals(styleAttribute))
              .findFirst()
              .orElseGet(() -> {
                addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK041, this, styleAttribute));
                return HEADER_STYLE_DEFAULT;
              });
    });

    borderStyle = new NonNullNebulaLazy<>(() -> TableKt.findBorderStyle(this));

    // Only the first row is checked: the table is wide when that row has at least two cells. An
    // empty table is never wide.
    isWide = new NonNullNebulaLazy<>(
            () -> !this.getRows().isEmpty() && this.getRows().get(0).getCells().size() > 1
    );

    sortSettings = new NonNullNebulaLazy<>(() -> {
      List<Td> allCells = this.getDescendantElementsByType(Td.class);
      // If no cell requests sorting, the table is unsorted and none of the checks below run.
      if (allCells.stream().allMatch(td -> SortType.NONE.equals(td.getSortType()))) {
        return Collections.emptyList();
      }

      // Sorting needs a plain grid, so any colspan or rowspan other than 1 reports MRK043 and
      // turns sorting off.
      if (allCells.stream().anyMatch(td -> td.getColspan() != 1 || td.getRowspan() != 1)) {
        this.addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK043, this));
        return Collections.emptyList();
      }

      List<Tr> rows = this.getRows();
      // Every row must have the same cell count, so that each comparator's column index exists in
      // every row. If 3-cell and 4-cell rows are mixed, distinct() yields 2 and MRK044 is
      // reported. A table with no rows also fails here, because the count is 0.
      if (rows.stream().map(Tr::getCells).map(List::size).distinct().count() != 1L) {
        this.addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK044, this));
        return Collections.emptyList();
      }

      List<TableSortSettings> result = new ArrayList<>();
      for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
        Tr tr = rows.get(rowIndex);
        List<Td> cells = tr.getCells();
        for (int cellIndex = 0; cellIndex < cells.size(); cellIndex++) {
          Td td = cells.get(cellIndex);
          SortType sortType = td.getSortType();
          if (sortType != SortType.NONE) {

            // Sort markers belong in the first row. A marker in a later row is reported under
            // MRK045, but its column is still added.
            if (rowIndex != 0) {
              this.addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK045, td));
            }

            result.add(new TableSortSettings(cellIndex, sortType));
          }
        }
      }

      // Ordering by column index makes the leftmost sorted column the primary sort key.
      result.sort(Comparator.comparingInt(TableSortSettings::getColumnIndex));

      return Collections.unmodifiableList(result);
    });

    comparator = new NullableNebulaLazy<>(() -> {
      List<TableSortSettings> sortSettings = this.getSortSettings();
      if (sortSettings.isEmpty()) {
        return null;
      }

      // Comparators are chained from left to right. With column 0 ascending and column 2
      // descending, rows are compared by column 0 text first, and only ties are broken by column 2
      // in reverse.
      return sortSettings.stream()
              .map(TableSortSettings::getComparator)
              .reduce(Comparator::thenComparing)
              .orElse(null);
    });

    rowsAsIs = new NonNullNebulaLazy<>(this::getRows);
    contentRowsAsIs = new NonNullNebulaLazy<>(() -> {
      List<Tr> rows = this.getRows();
      // When the style highlights a header row (HEADER_ROW or BOTH), the first row is left out.
      // The result is then a subList view of the rows list.
      if (this.getHeaderStyle().isHighlightRow() && !rows.isEmpty()) {
        return rows.subList(1, rows.size());
      }
      return rows;
    });

    contentRowsSorted = new NonNullNebulaLazy<>(() -> {
      if (this.getSortSettings().isEmpty()) {
        return this.getContentRowsAsIs();
      }

      // The sort runs on a copy, so the child order and the as-is list are left unchanged.
      List<Tr> result = new ArrayList<>(this.getContentRowsAsIs());
      result.sort(this.getElementComparator());
      return Collections.unmodifiableList(result);
    });

    allRowsSorted = new NonNullNebulaLazy<>(() -> {
      // Without sorting, every row is returned in document order, header included.
      if (this.getSortSettings().isEmpty()) {
        return this.getContentElementsAsIs();
      }

      List<Tr> result = new ArrayList<>(this.getContentRows());
      // The header row is put back at index 0, so it stays above the sorted content rows.
      Optional.ofNullable(this.getHeaderRow()).ifPresent(r -> result.add(0, r));
      return Collections.unmodifiableList(result);
    });
  }

  public @NotNull List<Tr> getRows() {
    return this.getChildren(Tr.class);
  }

  public @Nullable Tr getHeaderRow() {
    // Returns the first row only when the header style highlights a row. It is null for an empty
    // table or for the HEADER_COLUMN and NONE styles.
    List<Tr> rows = this.getRows();
    return this.getHeaderStyle().isHighlightRow() && !rows.isEmpty()
            ? rows.get(0) : null;
  }

  public @NotNull BorderStyle getBorderStyle() {
    return borderStyle.getValue();
  }

  /**
   * Gives the display order: the header row first, then the content rows, sorted when sort
   * settings exist.
   */
  @Override
  public @NotNull List<Tr> getContentElements() {
    return allRowsSorted.getValue();
  }

  /**
   * @return all content rows, no sorting is applied, no header row (if any) is included
   */
  public @NotNull List<Tr> getContentRowsAsIs() {
    return contentRowsAsIs.getValue();
  }

  /**
   * @return all content rows, sorting is applied if specified, no header row (if any) is included
   */
  public @NotNull List<Tr> getContentRows() {
    return contentRowsSorted.getValue();
  }

  public boolean isWide() {
    return isWide.getValue();
  }

  public @NotNull HeaderStyle getHeaderStyle() {
    return headerStyle.getValue();
  }

  @Override
  protected @Nullable TagValidator<Table> getValidator() {
    return TABLE_TAG_VALIDATOR;
  }

  @Override
  public @NotNull Comparator<Tr> getElementComparator() {
    // With no sort settings the lazy comparator is null, and the default from Sortable is used
    // instead.
    return Optional.ofNullable(comparator.getValue()).orElse(Sortable.super.getElementComparator());
  }

  @Override
  public boolean hasSortTypeSpecified() {
    return Sortable.super.hasSortTypeSpecified();
  }

  public @NotNull List<TableSortSettings> getSortSettings() {
    return sortSettings.getValue();
  }

  @Override
  public @NotNull List<Tr> getContentElementsAsIs() {
    return rowsAsIs.getValue();
  }

  @Override
  public @NotNull SortType getSortType() {
    return Sortable.super.getSortType();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitTable(this);
  }

  public @Nullable String getWidth() {
    return getProperty(WIDTH);
  }

  @NonNls
  public static final String FIXED = "fixed";

  @NonNls
  public enum HeaderStyle {
    /**
     * The string is matched against the style attribute, and the two flags tell whether a header
     * row and a header column are highlighted.
     */
    HEADER_ROW("header-row", true, false),
    HEADER_COLUMN("header-column", false, true),
    BOTH("both", true, true),
    NONE("none", false, false);

    private final String value;
    private final boolean highlightRow;
    private final boolean highlightColumn;

    HeaderStyle(String value, boolean highlightRow, boolean highlightColumn) {
      this.value = value;
      this.highlightRow = highlightRow;
      this.highlightColumn = highlightColumn;
    }


    public @NotNull String getValue() {
      return this.value;
    }

    public boolean isHighlightRow() {
      return this.highlightRow;
    }

    public boolean isHighlightColumn() {
      return this.highlightColumn;
    }

    /**
     * True only for NONE, the one constant with both flags false.
     */
    public boolean isNoHighlight() {
      return !this.highlightRow && !this.highlightColumn;
    }
  }

  /**
   * Describes one sorted column: its cell index and its direction, plus a comparator built once in
   * the constructor.
   */
  public static class TableSortSettings {
    private final int columnIndex;
    private final SortType sortType;
    private final Comparator<Tr> comparator;

    public TableSortSettings(int columnIndex, SortType sortType) {
      this.columnIndex = columnIndex;
      this.sortType = sortType;

      // Compares the recursively extracted text of the cell at columnIndex in each row, ignoring
      // case. Each row needs at least columnIndex + 1 cells, which the equal-length check in
      // sortSettings ensures.
      Comparator<Tr> comparatorToBe = (Tr r1, Tr r2) -> {
        String text1 = ModelTextContentKt.extractTextContentRecursively(r1.getCells().get(columnIndex));
        String text2 = ModelTextContentKt.extractTextContentRecursively(r2.getCells().get(columnIndex));
        return StringUtil.compare(text1, text2, true);
      };

      // DESCENDING reverses the order; any other sort type keeps the ascending comparison.
      this.comparator = sortType == SortType.DESCENDING ? comparatorToBe.reversed() : comparatorToBe;
    }

    public int getColumnIndex() {
      return this.columnIndex;
    }

    public @NotNull SortType getSortType() {
      return this.sortType;
    }

    public @NotNull Comparator<Tr> getComparator() {
      return this.comparator;
    }
  }
}
