/*
 * Turns a code-sample file into its attribute text but never the other way: reading a string
 * always yields null and completion offers nothing. Writing takes the file's path and cuts off the
 * snippets folder path of the module found from the converter context.
 */
package stardust.project.dom.converters.content;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;

public class CodeSampleSrcConverter extends ResolvingConverter<PsiFile> {
  @Override
  public @NotNull Collection<? extends PsiFile> getVariants(ConvertContext convertContext) {
    return Collections.emptyList();
  }

  @Override
  public @Nullable PsiFile fromString(@Nullable String s, ConvertContext convertContext) {
    return null;
  }

  @Override
  public @Nullable String toString(@Nullable PsiFile psiFile, ConvertContext convertContext) {
    if(psiFile == null)
      return null;
    HelpModule helpModel = HelpSolution.moduleFromContext(convertContext);
    // No module can be found for this context, so there is no snippets folder to cut against and
    // nothing is written.
    if(helpModel == null)
      return null;
    // The cut goes by character count only. For example, a folder "/p/snippets" (11 chars) and a
    // file "/p/snippets/a/b.kt" give "/a/b.kt", with the leading slash kept.
    VirtualFile snippetsFolder = helpModel.getSnippetsFolder();
    // Path of the file relative to the module's snippets folder
    return psiFile.getVirtualFile().getPath().substring(snippetsFolder.getPath().length());
  }
}
