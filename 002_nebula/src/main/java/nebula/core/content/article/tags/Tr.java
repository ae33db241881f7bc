/*
 * Models a table row. Validation reports MRK009 for non-Td elements and for rows placed outside a
 * Table, and two lazy values set up in initializeCustomFieldsAndValidate give the owning table and
 * whether this row is the highlighted header row.
 */
package nebula.core.content.article.tags;

import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.util.List;
import java.util.Optional;

import nebula.core.compiler.ProblemId;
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

public class Tr extends ModelTagElement {
    @NonNls
    public static final String TR = "tr";
    /**
     * Both rulesets report MRK009: the individual rule passes only Td instances, and the context
     * rule passes only when the row's content parent is a Table.
     */
    public static final TagValidator<Tr> TR_TAG_VALIDATOR = new TagValidator<>(
        IndividualRuleset.create(
            ProblemId.Markup.MRK009,
            new IndividualRule(
                NebulaBundle.messagePointer("tags.tr.validation.element.is.td"),
                it -> it instanceof Td
            )
        ),
        null,
        ContextRuleset.create(
            ProblemId.Markup.MRK009,
            new ContextRule<>(
                NebulaBundle.messagePointer("tags.tr.validation.table.row.is.used.inside.a.table"),
                tr -> tr.getContentParent() instanceof Table
            )
        )
    );

    private NullableNebulaLazy<@Nullable Table> table;
    private NonNullNebulaLazy<@NotNull Boolean> isHeaderRow;

    public Tr(
            @NotNull ModelRootOwner owner,
            @Nullable ModelTagElement parent,
            @Nullable String productKey,
            @NotNull XmlTag baseElement
    ) {
        super(owner, parent, productKey, baseElement);
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();

        // The content parent becomes the table only if it is a Table; anything else, or no parent,
        // gives null.
        this.table = new NullableNebulaLazy<>(
                () -> (Table) Optional.ofNullable(getContentParent()).filter(e -> e instanceof Table).orElse(null)
        );
        // A row is the header row only when it has a table, the table's header style highlights a
        // row, and this row is first in getRows; e.g. the second row of a highlighted table gives
        // false.
        this.isHeaderRow = new NonNullNebulaLazy<>(
                () -> {
                    var table = getTable();

                    if (table == null) {
                        return false;
                    }

                    return table.getHeaderStyle().isHighlightRow()
                            && table.getRows().indexOf(this) == 0;
                }
        );
    }

    public boolean isHeaderRow() {
        return this.isHeaderRow.getValue();
    }

    public @Nullable Table getTable() {
        return table.getValue();
    }

    @Override
    protected @Nullable TagValidator<Tr> getValidator() {
        return TR_TAG_VALIDATOR;
    }

    /**
     * Cells are the children of type Td; children of other types are not included.
     */
    public @NotNull List<@NotNull Td> getCells() {
        return getChildren(Td.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.visitTr(this);
    }
}
