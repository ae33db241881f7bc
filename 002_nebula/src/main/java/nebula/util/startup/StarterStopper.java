/*
 * Defines the contract for whatever drives a build: it exposes the run's options and can close the
 * project and exit with a code. Options are made through createOptionsBuilder. Its single
 * implementation collects settings through chained with* calls and, once build is called, answers
 * the StartStopOptions queries from a separate snapshot.
 */
package nebula.util.startup;

import java.io.PrintStream;
import java.util.Date;
import java.util.Set;
import java.util.function.Consumer;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.ProblemId.SeverityLevel;
import nebula.core.project.HelpSolution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StarterStopper {

  StartStopOptions getOptions();

  void closeProjectAndExit(int exitCode);

  static @NotNull StartStopOptionsBuilder createOptionsBuilder() {
    // Every call returns a new builder with default settings, so separate runs never share builder
    // state.
    return new StartStopOptionsImpl();
  }

  /**
   * Read side of the settings. ProductCompilerBase uses getOutputStream from here to route its
   * build output.
   */
  interface StartStopOptions {
    boolean isMultiInstanceBuild();

    Set<SeverityLevel> getReportSeverity();

    String getTargetLangCode();

    Set<String> getSuppressedTests();

    boolean isUseVcs();

    boolean buildPdf();

    PdfOptionsFactory pdfBuildOptions();

    boolean buildFlatXml();

    boolean isOutputTestForTeamCity();

    /**
     * Null means the setting was never chosen, which differs from an explicit false.
     */
    @Nullable Boolean isForceUniversalArchive();

    Date getStartTimestamp();

    Consumer<HelpSolution> getBeforeCompileHook();

    @NotNull PrintStream getOutputStream();

    @Nullable String getCustomFrontendAppUrl();

    @Nullable String getBuildGroupId();

    /**
     * Returns true only for ids that were enabled through the builder and not disabled or cleared
     * afterwards.
     */
    boolean isTextCheckerEnabled(@NotNull String id);

    boolean isJcefWorkaround();

    boolean dryRun();

    @Nullable LastModifiedDigest getLastModifiedDigest();
  }

  /**
   * Every with* method returns the builder itself, so calls can be chained before build.
   * Severities and suppressed tests add up across calls, while single-valued settings are
   * overwritten by the last call.
   */
  interface StartStopOptionsBuilder {
    StartStopOptionsBuilder withReportSeverity(@NotNull SeverityLevel severity);

    StartStopOptionsBuilder withCustomFrontendApp(@NotNull String customFrontendAppUrl);

    StartStopOptionsBuilder withSuppressedTests(@NotNull Set<String> suppressedTests);

    StartStopOptionsBuilder withSuppressedTests(@NotNull ProblemId @NotNull ... suppressedTests);

    StartStopOptionsBuilder withTargetLangCode(@Nullable String langCode);

    StartStopOptionsBuilder withVcsEnabled(boolean useVcs);

    StartStopOptionsBuilder withPdfBuildEnabled(boolean buildPdf);

    /**
     * Sets the same PDF option as withPdfOptions, and the later of the two calls wins.
     */
    StartStopOptionsBuilder withPdfConfigurationFile(String path);

    StartStopOptionsBuilder withDryRunEnabled(boolean dryRun);

    StartStopOptionsBuilder withPdfOptions(PdfBuildOptions options);

    StartStopOptionsBuilder withBuildFlatXmlEnabled(boolean buildFlatXml);

    StartStopOptionsBuilder withForcedUniversalArchive(boolean forceUniversalArchive);

    StartStopOptionsBuilder withStartTimestamp(@NotNull Date startTimestamp);

    StartStopOptionsBuilder withBeforeCompileHook(@Nullable Consumer<HelpSolution> hook);

    StartStopOptionsBuilder withOutputStaticChecksInTeamCityFormat(boolean outputStaticChecksInTeamCityFormat);

    StartStopOptionsBuilder withOutputStream(@NotNull PrintStream outputStream);

    StartStopOptionsBuilder withTextCheckerEnabled(@NotNull String id, boolean isEnabled);

    StartStopOptionsBuilder withoutTextCheckers();

    StartStopOptionsBuilder withJcefWorkaround();

    StartStopOptionsBuilder withLastModifiedDigest(@NotNull LastModifiedDigest digest);

    StartStopOptionsBuilder withMultiInstanceBuild(boolean isMultiInstanceBuild);

    StartStopOptionsBuilder withBuildGroupId(String id);

    /**
     * Returns a snapshot of the current settings, so later with* calls on this builder do not
     * change the result.
     */
    StartStopOptions build();
  }
}
