/*
 * Models a definition-list tag whose children must all be Def elements, and works out its display
 * style, title position and child order. initializeCustomFieldsAndValidate wraps each derived
 * value in a NonNullNebulaLazy supplier, and the getters read those wrappers, so it must run
 * before any getter. The style comes from the "type" or "style" attribute and in turn decides the
 * title position. The sorted child list is built from the as-is list, the sort type and the
 * comparator.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.model.validator.IndividualRule;
import nebula.core.model.validator.IndividualRuleset;
import nebula.core.model.validator.TagValidator;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition list. May contain only {@link Def} elements, which can be sorted by their titles.
 */
@SuppressWarnings("JavadocBlankLines")
public class Deflist extends ModelTagElement implements Collapsible, Sortable<Def> {

    @NonNls
    public static final String DEFLIST = "deflist";

    /**
     * Any child that is not a Def fails this rule and is reported under MRK009; the two later
     * slots are left null.
     */
    public static final TagValidator<Deflist> DEFLIST_TAG_VALIDATOR = new TagValidator<>(
            IndividualRuleset.create(ProblemId.Markup.MRK009,
                    new IndividualRule(NebulaBundle.messagePointer("tags.deflist.validation.element.is.def"),
                            element -> element instanceof Def)),
            null,
            null
    );

    public Deflist(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
        super(owner, parent, product, baseElement);
    }

    @Override
    protected void initializeCustomFieldsAndValidate() {
        super.initializeCustomFieldsAndValidate();
        // FULL style puts titles on top, and every other style puts them at the side, so
        // type="wide" gives SIDE.
        this.titlePosition = new NonNullNebulaLazy<>(() -> getStyle().equals(Style.FULL) ? TitlePosition.TOP : TitlePosition.SIDE);
        this.style = new NonNullNebulaLazy<>(() -> {
            // "type" is read first and "style" only when "type" is absent, so when both are set
            // "type" wins.
            String typeAttribute = getProperty("type");
            if (typeAttribute == null) {
                typeAttribute = getProperty("style");
            }
            String finalType = typeAttribute;
            if (finalType == null) {
                return Style.FULL;
            }
            // The match uses getValue, not getOutputValue, and is case-sensitive: "compact" maps
            // to COMPRESSED, but "compressed" or "Wide" do not match any value. They record MRK028
            // with the raw text and fall back to FULL.
            return Arrays.stream(Style.values())
                    .filter(width -> width.getValue().equals(finalType))
                    .findFirst()
                    .orElseGet(() -> {
                        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK028, this, finalType));
                        return Style.FULL;
                    });
        });
        this.contentElementsAsIs = new NonNullNebulaLazy<>(() -> getChildren(Def.class));
        this.contentElementsSorted = new NonNullNebulaLazy<>(() -> {
            SortType sortType = getSortType();
            // With no sorting, the as-is list is returned directly and no copy is made.
            if (SortType.NONE.equals(sortType)) {
                return getContentElementsAsIs();
            }
            // The children are copied before sorting so that the as-is list keeps document order;
            // the sorted copy is then made read-only.
            List<Def> defs = new ArrayList<>(getContentElementsAsIs());
            defs.sort(getElementComparator());
            return Collections.unmodifiableList(defs);
        });
        //pre-compute comparator object, don't create it for each comparison operation
        this.comparator = new NonNullNebulaLazy<>(() -> {
            Comparator<Def> result = (d1, d2) -> {
                String t1 = d1.getTitle();
                String t2 = d2.getTitle();
                // Titles are compared ignoring case, so "beta" and "Alpha" sort as Alpha, beta.
                return StringUtil.compare(t1, t2, true);
            };
            // Only DESCENDING reverses the order; any other sort type leaves it ascending.
            if (SortType.DESCENDING.equals(getSortType())) {
                result = result.reversed();
            }
            return result;
        });
    }

    @Override
    protected @Nullable TagValidator<Deflist> getValidator() {
        return DEFLIST_TAG_VALIDATOR;
    }

    @Override
    public @NotNull List<Def> getContentElementsAsIs() {
        //noinspection ConstantConditions
        return contentElementsAsIs.getValue();
    }

    @Override
    public @NotNull List<Def> getContentElements() {
        //noinspection ConstantConditions
        return contentElementsSorted.getValue();
    }

    @Override
    public @NotNull Comparator<Def> getElementComparator() {
        //noinspection ConstantConditions
        return comparator.getValue();
    }

    public @NotNull TitlePosition getTitlePosition() {
        //noinspection ConstantConditions
        return titlePosition.getValue();
    }

    public @NotNull Style getStyle() {
        //noinspection ConstantConditions
        return style.getValue();
    }

    //<editor-fold desc="Stable Fields">
    private NonNullNebulaLazy<@NotNull TitlePosition> titlePosition;
    private NonNullNebulaLazy<@NotNull Style> style;
    private NonNullNebulaLazy<@NotNull List<Def>> contentElementsAsIs;
    private NonNullNebulaLazy<@NotNull List<Def>> contentElementsSorted;
    private NonNullNebulaLazy<@NotNull Comparator<Def>> comparator;
    //</editor-fold>

    @Override
    public boolean isTextContainer() {
        // The list holds only Def children and no text of its own.
        return false;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Double dispatch: the visitor receives this element through its deflist-specific method.
        visitor.visitDeflist(this);
    }

    @NonNls
    public enum TitlePosition {
        /**
         * Each constant carries the string used for its title layout.
         */
        TOP("title-top"), SIDE("title-left");

        private final String value;

        TitlePosition(@NotNull String value) {this.value = value;}

        public @NotNull String getValue() {return value;}
    }

    @NonNls
    public enum Style {

        //@formatter:off
        COMPRESSED("compact","compressed"),
        NARROW("narrow"),
        MEDIUM("medium"),
        WIDE("wide"),
        FULL("full")
        //@formatter:on
        ;


        private final String value;
        private final String outputValue;

        /**
         * With one argument, the same string is used both to match the attribute and for output.
         */
        Style(@NotNull String value) {this.value = value; this.outputValue = value;}
        /**
         * The two-argument form lets the accepted attribute value differ from the emitted value,
         * as with COMPRESSED.
         */
        Style(String value, String outputValue) {this.value = value; this.outputValue = outputValue;}

        public @NotNull String getValue() {return value; }
        public @NotNull String getOutputValue() {return outputValue; }
    }

}
