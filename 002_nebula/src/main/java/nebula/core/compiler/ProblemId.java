/*
 * Defines the catalogue of compiler problem kinds. An interface declares getters for a
 * description, a message template, a default severity, a category name, a local flag and a unique
 * name, and one nested enum per category supplies those values through its constants. Each enum
 * stores the description and template as suppliers and calls them on every getter call. The
 * category name is fetched by one fixed bundle key per enum. Constants are built through
 * overloaded constructors that all chain into a single four-argument constructor, which fills
 * anything left out with DEFAULT_SEVERITY, DEFAULT_IS_LOCAL and EMPTY_STRING.
 */
package nebula.core.compiler;

import java.util.function.Supplier;

import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Identifies a kind of problem reported by the compiler, with its description, message template,
 * default severity and category. Each value is identified by {@link #uniqueName()}.
 */
public interface ProblemId {
  /**
   * Flag value given by every shorter constructor that takes no isLocal argument, so a constant
   * becomes local only when its own declaration passes true, as CDE001 does.
   */
  boolean DEFAULT_IS_LOCAL = false;
  /**
   * Severity filled in by constructors that take no severity. A constant such as CDE018, built
   * from its description alone, therefore reports ERROR, and any constant meant to be INFORMATION
   * must pass that value explicitly.
   */
  @NotNull SeverityLevel DEFAULT_SEVERITY = SeverityLevel.ERROR;
  /**
   * Template whose text comes from the bundle entry problem.id.expected.0, with the literal {0}
   * passed as its argument rather than a real value; MRK001 and MRK009 use it.
   */
  Supplier<@Nls String> EXPECTED = NebulaBundle.messagePointer("problem.id.expected.0", "{0}");
  /**
   * Template that wraps its single placeholder in double quotes, giving "{0}"; it is the most
   * common template for problems that report one offending value, such as CDE004 or REF001.
   */
  Supplier<@Nls String> QUOTED_SINGLE_VALUE = () -> "\"{0}\"";
  /**
   * Same single placeholder without quotes; the ApiDocError constants and CNF019 use it.
   */
  Supplier<@Nls String> SINGLE_VALUE = () -> "{0}";
  /**
   * Empty text stored as the template by every constructor overload that takes no template, and as
   * the description by ApiDocError's two-argument constructor.
   */
  Supplier<@Nls String> EMPTY_STRING = () -> "";

  /**
   * Human-readable explanation of the problem kind; every nested enum here resolves it from the
   * stored supplier on each call instead of keeping the text in a field.
   */
  @NotNull @Nls String getDescription();

  /**
   * Template for a concrete report. It can be empty (""), but never null, because a missing
   * template is replaced by EMPTY_STRING; otherwise it holds placeholders such as {0} and {1}, as
   * in CTT005's "{0} -> {1}".
   */
  @NotNull String getMessageTemplate();

  /**
   * One of the two SeverityLevel values; each enum takes it from the constant's constructor
   * arguments or, when none is given, from DEFAULT_SEVERITY.
   */
  @NotNull SeverityLevel getDefaultSeverity();

  /**
   * Name of the group the problem belongs to; each enum answers with one bundle message that all
   * of its constants share.
   */
  @NotNull String getCategoryName();

  /**
   * Per-constant flag that is false unless the constant's declaration passes true.
   */
  boolean isLocal();

  /**
   * Key that identifies a kind across all enums. Each implementation here returns the constant
   * name, and the prefixes API, CDE, CNF, CTT, INT, MRK, PTY, REF, SCT, TOC and VIS differ between
   * the enums, so no two constants share a key.
   */
  @NotNull
  String uniqueName();

  /**
   * Problems from API documentation processing, reported under the category key problem.id.api.
   * Unlike the other enums, its three-argument constructor takes the template first and the
   * description second, so API001 to API004 all get the template SINGLE_VALUE and a bundle
   * description, with isLocal false.
   */
  enum ApiDocError implements ProblemId {

    /**
     * Each constant matches the (messageTemplate, description, severity) constructor. For API003
     * that yields the template "{0}", a description from
     * problem.id.api003.specification.content.warning and severity INFORMATION; the other three
     * are ERROR.
     */
    API001(SINGLE_VALUE, NebulaBundle.messagePointer("problem.id.api001.markup.error"), SeverityLevel.ERROR), API002(SINGLE_VALUE, NebulaBundle.messagePointer("problem.id.api002.specification.file.error"), SeverityLevel.ERROR), API003(SINGLE_VALUE, NebulaBundle.messagePointer("problem.id.api003.specification.content.warning"), SeverityLevel.INFORMATION), API004(SINGLE_VALUE, NebulaBundle.messagePointer("problem.id.api004.model.error"), SeverityLevel.ERROR);

    /**
     * Kept as a supplier so that getDescription calls get() on each request instead of storing the
     * text when the enum is initialized.
     */
    @NotNull
    private final Supplier<@Nls String> description;
    /**
     * Holds SINGLE_VALUE for every constant in this enum, because each of them passes it as the
     * first constructor argument.
     */
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * False for each of the four constants, since both shorter constructors pass DEFAULT_IS_LOCAL
     * and no constant calls the four-argument form.
     */
    private final boolean isLocal;

    /**
     * The only place where the fields are assigned. Both other constructors delegate here, so a
     * new field has to be added here and to the two this(...) calls.
     */
    ApiDocError(@NotNull Supplier<@Nls String> description,
        @NotNull Supplier<@Nls String> messageTemplate,
        @NotNull SeverityLevel defaultSeverity,
        boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Builds a constant with an empty description: EMPTY_STRING goes into the description slot and
     * the given supplier becomes the template.
     */
    ApiDocError(@NotNull Supplier<@Nls String> messageTemplate,
        @NotNull SeverityLevel defaultSeverity) {
      this(EMPTY_STRING, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * The parameter order is template, then description, which is the reverse of the four-argument
     * form. The call swaps them back, so API001(SINGLE_VALUE, pointer, ERROR) stores SINGLE_VALUE
     * as the template and the pointer as the description.
     */
    ApiDocError(@NotNull Supplier<@Nls String> messageTemplate,
        @NotNull Supplier<@Nls String> description,
        @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull @Nls String getDescription() {
      // Resolves the bundle message that each ApiDocError constant passes as its second
      // constructor argument.
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // For every ApiDocError constant this resolves SINGLE_VALUE, the bare "{0}".
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Looked up again on each call with the fixed key problem.id.api, which is the same for all
      // four constants.
      return NebulaBundle.message("problem.id.api");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      // Returns the constant name, for example "API002", which is also the string that valueOf
      // accepts to get the constant back.
      return name();
    }
  }

  /**
   * Problems found in code samples and code blocks, under the category key problem.id.cde. Twelve
   * of the eighteen constants are local, and only CDE004 and CDE016 drop to INFORMATION severity.
   */
  enum CodeBlock implements ProblemId {
    /**
     * Overloads are picked by argument types. CDE001(pointer, true) uses (description, isLocal)
     * and gets an empty template with ERROR. CDE003 and CDE011 pass a second bundle pointer built
     * with the literals {0} and {1}, and with true they select (description, messageTemplate,
     * isLocal). CDE018 takes every default.
     */
    CDE001(NebulaBundle.messagePointer("problem.id.cde001.the.compare.element.must.contain.exactly.two.code.blocks"), true), CDE002(NebulaBundle.messagePointer("problem.id.cde002.not.a.valid.line.number"), true), CDE003(NebulaBundle.messagePointer("problem.id.cde003.no.such.line"), NebulaBundle.messagePointer("problem.id.cde003.description.not.in.range", "{0}", "{1}"), true), CDE004(NebulaBundle.messagePointer("problem.id.cde004.cannot.read.the.source"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION), CDE005(NebulaBundle.messagePointer("problem.id.cde005.cannot.read.no.fallback"), QUOTED_SINGLE_VALUE), CDE006(NebulaBundle.messagePointer("problem.id.cde006.code.element.cannot.be.empty"), true), CDE007(NebulaBundle.messagePointer("problem.id.cde007.invalid.range.specification"), true), CDE008(NebulaBundle.messagePointer("problem.id.cde008.no.such.symbol"), true), CDE009(NebulaBundle.messagePointer("problem.id.cde009.symbol.and.range.cannot.coexist"), true), CDE010(NebulaBundle.messagePointer("problem.id.cde010.symbol.not.found"), true), CDE011(NebulaBundle.messagePointer("problem.id.cde011.code.sample.contains.errors"), NebulaBundle.messagePointer("problem.id.cde011.description.specified.language.0.errors.1", "{0}", "{1}"), true), CDE012(NebulaBundle.messagePointer("problem.id.cde012.lang.not.supported"), QUOTED_SINGLE_VALUE, true), CDE013(NebulaBundle.messagePointer("problem.id.cde013.lang.not.specified"), true), CDE014(NebulaBundle.messagePointer("problem.id.cde014.invalid.code.block.content"), true), CDE015(NebulaBundle.messagePointer("problem.id.cde015.unsupported.style.value.on.the.compare.element"), QUOTED_SINGLE_VALUE), CDE016(NebulaBundle.messagePointer("problem.id.cde016.unknown.language.is.specified.for.a.code.block"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION), CDE017(NebulaBundle.messagePointer("problem.id.cde017.syntax"), QUOTED_SINGLE_VALUE), CDE018(NebulaBundle.messagePointer("problem.id.cde018.uml.block.expected"));

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * True for the twelve constants whose declaration ends in true.
     */
    private final boolean isLocal;

    /**
     * Canonical constructor; each of the seven shorter overloads fills in its missing parts and
     * calls this one.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              @NotNull SeverityLevel defaultSeverity,
              boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Explicit template and flag with the default severity ERROR; CDE012 uses it to get a quoted
     * "{0}" template together with isLocal true.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Template plus severity, with the flag left false; CDE004 and CDE016 come through here with
     * QUOTED_SINGLE_VALUE and INFORMATION.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Severity and flag without a template, so the template becomes EMPTY_STRING.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              @NotNull SeverityLevel defaultSeverity,
              boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * Description and template only, giving ERROR and not local; CDE005, CDE015 and CDE017 are
     * built this way.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    /**
     * Description and severity only, leaving the template empty and the flag false.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * The most common path in this enum: CDE001, CDE002, CDE006 to CDE010, CDE013 and CDE014 pass
     * true here and get an empty template and ERROR.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description,
              boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Every default applies (empty template, ERROR, not local), as for CDE018.
     */
    CodeBlock(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // Returns "" rather than null for CDE001 and the other constants declared without a
      // template, because EMPTY_STRING stands in for a missing one.
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.cde, resolved on each call.
      return NebulaBundle.message("problem.id.cde");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Configuration problems under the category key problem.id.cnf. Some descriptions carry their
   * own placeholder arguments: CNF019, CNF026 and CNF027 pass the literal {0} to the bundle for
   * the description itself, and CNF011's template passes {1} and then {0}.
   */
  enum Config implements ProblemId {
    /**
     * CNF002 reaches the (description, severity, isLocal) overload and is the only constant here
     * that combines an empty template, INFORMATION and local. CNF005 and CNF006 give all four
     * values, CNF024 pairs a second pointer with INFORMATION, and constants such as CNF012 take
     * every default.
     */
    CNF001(NebulaBundle.messagePointer("problem.id.cnf001.category.specified.in.seealso.is.not.declared.in.c.list"), QUOTED_SINGLE_VALUE), CNF002(NebulaBundle.messagePointer("problem.id.cnf002.topic.title.cannot.be.empty"), SeverityLevel.INFORMATION, true), CNF003(NebulaBundle.messagePointer("problem.id.cnf003.invalid.buildprofiles.xml.property.value"), QUOTED_SINGLE_VALUE), CNF005(NebulaBundle.messagePointer("problem.id.cnf005.invalid.file.name.chars"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION, true), CNF006(NebulaBundle.messagePointer("problem.id.cnf006.specified.rule.not.found"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION, true), CNF008(NebulaBundle.messagePointer("problem.id.cnf008.the.start.page.attribute.on.product.profile.cannot.be.empty"), NebulaBundle.messagePointer("problem.id.cnf008.description.no.default.start.page")), CNF009(NebulaBundle.messagePointer("problem.id.cnf009.global.variable.name.in.v.list.is.duplicated"), QUOTED_SINGLE_VALUE), CNF010(NebulaBundle.messagePointer("problem.id.cnf010.cannot.find.specified.resource.in.the.resources.folder"), QUOTED_SINGLE_VALUE), CNF011(NebulaBundle.messagePointer("problem.id.cnf011.category.sort.order.is.not.a.valid.number"), NebulaBundle.messagePointer("problem.id.cnf011.description.cat.order.on.name", "{1}", "{0}")), CNF012(NebulaBundle.messagePointer("problem.id.cnf012.tooltip.not.found")), CNF013(NebulaBundle.messagePointer("problem.id.cnf013.cannot.reference.a.resource.as.the.r.list.file.is.missing")), CNF014(NebulaBundle.messagePointer("problem.id.cnf014.the.product.version.links.require.web.path.in.product.declaration")), CNF015(NebulaBundle.messagePointer("problem.id.cnf015.cannot.write.the.result.to.the.specified.output.directory"), QUOTED_SINGLE_VALUE, true), CNF016(NebulaBundle.messagePointer("problem.id.cnf016.redirect.map.id.is.not.unique"), QUOTED_SINGLE_VALUE), CNF017(NebulaBundle.messagePointer("problem.id.cnf017.cannot.read.analytics.setup"), QUOTED_SINGLE_VALUE), CNF018(NebulaBundle.messagePointer("problem.id.cnf018.footer.link.without.href")), CNF019(NebulaBundle.messagePointer("problem.id.cnf019.unknown.social.type", "{0}"), SINGLE_VALUE), CNF020(NebulaBundle.messagePointer("problem.id.cnf020.absolute.webpath"), QUOTED_SINGLE_VALUE), CNF021(NebulaBundle.messagePointer("problem.id.cnf021.reserved.webname"), QUOTED_SINGLE_VALUE), CNF022(NebulaBundle.messagePointer("problem.id.cnf022.duplicated.webname"), QUOTED_SINGLE_VALUE), CNF023(NebulaBundle.messagePointer("problem.id.cnf023.duplicated.filename"), QUOTED_SINGLE_VALUE), CNF024(NebulaBundle.messagePointer("problem.id.cnf024.the.start.page.attribute.on.product.profile.cannot.be.empty"), NebulaBundle.messagePointer("problem.id.cnf024.description.use.default.start.page", "{0}"), SeverityLevel.INFORMATION), CNF025(NebulaBundle.messagePointer("problem.id.cnf025.blanc.webname"), QUOTED_SINGLE_VALUE), CNF026(NebulaBundle.messagePointer("problem.id.cnf026.file.not.readable", "{0}")), CNF027(NebulaBundle.messagePointer("problem.id.cnf027.multiple.values", "{0}"), QUOTED_SINGLE_VALUE), CNF028(NebulaBundle.messagePointer("problem.id.cnf028.boolean.format"));

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * True only for CNF002, CNF005, CNF006 and CNF015.
     */
    private final boolean isLocal;

    /**
     * Assigns all four fields; CNF005 and CNF006 call it directly with a quoted template,
     * INFORMATION and true.
     */
    Config(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate,
           @NotNull SeverityLevel defaultSeverity,
           boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Used by CNF015, which gets a quoted template, ERROR and local.
     */
    Config(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate,
           boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by CNF024, whose template is a second bundle pointer given {0}, at INFORMATION.
     */
    Config(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate,
           @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by CNF002, which gets an empty template, INFORMATION and local.
     */
    Config(@NotNull Supplier<@Nls String> description,
           @NotNull SeverityLevel defaultSeverity,
           boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * The most frequent overload here. Examples are CNF001 and CNF020 with QUOTED_SINGLE_VALUE, or
     * CNF008 with a template taken from the bundle; severity is ERROR and the flag is false.
     */
    Config(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    /**
     * Description and severity only, leaving the template empty and the flag false.
     */
    Config(@NotNull Supplier<@Nls String> description,
           @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Description and flag only, giving an empty template at ERROR.
     */
    Config(@NotNull Supplier<@Nls String> description,
           boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Description only, as for CNF012, CNF013, CNF014, CNF018, CNF026 and CNF028.
     */
    Config(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      // CNF019, CNF026 and CNF027 build their descriptions with {0} as the bundle argument, so
      // this text, and not only the template, can hold a placeholder.
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // For CNF011 the template is the problem.id.cnf011.description.cat.order.on.name entry given
      // the arguments {1} and {0} in that order, so the bundle's first argument slot receives {1}.
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.cnf, shared by all constants of this enum.
      return NebulaBundle.message("problem.id.cnf");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Content problems under the category key problem.id.ctt. It has four constants, none of them
   * local, and only CTT002 uses INFORMATION.
   */
  enum Content implements ProblemId {
    CTT001(NebulaBundle.messagePointer("problem.id.ctt001.inappropriate.language.detected"), QUOTED_SINGLE_VALUE),
    /**
     * Takes the (description, severity) overload, which gives an empty template and INFORMATION.
     */
    CTT002(NebulaBundle.messagePointer("problem.id.ctt002.generated.html.file.exceeds.1mb"), SeverityLevel.INFORMATION),
    /**
     * ERROR is passed explicitly even though it equals DEFAULT_SEVERITY. This selects the
     * (description, messageTemplate, severity) overload instead of the two-argument one, with the
     * same result as CTT001.
     */
    CTT004(NebulaBundle.messagePointer("problem.id.ctt004.cannot.resolve.a.variable"), QUOTED_SINGLE_VALUE, SeverityLevel.ERROR),
    /**
     * The template is an inline lambda rather than a bundle pointer, so "{0} -> {1}" does not
     * change with the locale. A lambda fits only a Supplier parameter, so the (description,
     * messageTemplate) overload is chosen.
     */
    CTT005(NebulaBundle.messagePointer("problem.id.ctt005.variable.depends.on.itself"), () -> "{0} -> {1}");

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * False for all four constants, since none of them passes a flag.
     */
    private final boolean isLocal;

    /**
     * Canonical constructor that every shorter overload in this enum chains into.
     */
    Content(@NotNull Supplier<@Nls String> description,
            @NotNull Supplier<@Nls String> messageTemplate,
            @NotNull SeverityLevel defaultSeverity,
            boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    Content(@NotNull Supplier<@Nls String> description,
            @NotNull Supplier<@Nls String> messageTemplate,
            boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    Content(@NotNull Supplier<@Nls String> description,
            @NotNull Supplier<@Nls String> messageTemplate,
            @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    Content(@NotNull Supplier<@Nls String> description,
            @NotNull SeverityLevel defaultSeverity,
            boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * Reached by CTT001 and CTT005, giving severity ERROR and flag false.
     */
    Content(@NotNull Supplier<@Nls String> description,
            @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    Content(@NotNull Supplier<@Nls String> description,
            @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    Content(@NotNull Supplier<@Nls String> description,
            boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    Content(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // Returns the fixed "{0} -> {1}" for CTT005 and "" for CTT002.
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.ctt, resolved on each call.
      return NebulaBundle.message("problem.id.ctt");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Internal failures under the category key problem.id.int. INT004, INT008, INT009 and INT010 are
   * local, INT002 is INFORMATION, and the rest are ERROR.
   */
  enum Internal implements ProblemId {

    /**
     * INT001's template comes from a bundle entry given {0}, with ERROR passed explicitly. INT002
     * pairs a quoted template with INFORMATION, and INT007 takes every default.
     */
    INT001(NebulaBundle.messagePointer("problem.id.int001.error.description.template.is.not.found"), NebulaBundle.messagePointer("problem.id.int001.description.0.does.not.exist", "{0}"), SeverityLevel.ERROR), INT002(NebulaBundle.messagePointer("problem.id.int002.map.id.is.not.unique"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION), INT004(NebulaBundle.messagePointer("problem.id.int004.unexpected.article.rendering.error"), true), INT007(NebulaBundle.messagePointer("problem.id.int007.xml.serialization.error")), INT008(NebulaBundle.messagePointer("problem.id.int008.unexpected.html.rendering.error.cannot.produce.a.pdf"), true), INT009(NebulaBundle.messagePointer("problem.id.int009.mermaid.error"), QUOTED_SINGLE_VALUE, true), INT010(NebulaBundle.messagePointer("problem.id.int010.plantuml.error"), QUOTED_SINGLE_VALUE, true);

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * True for INT004, INT008, INT009 and INT010.
     */
    private final boolean isLocal;

    /**
     * Canonical constructor; the seven shorter forms below fill in defaults and delegate here.
     */
    Internal(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate,
             @NotNull SeverityLevel defaultSeverity,
             boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Used by INT009 and INT010, which get a quoted template, ERROR and local.
     */
    Internal(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate,
             boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by INT001 and INT002, which differ only in template and severity.
     */
    Internal(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate,
             @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    Internal(@NotNull Supplier<@Nls String> description,
             @NotNull SeverityLevel defaultSeverity,
             boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    Internal(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    Internal(@NotNull Supplier<@Nls String> description,
             @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by INT004 and INT008, which get an empty template, ERROR and local.
     */
    Internal(@NotNull Supplier<@Nls String> description,
             boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by INT007, which takes every default.
     */
    Internal(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.int.
      return NebulaBundle.message("problem.id.int");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Markup problems under the category key problem.id.mrk, the largest enum here. MRK001 and
   * MRK009 use the shared EXPECTED template, MRK012 uses a bundle template given {0} and {1}, and
   * MRK061 uses one given {0} at INFORMATION.
   */
  enum Markup implements ProblemId {
    /**
     * Overloads follow the argument shapes. MRK009 uses (pointer, EXPECTED, true); MRK002, MRK003
     * and MRK032 use (pointer, QUOTED_SINGLE_VALUE, true); MRK036, MRK045, MRK056 and MRK058 use
     * (pointer, INFORMATION); and the many local problems with an empty template, such as MRK004,
     * use (pointer, true).
     */
    MRK001(NebulaBundle.messagePointer("problem.id.mrk001.the.element.doesn.t.comply.with.validation.rules"), EXPECTED), MRK002(NebulaBundle.messagePointer("problem.id.mrk002.source.file.syntax.is.corrupted"), QUOTED_SINGLE_VALUE, true), MRK003(NebulaBundle.messagePointer("problem.id.mrk003.element.id.is.not.unique"), QUOTED_SINGLE_VALUE, true), MRK004(NebulaBundle.messagePointer("problem.id.mrk004.topic.id.doesn.t.match.the.containing.file.name"), true), MRK006(NebulaBundle.messagePointer("problem.id.mrk006.the.tooltip.attribute.is.missing.for.the.tooltip.element"), true), MRK007(NebulaBundle.messagePointer("problem.id.mrk007.the.resource.id.attribute.is.missing.for.the.res.element"), true), MRK008(NebulaBundle.messagePointer("problem.id.mrk008.the.ref.attribute.is.missing.for.the.category.element"), true), MRK009(NebulaBundle.messagePointer("problem.id.mrk009.element.is.not.allowed.in.the.current.context"), EXPECTED, true), MRK011(NebulaBundle.messagePointer("problem.id.mrk011.only.code.property.or.text.is.allowed.inside.an.a.element.to.define.link.text"), true), MRK012(NebulaBundle.messagePointer("problem.id.mrk012.element.is.unknown"), NebulaBundle.messagePointer("problem.id.mrk012.element.in.mode", "{0}", "{1}")), MRK013(NebulaBundle.messagePointer("problem.id.mrk013.starting.page.title.is.empty"), true), MRK014(NebulaBundle.messagePointer("problem.id.mrk014.section.starting.page.description.is.empty"), true), MRK015(NebulaBundle.messagePointer("problem.id.mrk015.section.starting.page.must.contain.exactly.two.links.under.the.tip.group.element"), true), MRK016(NebulaBundle.messagePointer("problem.id.mrk016.section.starting.page.link.description.is.empty"), true), MRK017(NebulaBundle.messagePointer("problem.id.mrk017.section.starting.page.group.title.is.empty"), true), MRK018(NebulaBundle.messagePointer("problem.id.mrk018.section.starting.page.group.is.empty"), true), MRK019(NebulaBundle.messagePointer("problem.id.mrk019.element.is.not.allowed.on.a.section.starting.page")), MRK020(NebulaBundle.messagePointer("problem.id.mrk020.javascript.expression.specified.in.the.use.when.attribute.failed.to.execute"), QUOTED_SINGLE_VALUE), MRK026(NebulaBundle.messagePointer("problem.id.mrk026.unknown.type.attribute.value"), QUOTED_SINGLE_VALUE), MRK027(NebulaBundle.messagePointer("problem.id.mrk027.the.source.file.for.the.include.is.corrupted")), MRK028(NebulaBundle.messagePointer("problem.id.mrk028.unknown.style.attribute.value.on.a.deflist.element"), QUOTED_SINGLE_VALUE), MRK032(NebulaBundle.messagePointer("problem.id.mrk032.element.id.contains.whitespace.characters"), QUOTED_SINGLE_VALUE, true), MRK033(NebulaBundle.messagePointer("problem.id.mrk033.unknown.style.attribute.value.on.a.list"), QUOTED_SINGLE_VALUE), MRK034(NebulaBundle.messagePointer("problem.id.mrk034.the.value.of.the.columns.attribute.on.a.list.must.be.a.number.between.1.and.5"), QUOTED_SINGLE_VALUE), MRK035(NebulaBundle.messagePointer("problem.id.mrk035.the.value.of.the.start.attribute.on.a.list.must.be.a.valid.number"), QUOTED_SINGLE_VALUE), MRK036(NebulaBundle.messagePointer("problem.id.mrk036.the.start.attribute.on.a.list.is.only.valid.for.alphabet.and.decimal.list.types"), SeverityLevel.INFORMATION), MRK037(NebulaBundle.messagePointer("problem.id.mrk037.unknown.sorted.attribute.value"), QUOTED_SINGLE_VALUE), MRK038(NebulaBundle.messagePointer("problem.id.mrk038.the.value.of.the.level.attribute.on.a.chapter.must.be.a.valid.number"), QUOTED_SINGLE_VALUE), MRK039(NebulaBundle.messagePointer("problem.id.mrk039.unknown.style.attribute.value.on.a.procedure"), QUOTED_SINGLE_VALUE), MRK040(NebulaBundle.messagePointer("problem.id.mrk040.tab.with.an.empty.title")), MRK041(NebulaBundle.messagePointer("problem.id.mrk041.unknown.style.attribute.value.on.a.table"), QUOTED_SINGLE_VALUE), MRK042(NebulaBundle.messagePointer("problem.id.mrk042.colspan.and.rowspan.must.be.valid.numbers")), MRK043(NebulaBundle.messagePointer("problem.id.mrk043.cannot.sort.table.with.colspan.or.rowspan")), MRK044(NebulaBundle.messagePointer("problem.id.mrk044.cannot.sort.table.with.rows.of.different.length")), MRK045(NebulaBundle.messagePointer("problem.id.mrk045.sorted.attribute.must.appear.on.the.first.row.cells"), SeverityLevel.INFORMATION), MRK046(NebulaBundle.messagePointer("problem.id.mrk046.element.rel.inaccessible"), QUOTED_SINGLE_VALUE), MRK047(NebulaBundle.messagePointer("problem.id.mrk047.summary.element.has.both.rel.attribute.and.text.specified")), MRK048(NebulaBundle.messagePointer("problem.id.mrk048.summary.element.does.not.provide.any.text")), MRK049(NebulaBundle.messagePointer("problem.id.mrk049.unknown.style.attribute.value.on.format"), QUOTED_SINGLE_VALUE), MRK050(NebulaBundle.messagePointer("problem.id.mrk050.unknown.color.attribute.value.on.format"), QUOTED_SINGLE_VALUE), MRK051(NebulaBundle.messagePointer("problem.id.mrk051.all.topic.tldrs.except.the.first.are.ignored")), MRK052(NebulaBundle.messagePointer("problem.id.mrk052.web.file.name.is.empty"), true), MRK053(NebulaBundle.messagePointer("problem.id.mrk053.element.no.title")), MRK054(NebulaBundle.messagePointer("problem.id.mrk054.collapsible.procedure.no.title")), MRK055(NebulaBundle.messagePointer("problem.id.mrk055.unknown.caps.attribute.value")), MRK056(NebulaBundle.messagePointer("problem.id.mrk056.title.can.not.contain.inline.formatting"), SeverityLevel.INFORMATION), MRK057(NebulaBundle.messagePointer("problem.id.mrk057.paragraph.can.only.contain.inline")), MRK058(NebulaBundle.messagePointer("problem.id.mrk058.paragraph.image.too.big"), SeverityLevel.INFORMATION), MRK059(NebulaBundle.messagePointer("problem.id.mrk059.paragraph.in.paragraph")), MRK060(NebulaBundle.messagePointer("problem.id.mrk060.all.chapter.tldrs.except.the.first.are.ignored"), true), MRK061(NebulaBundle.messagePointer("problem.id.mrk061.chapter.level.will.be.casted.to.6"), NebulaBundle.messagePointer("problem.id.mrk061.description.chapter.level.will.be.casted.to.6", "{0}"), SeverityLevel.INFORMATION), MRK062(NebulaBundle.messagePointer("problem.id.mrk062.depth.must.be.number"), true), MRK063(NebulaBundle.messagePointer("problem.id.mrk063.src.attribute.is.missing.for.the.resource.element"), true), MRK064(NebulaBundle.messagePointer("problem.id.mrk064.all.topic.primary.labels.except.the.first.are.ignored"), true), MRK065(NebulaBundle.messagePointer("problem.id.mrk065.all.chapter.primary.labels.except.the.first.are.ignored"), true), MRK066(NebulaBundle.messagePointer("problem.id.mrk066.unknown.border.attribute.value.on.a.table"), QUOTED_SINGLE_VALUE), MRK067(NebulaBundle.messagePointer("problem.id.mrk066.iframe.height.attribute.cannot.be.100.percent"), true), MRK068(NebulaBundle.messagePointer("problem.id.mrk068.card.should.have.one.media.type"), true);

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    private final boolean isLocal;

    Markup(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate,
           @NotNull SeverityLevel defaultSeverity,
           boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Used by MRK002, MRK003, MRK009 and MRK032, which are all local at ERROR.
     */
    Markup(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate,
           boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by MRK061, whose template comes from a second bundle entry given {0}.
     */
    Markup(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate,
           @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    Markup(@NotNull Supplier<@Nls String> description,
           @NotNull SeverityLevel defaultSeverity,
           boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * MRK001 comes through here with EXPECTED, as do MRK012 and the quoted-value problems such as
     * MRK020 and MRK066.
     */
    Markup(@NotNull Supplier<@Nls String> description,
           @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by MRK036, MRK045, MRK056 and MRK058, which get an empty template and INFORMATION.
     */
    Markup(@NotNull Supplier<@Nls String> description,
           @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * The (description, isLocal) overload; MRK013 to MRK018, for example, take it with true.
     */
    Markup(@NotNull Supplier<@Nls String> description,
           boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Description only, for example MRK019, MRK027 and MRK040.
     */
    Markup(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // For MRK001 and MRK009 this resolves EXPECTED, the problem.id.expected.0 entry given {0}.
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.mrk.
      return NebulaBundle.message("problem.id.mrk");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Property-bundle problems under the category key problem.id.pty. It has only four constructors,
   * the full form and three shorter ones, and none of the shorter ones takes a severity. A new
   * constant with a non-default severity, or with both a template and a flag, must therefore use
   * the four-argument form.
   */
  enum PropertyBundle implements ProblemId {
    /**
     * PTY001 is the only local constant and has an empty template. PTY005's template is a bundle
     * entry given {0}, {1} and {2}. PTY006 and PTY007 take every default, and all seven constants
     * are ERROR.
     */
    PTY001(NebulaBundle.messagePointer("problem.id.pty001.the.property.element.must.contain.the.bundle.and.key.attributes"), true), PTY002(NebulaBundle.messagePointer("problem.id.pty002.property.bundle.not.found"), QUOTED_SINGLE_VALUE), PTY003(NebulaBundle.messagePointer("problem.id.pty003.property.not.found.in.bundle"), QUOTED_SINGLE_VALUE), PTY004(NebulaBundle.messagePointer("problem.id.pty004.product.specified.in.the.from.product.attribute.on.the.property.element.is.not.found"), QUOTED_SINGLE_VALUE), PTY005(NebulaBundle.messagePointer("problem.id.pty005.the.specified.property.bundle.is.not.available.for.the.current.product"), NebulaBundle.messagePointer("problem.id.pty005.description.no.bundle.0.for.1.it.is.only.available.for.2", "{0}", "{1}", "{2}")), PTY006(NebulaBundle.messagePointer("problem.id.pty006.cannot.process.regular.expression.that.cleans.up.a.property.value")), PTY007(NebulaBundle.messagePointer("problem.id.pty007.property.content.is.corrupted"));

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    private final boolean isLocal;

    /**
     * Canonical constructor. No constant passes four arguments, so it is reached only through the
     * three shorter forms below.
     */
    PropertyBundle(@NotNull @Nls Supplier<String> description,
                   @NotNull Supplier<@Nls String> messageTemplate,
                   @NotNull SeverityLevel defaultSeverity,
                   boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Used by PTY002 to PTY005.
     */
    PropertyBundle(@NotNull @Nls Supplier<String> description,
                   @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by PTY001.
     */
    PropertyBundle(@NotNull @Nls Supplier<String> description,
                   boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by PTY006 and PTY007.
     */
    PropertyBundle(@NotNull @Nls Supplier<String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull @Nls String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // Returns "" for PTY001, PTY006 and PTY007.
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.pty.
      return NebulaBundle.message("problem.id.pty");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Cross-reference and include problems under the category key problem.id.ref. Several templates
   * come from bundle entries given {0} and {1}, and REF007 is the one constant declared with all
   * four values.
   */
  enum Reference implements ProblemId {
    /**
     * REF005 selects (description, severity, isLocal), giving an empty template at INFORMATION and
     * local. REF015 pairs a two-placeholder bundle template with true, REF008's template takes
     * only {0}, and REF010 is local with an empty template.
     */
    REF001(NebulaBundle.messagePointer("problem.id.ref001.cannot.link.to.a.topic.that.is.not.included.in.the.current.product"), QUOTED_SINGLE_VALUE), REF002(NebulaBundle.messagePointer("problem.id.ref002.referenced.topic.doesn.t.exist"), QUOTED_SINGLE_VALUE), REF003(NebulaBundle.messagePointer("problem.id.ref003.cannot.include.element.with.the.specified.id.because.it.does.not.exist"), NebulaBundle.messagePointer("problem.id.ref003.description.element.from.file", "{0}", "{1}")), REF004(NebulaBundle.messagePointer("problem.id.ref004.link.uses.anchor.that.does.not.exist"), QUOTED_SINGLE_VALUE, true), REF005(NebulaBundle.messagePointer("problem.id.ref005.link.inside.topic.points.to.the.same.topic.without.an.anchor"), SeverityLevel.INFORMATION, true), REF006(NebulaBundle.messagePointer("problem.id.ref006.topic.not.found"), QUOTED_SINGLE_VALUE), REF007(NebulaBundle.messagePointer("problem.id.ref007.cannot.redirect.from.file.name.that.is.associated.with.an.existing.article"), NebulaBundle.messagePointer("problem.id.ref007.description.webname.points.to.article.built.from.topic", "{0}", "{1}"), SeverityLevel.INFORMATION, true), REF008(NebulaBundle.messagePointer("problem.id.ref008.link.points.to.a.topic.in.a.draft.state.that.is.not.included.in.the.current.build"), NebulaBundle.messagePointer("problem.id.ref008.description.link.to.draft", "{0}")), REF009(NebulaBundle.messagePointer("problem.id.ref009.cannot.include.from.topic.that.does.not.exist"), QUOTED_SINGLE_VALUE), REF010(NebulaBundle.messagePointer("problem.id.ref010.link.in.the.seealso.section.points.to.self"), true), REF012(NebulaBundle.messagePointer("problem.id.ref012.unknown.style.attribute.value.on.a.seealso.section"), QUOTED_SINGLE_VALUE), REF013(NebulaBundle.messagePointer("problem.id.ref013.cannot.add.cyclic.dependency"), NebulaBundle.messagePointer("problem.id.ref013.description.element.from.file", "{0}", "{1}")), REF014(NebulaBundle.messagePointer("problem.id.ref014.cannot.include.an.include.element"), NebulaBundle.messagePointer("problem.id.ref014.description.element.from.file", "{0}", "{1}")), REF015(NebulaBundle.messagePointer("problem.id.ref015.include.points.to.multiple.ids"), NebulaBundle.messagePointer("problem.id.ref015.description.included.element.from.file", "{0}", "{1}"), true);

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * True for REF004, REF005, REF007, REF010 and REF015.
     */
    private final boolean isLocal;

    /**
     * Used directly by REF007, which gets a bundle template, INFORMATION and local.
     */
    Reference(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              @NotNull SeverityLevel defaultSeverity,
              boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Used by REF004 and REF015, which are local at ERROR.
     */
    Reference(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    Reference(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by REF005.
     */
    Reference(@NotNull Supplier<@Nls String> description,
              @NotNull SeverityLevel defaultSeverity,
              boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * Used by most constants here, for example REF001 with a quoted value, or REF003, REF013 and
     * REF014 with bundle templates given {0} and {1}.
     */
    Reference(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    Reference(@NotNull Supplier<@Nls String> description,
              @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by REF010.
     */
    Reference(@NotNull Supplier<@Nls String> description,
              boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    Reference(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      // For REF008 this is the problem.id.ref008.description.link.to.draft entry given {0}.
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.ref.
      return NebulaBundle.message("problem.id.ref");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Keyboard shortcut problems under the category key problem.id.sct. It is the only enum here in
   * which most constants are INFORMATION: just SCT005, SCT008 and SCT009 stay at ERROR, and no
   * constant is local.
   */
  enum Shortcut implements ProblemId {
    /**
     * SCT001 to SCT003, SCT006 and SCT007 use (description, messageTemplate, severity) with bundle
     * templates given {0} and {1}. SCT005 passes {0} and {1} to the
     * problem.id.sct005.description.1.for.0 entry and keeps ERROR. SCT011 takes (description,
     * severity) with an empty template.
     */
    SCT001(NebulaBundle.messagePointer("problem.id.sct001.hard.coded.shortcut"), NebulaBundle.messagePointer("problem.id.sct001.description.0", "{0}"), SeverityLevel.INFORMATION), SCT002(NebulaBundle.messagePointer("problem.id.sct002.shortcut.is.not.defined.for.the.requested.keymap"), NebulaBundle.messagePointer("problem.id.sct002.description.0.in.1", "{0}", "{1}"), SeverityLevel.INFORMATION), SCT003(NebulaBundle.messagePointer("problem.id.sct003.shortcut.is.not.defined.for.the.requested.platform"), NebulaBundle.messagePointer("problem.id.sct003.description.0.in.1", "{0}", "{1}"), SeverityLevel.INFORMATION), SCT004(NebulaBundle.messagePointer("problem.id.sct004.the.file.containing.the.keymap.referenced.from.platforms.xml.cannot.be.found.or.is.empty"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION), SCT005(NebulaBundle.messagePointer("problem.id.sct005.action.id.is.not.found.in.the.product.keymap"), NebulaBundle.messagePointer("problem.id.sct005.description.1.for.0", "{0}", "{1}")), SCT006(NebulaBundle.messagePointer("problem.id.sct006.shortcut.is.not.defined.for.layout"), NebulaBundle.messagePointer("problem.id.sct006.description.0.in.1", "{0}", "{1}"), SeverityLevel.INFORMATION), SCT007(NebulaBundle.messagePointer("problem.id.sct007.shortcut.is.not.defined.for.the.default.keymap"), NebulaBundle.messagePointer("problem.id.sct007.description.0.in.1", "{0}", "{1}"), SeverityLevel.INFORMATION), SCT008(NebulaBundle.messagePointer("problem.id.sct008.shortcut.is.not.defined.in.the.current.product.s.keymap"), QUOTED_SINGLE_VALUE), SCT009(NebulaBundle.messagePointer("problem.id.sct009.the.requested.keymap.cannot.be.found"), QUOTED_SINGLE_VALUE), SCT011(NebulaBundle.messagePointer("problem.id.sct011.platforms.xml.file.is.corrupted"), SeverityLevel.INFORMATION);

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * False for every constant, since none of them passes a flag.
     */
    private final boolean isLocal;

    Shortcut(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate,
             @NotNull SeverityLevel defaultSeverity,
             boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    Shortcut(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate,
             boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by SCT001 to SCT004, SCT006 and SCT007, all at INFORMATION.
     */
    Shortcut(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate,
             @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    Shortcut(@NotNull Supplier<@Nls String> description,
             @NotNull SeverityLevel defaultSeverity,
             boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * Used by SCT005, SCT008 and SCT009, which keep ERROR.
     */
    Shortcut(@NotNull Supplier<@Nls String> description,
             @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by SCT011, which gets an empty template and INFORMATION.
     */
    Shortcut(@NotNull Supplier<@Nls String> description,
             @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    Shortcut(@NotNull Supplier<@Nls String> description,
             boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    Shortcut(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      // INFORMATION for seven of the ten constants and ERROR for SCT005, SCT008 and SCT009.
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.sct.
      return NebulaBundle.message("problem.id.sct");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Table-of-contents problems under the category key problem.id.toc. Its thirteen constants
   * combine the two severities and the flag in several ways, so six of the seven shorter
   * constructors are reached.
   */
  enum TableOfContents implements ProblemId {
    /**
     * TOC007 and TOC010 take (description, severity, isLocal), so they are INFORMATION and local
     * with an empty template. TOC006 pairs a quoted template with INFORMATION, and TOC004 and
     * TOC005 take every default.
     */
    TOC001(NebulaBundle.messagePointer("problem.id.toc001.toc.element.points.to.an.article.that.doesn.t.exist"), QUOTED_SINGLE_VALUE, true), TOC002(NebulaBundle.messagePointer("problem.id.toc002.a.library.topic.cannot.be.referenced.as.a.toc.element"), true), TOC003(NebulaBundle.messagePointer("problem.id.toc003.nesting.too.deep"), SeverityLevel.INFORMATION), TOC004(NebulaBundle.messagePointer("problem.id.toc004.no.redirects.allowed")), TOC005(NebulaBundle.messagePointer("problem.id.toc005.no.id.allowed.on.this.element")), TOC006(NebulaBundle.messagePointer("problem.id.toc006.toc.element.id.is.duplicated"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION), TOC007(NebulaBundle.messagePointer("problem.id.toc007.toc.title.attribute.is.redundant.as.it.matches.the.topic.title"), SeverityLevel.INFORMATION, true), TOC010(NebulaBundle.messagePointer("problem.id.toc010.ref.and.accepts.cannot.coexist"), SeverityLevel.INFORMATION, true), TOC011(NebulaBundle.messagePointer("problem.id.toc011.multiple.redirects.not.allowed"), QUOTED_SINGLE_VALUE, true), TOC012(NebulaBundle.messagePointer("problem.id.toc012.deprecated.title"), SeverityLevel.INFORMATION), TOC013(NebulaBundle.messagePointer("problem.id.toc013.depth.must.be.number"), true), TOC016(NebulaBundle.messagePointer("problem.id.toc016.toc.element.should.have.attribute"), true), TOC017(NebulaBundle.messagePointer("problem.id.toc017.invalid.name.for.toc"), true);

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * True for TOC001, TOC002, TOC007, TOC010, TOC011, TOC013, TOC016 and TOC017.
     */
    private final boolean isLocal;

    TableOfContents(@NotNull Supplier<@Nls String> description,
                    @NotNull Supplier<@Nls String> messageTemplate,
                    @NotNull SeverityLevel defaultSeverity,
                    boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    /**
     * Used by TOC001 and TOC011, which get a quoted template, ERROR and local.
     */
    TableOfContents(@NotNull Supplier<@Nls String> description,
                    @NotNull Supplier<@Nls String> messageTemplate,
                    boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by TOC006.
     */
    TableOfContents(@NotNull Supplier<@Nls String> description,
                    @NotNull Supplier<@Nls String> messageTemplate,
                    @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by TOC007 and TOC010.
     */
    TableOfContents(@NotNull Supplier<@Nls String> description,
                    @NotNull SeverityLevel defaultSeverity,
                    boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    TableOfContents(@NotNull Supplier<@Nls String> description,
                    @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by TOC003 and TOC012, which get an empty template and INFORMATION.
     */
    TableOfContents(@NotNull Supplier<@Nls String> description,
                    @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by TOC002, TOC013, TOC016 and TOC017.
     */
    TableOfContents(@NotNull Supplier<@Nls String> description,
                    boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by TOC004 and TOC005, which take every default.
     */
    TableOfContents(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      // INFORMATION for TOC003, TOC006, TOC007, TOC010 and TOC012, and ERROR for the other eight.
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.toc.
      return NebulaBundle.message("problem.id.toc");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * Image and video problems under the category key problem.id.vis. Only VIS011 is INFORMATION,
   * and VIS004 and VIS006 are the only local constants.
   */
  enum VisualAid implements ProblemId {
    /**
     * VIS003's template is a bundle entry given {0}, {1} and {2}, and VIS005's is one given {0}.
     * VIS002 and VIS008 take every default, and VIS004 and VIS006 have an empty template and are
     * local. Each of the other nine constants uses QUOTED_SINGLE_VALUE.
     */
    VIS001(NebulaBundle.messagePointer("problem.id.vis001.image.or.video.file.cannot.be.found"), QUOTED_SINGLE_VALUE), VIS002(NebulaBundle.messagePointer("problem.id.vis002.only.allowed.outside.paragraph")), VIS003(NebulaBundle.messagePointer("problem.id.vis003.logo.aspect.ratio.h.w.must.be.between.0.24.and.1.20"), NebulaBundle.messagePointer("problem.id.vis003.description.height.0.width.1.aspect.ratio.2", "{0}", "{1}", "{2}")), VIS004(NebulaBundle.messagePointer("problem.id.vis004.image.or.video.must.have.the.src.attribute"), true), VIS005(NebulaBundle.messagePointer("problem.id.vis005.origin.module.for.image.cannot.be.found.in.the.project"), NebulaBundle.messagePointer("problem.id.vis005.description.module.0", "{0}")), VIS006(NebulaBundle.messagePointer("problem.id.vis006.image.or.video.width.and.height.attributes.must.be.positive.integers"), true), VIS007(NebulaBundle.messagePointer("problem.id.vis007.unable.to.count.frames.in.a.gif.image"), QUOTED_SINGLE_VALUE), VIS008(NebulaBundle.messagePointer("problem.id.vis008.not.applicable.to.animations")), VIS009(NebulaBundle.messagePointer("problem.id.vis009.unknown.border.type"), QUOTED_SINGLE_VALUE), VIS010(NebulaBundle.messagePointer("problem.id.vis010.unknown.image.display.style"), QUOTED_SINGLE_VALUE), VIS011(NebulaBundle.messagePointer("problem.id.vis011.dark.version.of.image.or.video.file.cannot.be.found"), QUOTED_SINGLE_VALUE, SeverityLevel.INFORMATION), VIS012(NebulaBundle.messagePointer("problem.id.vis012.image.file.type.is.not.supported.must.be.png.or.svg"), QUOTED_SINGLE_VALUE), VIS013(NebulaBundle.messagePointer("problem.id.vis013.video.file.type.is.not.supported.must.be.mp4"), QUOTED_SINGLE_VALUE), VIS014(NebulaBundle.messagePointer("problem.id.vis014.media.references.file.outside.project"), QUOTED_SINGLE_VALUE), VIS015(NebulaBundle.messagePointer("problem.id.vis015.image.file.type.is.not.supported"), QUOTED_SINGLE_VALUE);

    @NotNull
    private final Supplier<@Nls String> description;
    @NotNull
    private final Supplier<@Nls String> messageTemplate;
    @NotNull
    private final SeverityLevel defaultSeverity;
    /**
     * True only for VIS004 and VIS006.
     */
    private final boolean isLocal;

    VisualAid(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              @NotNull SeverityLevel defaultSeverity,
              boolean isLocal) {
      this.description = description;
      this.messageTemplate = messageTemplate;
      this.defaultSeverity = defaultSeverity;
      this.isLocal = isLocal;
    }

    VisualAid(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              boolean isLocal) {
      this(description, messageTemplate, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by VIS011, the one INFORMATION constant here.
     */
    VisualAid(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate,
              @NotNull SeverityLevel defaultSeverity) {
      this(description, messageTemplate, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    VisualAid(@NotNull Supplier<@Nls String> description,
              @NotNull SeverityLevel defaultSeverity,
              boolean isLocal) {
      this(description, EMPTY_STRING, defaultSeverity, isLocal);
    }

    /**
     * Used by VIS001, VIS003, VIS005 and the other ERROR constants that have a template.
     */
    VisualAid(@NotNull Supplier<@Nls String> description,
              @NotNull Supplier<@Nls String> messageTemplate) {
      this(description, messageTemplate, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    VisualAid(@NotNull Supplier<@Nls String> description,
              @NotNull SeverityLevel defaultSeverity) {
      this(description, EMPTY_STRING, defaultSeverity, DEFAULT_IS_LOCAL);
    }

    /**
     * Used by VIS004 and VIS006.
     */
    VisualAid(@NotNull Supplier<@Nls String> description,
              boolean isLocal) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, isLocal);
    }

    /**
     * Used by VIS002 and VIS008.
     */
    VisualAid(@NotNull Supplier<@Nls String> description) {
      this(description, EMPTY_STRING, DEFAULT_SEVERITY, DEFAULT_IS_LOCAL);
    }

    @Override
    public @NotNull String getDescription() {
      return description.get();
    }

    @Override
    public @NotNull String getMessageTemplate() {
      return messageTemplate.get();
    }

    @Override
    public @NotNull SeverityLevel getDefaultSeverity() {
      return defaultSeverity;
    }

    @Override
    public @NotNull String getCategoryName() {
      // Category key problem.id.vis.
      return NebulaBundle.message("problem.id.vis");
    }

    @Override
    public boolean isLocal() {
      return isLocal;
    }

    @Override
    public @NotNull String uniqueName() {
      return name();
    }
  }

  /**
   * There are only two levels. DEFAULT_SEVERITY picks ERROR, and every constant that should be
   * INFORMATION names that value in its declaration.
   */
  enum SeverityLevel {
    INFORMATION, ERROR
  }
}
