/*
 * Inspection quick fix that wraps one XML tag in a snippet by delegating to WrapWithSnippet.wrap.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.intentions.WrapWithSnippet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class WrapOriginElemenWithSnippet implements LocalQuickFix {

  /**
   * Captured when the fix is created. applyFix uses this tag and ignores the descriptor's element.
   */
  private final XmlTag originTag;

  public WrapOriginElemenWithSnippet(@NotNull XmlTag originTag) {
    this.originTag = originTag;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return "Wrap origin element with snippet";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    WrapWithSnippet.wrap(project, originTag);
  }
}
