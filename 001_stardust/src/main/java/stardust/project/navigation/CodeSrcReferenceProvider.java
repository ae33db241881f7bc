/*
 * Resolves the `src` attribute of `code` tags. A path is looked up relative to the help module's
 * snippets folder and returned as a PSI file. A value that counts as an external link resolves to
 * the attribute value itself.
 */
package stardust.project.navigation;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.util.PsiRefUtil;
import stardust.util.Utils;

public class CodeSrcReferenceProvider extends StardustReferenceProviderBase{

  @Override
  public @NotNull ElementPattern getPattern() {
    ElementPattern pattern = PsiRefUtil.patternForValueOf("src", "code", false);

    return pattern;
  }

  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
    // Each matched element gets exactly one reference, with no check of the element's type.
    return new PsiReference[] {new CodeSrcReference(psiElement)};
  }

  public static class CodeSrcReference extends HelpModuleBasedReference {
    public CodeSrcReference(@NotNull PsiElement element) {
      super(element);
    }

    @Override
    protected @Nullable PsiElement extractFromModule(@NotNull HelpModule helpModule) {
      String srcPath = getAttributeValueElement().getValue();
      if (Utils.isExternalLink(srcPath)) {
        return getAttributeValueElement();
      } // external links resolve to the attribute value itself


      VirtualFile snippetsFolderName = helpModule.getSnippetsFolder();
      // A module without a snippets folder leaves the reference unresolved.
      if ( snippetsFolderName == null) return null;

      // The path is relative to the snippets folder. For example, "kotlin/Main.kt" is looked up as
      // snippets/kotlin/Main.kt. A missing file yields null.
      var snippetFile = snippetsFolderName.findFileByRelativePath(srcPath);
      if (snippetFile == null) return null;

      // Converts the virtual file to a PSI file in the module's IDEA project.
      return PsiManager.getInstance(helpModule.getIdeaProject()).findFile(snippetFile);
    }
  }
}
