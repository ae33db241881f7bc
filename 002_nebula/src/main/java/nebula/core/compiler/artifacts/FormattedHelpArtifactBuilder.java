/*
 * Post-processes archived help content by reformatting it as HTML with the project's code style.
 * formatAsHtml parses the text into an HTML PsiFile under a read action when one is needed. It
 * then reformats the whole text inside a write command and returns the result. createIfNeededFor
 * decides from product user data and the product id whether to produce a builder, and which
 * archive name it gets.
 */
package nebula.core.compiler.artifacts;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.Collections;
import java.util.Objects;
import java.util.function.BiFunction;

import nebula.core.compiler.BuildDataKeys;
import nebula.core.config.product.ProductProfile;
import nebula.util.ReadActionsKt;
import nebula.util.Utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("SameParameterValue")
public class FormattedHelpArtifactBuilder extends MainOutputBasedArtifactBuilder {
  public FormattedHelpArtifactBuilder(@NotNull String filename) {
    super(filename, null, Collections.emptyList());
  }

  @Override
  public @NotNull BiFunction<String, String, String> contentPostProcessor(@NotNull Project project) {
    // The entry name is ignored, so every content string passed through this function is
    // reformatted the same way.
    return (name, content) -> formatAsHtml(project, content);
  }

  private @NotNull String formatAsHtml(@NotNull Project project, @NotNull String text) {
    // requireNonNull turns a null result from the read action into a NullPointerException instead
    // of failing later inside the formatter.
    PsiFile psiFile = Objects.requireNonNull(Utils.readActionIfNeeded((Computable<PsiFile>) () -> PsiFileFactory.getInstance(project).createFileFromText(HTMLLanguage.INSTANCE, text)));
    CodeStyleManager instance = CodeStyleManager.getInstance(project);
    // The check runs after parsing but before any write action starts, so unit-test runs fail fast
    // here.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      throw new IllegalStateException("As of now, launching write actions from generation tests leads to a deadlock");
    }
    return WriteCommandAction.runWriteCommandAction(project, () -> {
      // The range 0 to getTextLength covers the whole file, and the text is read back inside the
      // same write command so that it reflects the reformatting.
      instance.reformatText(psiFile, 0, psiFile.getTextLength());
      return psiFile.getText();
    });
  }

  public static @Nullable FormattedHelpArtifactBuilder createIfNeededFor(@NotNull ProductProfile product) {
    // A flag that is absent or anything other than TRUE gives null, so no builder is created.
    if (product.getUserData(BuildDataKeys.DeliveredArtifacts.WITH_FORMATTED_ZIP) != Boolean.TRUE) return null;

    // disabled for now
    if (true) return null;

    String productId = ReadActionsKt.fastReadActionIfNeeded(product::getId);
    // The name is the product's artifact base name with "-formatted.zip" appended.
    String archiveName = MainHelpArtifactBuilderKt.artifactBaseName(productId) + "-formatted.zip";
    return new FormattedHelpArtifactBuilder(archiveName);
  }
}
