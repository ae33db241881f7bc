/*
 * One mutable object serves as both the fluent options builder and the read-only options view.
 * Each with* method changes this instance and returns it, so calls chain. build copies every
 * setting into a fresh instance, so later builder calls do not affect options that were already
 * built. Set-valued settings are copied into new sets, while the hook, stream, PDF factory and
 * digest are shared by reference. By default only ERROR is reported, VCS and TeamCity-format
 * output are on, and the start time is taken when the object is constructed.
 */
package nebula.util.startup;

import com.intellij.util.containers.ContainerUtil;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.ProblemId.SeverityLevel;
import nebula.core.project.HelpSolution;
import nebula.util.startup.StarterStopper.StartStopOptions;
import nebula.util.startup.StarterStopper.StartStopOptionsBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StartStopOptionsImpl implements StartStopOptionsBuilder, StartStopOptions {
  /**
   * Starts out holding ERROR. withReportSeverity only ever adds to it, so the builder has no way
   * to drop a level.
   */
  private final @NotNull Set<SeverityLevel> reportSeverity = new HashSet<>(Collections.singletonList(SeverityLevel.ERROR));
  private final @NotNull Set<String> suppressedTests = new HashSet<>();
  private String targetLangCode;
  private boolean useVcs = true;
  private boolean buildPdf = false;
  private boolean dryRun = false;
  private PdfOptionsFactory pdfOptions = null;
  private boolean buildFlatXml = false;
  private boolean isMultiInstanceBuild = false;
  private boolean jcefWorkaround = false;
  private boolean outputTestForTeamCity = true;
  private String customFrontendAppUrl;
  private String buildGroupId;
  private boolean needsFormattedOutput = false;
  /**
   * Taken when this instance is constructed. build copies it, so built options keep the builder's
   * creation time unless withStartTimestamp replaced it.
   */
  private Date startTimestamp = Calendar.getInstance().getTime();
  private Consumer<HelpSolution> beforeCompileHook;
  private PrintStream outputStream;
  /**
   * Boxed so that null can mean "never set", which differs from an explicit false.
   * isForceUniversalArchive returns it as is.
   */
  private Boolean forceUniversalArchive;
  private LastModifiedDigest lastModifiedDigest;
  /**
   * Not final because build assigns the new instance a fresh copy instead of adding into an
   * existing set.
   */
  private @NotNull Set<String> enabledTextCheckers = new HashSet<>();

  @Override
  public Set<SeverityLevel> getReportSeverity() {
    return reportSeverity;
  }

  @Override
  public String getTargetLangCode() {
    return targetLangCode;
  }

  @Override
  public Set<String> getSuppressedTests() {
    return suppressedTests;
  }

  @Override
  public boolean isUseVcs() {
    return useVcs;
  }

  @Override
  public boolean buildPdf() {
    return buildPdf;
  }

  @Override
  public @Nullable PdfOptionsFactory pdfBuildOptions() {
    return pdfOptions;
  }

  @Override
  public boolean buildFlatXml() {
    return buildFlatXml;
  }

  @Override
  public boolean isMultiInstanceBuild() {
    return isMultiInstanceBuild;
  }

  @Override
  public boolean isJcefWorkaround() {
    return jcefWorkaround;
  }

  @Override
  public boolean dryRun() {
    return dryRun;
  }

  @Override
  public boolean isOutputTestForTeamCity() {
    return outputTestForTeamCity;
  }

  @Override
  public @Nullable Boolean isForceUniversalArchive() {
    return forceUniversalArchive;
  }

  @Override
  public Date getStartTimestamp() {
    return startTimestamp;
  }

  @Override
  public Consumer<HelpSolution> getBeforeCompileHook() {
    return beforeCompileHook;
  }

  @Override
  public PrintStream getOutputStream() {
    // Falls back to System.out when withOutputStream was never called, so callers get a stream
    // without configuring one.
    return this.outputStream != null ? this.outputStream : System.out;
  }

  @Override
  public StartStopOptionsBuilder withReportSeverity(@NotNull SeverityLevel severity) {
    // Because this is a set, adding ERROR again or repeating any level leaves it unchanged.
    reportSeverity.add(severity);
    return this;
  }

  @Override
  public @Nullable String getCustomFrontendAppUrl() {
    return this.customFrontendAppUrl;
  }

  @Override
  public @Nullable String getBuildGroupId() {
    return buildGroupId;
  }

  @Override
  public @Nullable LastModifiedDigest getLastModifiedDigest() {
    return this.lastModifiedDigest;
  }

  @Override
  public boolean isTextCheckerEnabled(@NotNull String id) {
    // The set starts empty, so no checker counts as enabled until withTextCheckerEnabled(id, true)
    // adds it.
    return enabledTextCheckers.contains(id);
  }

  @Override
  public StartStopOptionsBuilder withCustomFrontendApp(@NotNull String customFrontendAppUrl) {
    this.customFrontendAppUrl = customFrontendAppUrl;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withOutputStream(@NotNull PrintStream outputStream) {
    this.outputStream = outputStream;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withSuppressedTests(@NotNull Set<String> suppressedTests) {
    // Merges into the existing set instead of replacing it, so repeated calls add up. For example,
    // a call with {a} followed by a call with {b} leaves {a, b}.
    this.suppressedTests.addAll(suppressedTests);
    return this;
  }

  @Override
  public StartStopOptionsBuilder withSuppressedTests(@NotNull ProblemId @NotNull ... suppressedTests) {
    // Maps each ProblemId to its uniqueName and passes the result to the set overload, so ids and
    // plain names end up in the same set.
    return withSuppressedTests(new HashSet<>(ContainerUtil.map(suppressedTests, ProblemId::uniqueName)));
  }

  @Override
  public StartStopOptionsBuilder withTargetLangCode(@Nullable String langCode) {
    this.targetLangCode = langCode;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withVcsEnabled(boolean useVcs) {
    this.useVcs = useVcs;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withPdfBuildEnabled(boolean buildPdf) {
    this.buildPdf = buildPdf;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withPdfConfigurationFile(String path) {
    // Writes the same field as withPdfOptions, so whichever of the two is called last decides the
    // PDF settings.
    this.pdfOptions = new CliOptionsFactory(path);
    return this;
  }

  @Override
  public StartStopOptionsBuilder withDryRunEnabled(boolean dryRun) {
    this.dryRun = dryRun;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withPdfOptions(PdfBuildOptions pdfOptions) {
    // Stores the options' factory form and replaces any configuration file set earlier.
    this.pdfOptions = pdfOptions.asFactory();
    return this;
  }

  @Override
  public StartStopOptionsBuilder withBuildFlatXmlEnabled(boolean buildFlatXml) {
    this.buildFlatXml = buildFlatXml;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withForcedUniversalArchive(boolean forceUniversalArchive) {
    this.forceUniversalArchive = forceUniversalArchive;
    // Autoboxes the argument, so after any call here the getter no longer returns null.
    return this;
  }

  @Override
  public StartStopOptionsBuilder withStartTimestamp(@NotNull Date startTimestamp) {
    this.startTimestamp = startTimestamp;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withBeforeCompileHook(@Nullable Consumer<HelpSolution> hook) {
    this.beforeCompileHook = hook;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withOutputStaticChecksInTeamCityFormat(boolean outputStaticChecksInTeamCityFormat) {
    this.outputTestForTeamCity = outputStaticChecksInTeamCityFormat;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withTextCheckerEnabled(@NotNull String id, boolean isEnabled) {
    // Enabling an id that is already present, or disabling one that is absent, has no effect
    // because this is a set.
    if (isEnabled) enabledTextCheckers.add(id);
    else enabledTextCheckers.remove(id);
    return this;
  }

  @Override
  public StartStopOptionsBuilder withoutTextCheckers() {
    // After this call every id reads as disabled until it is enabled again.
    enabledTextCheckers.clear();
    return this;
  }

  @Override
  public StartStopOptionsBuilder withJcefWorkaround() {
    // Takes no argument, and no builder method turns the workaround back off.
    this.jcefWorkaround = true;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withLastModifiedDigest(@NotNull LastModifiedDigest digest) {
    this.lastModifiedDigest = digest;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withMultiInstanceBuild(boolean isMultiInstanceBuild) {
    this.isMultiInstanceBuild = isMultiInstanceBuild;
    return this;
  }

  @Override
  public StartStopOptionsBuilder withBuildGroupId(String id) {
    this.buildGroupId = id;
    return this;
  }

  @Override
  public StartStopOptions build() {
    // The new instance runs its own field initializers first, so its reportSeverity already holds
    // ERROR before addAll, and its timestamp is its own until it is overwritten below.
    StartStopOptionsImpl newInstance = new StartStopOptionsImpl();
    newInstance.beforeCompileHook = this.beforeCompileHook;
    newInstance.startTimestamp = this.startTimestamp;
    newInstance.customFrontendAppUrl = this.customFrontendAppUrl;
    newInstance.forceUniversalArchive = this.forceUniversalArchive;
    newInstance.needsFormattedOutput = this.needsFormattedOutput;
    newInstance.outputStream = this.outputStream;
    newInstance.outputTestForTeamCity = this.outputTestForTeamCity;
    // Adding into the new instance's own sets keeps the built options separate from later changes
    // to this builder's sets.
    newInstance.reportSeverity.addAll(this.reportSeverity);
    newInstance.startTimestamp = this.startTimestamp;
    newInstance.suppressedTests.addAll(this.suppressedTests);
    newInstance.targetLangCode = this.targetLangCode;
    newInstance.useVcs = this.useVcs;
    // A fresh copy for the same reason. Here the field itself is reassigned, which is why it is
    // not final.
    newInstance.enabledTextCheckers = new HashSet<>(this.enabledTextCheckers);
    newInstance.buildPdf = this.buildPdf;
    newInstance.dryRun = this.dryRun;
    // The PDF factory is shared by reference with the builder rather than copied.
    newInstance.pdfOptions = this.pdfOptions;
    newInstance.buildFlatXml = this.buildFlatXml;
    newInstance.jcefWorkaround = this.jcefWorkaround;
    newInstance.lastModifiedDigest = this.lastModifiedDigest;
    newInstance.isMultiInstanceBuild = this.isMultiInstanceBuild;
    newInstance.buildGroupId = this.buildGroupId;
    return newInstance;
  }
}
