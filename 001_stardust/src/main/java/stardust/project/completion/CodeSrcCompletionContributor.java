/*
 * Completes the src value of code tags with files found under the snippets folder of the module
 * holding the caret. It walks the folder recursively and offers each non-directory file that has
 * PSI under its bare name. The item shows the path relative to the folder as grayed type text and
 * adds each path component as an extra lookup string. The insert handler then puts the directory
 * part in front of the name.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiManager;
import com.intellij.util.ProcessingContext;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.util.PsiRefUtil;

public class CodeSrcCompletionContributor extends StardustCompletionContributor {

    /**
     * Splits a relative path into its components, e.g. java/demo/Main.java gives java, demo and
     * Main.java, so typing a directory name also finds the file; repeated names such as a/a/x
     * collapse to a and x.
     */
    private static Set<String> getLookupStrings(@NotNull Path path) {
        return StreamSupport.stream(path.spliterator(), false).map(Path::toString).collect(Collectors.toUnmodifiableSet());
    }

    @Override
    protected ElementPattern<?> getElementPattern() {
        return PsiRefUtil.patternForValueOf("src", "code", true);
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters,
                                  @NotNull ProcessingContext processingContext,
                                  @NotNull CompletionResultSet completionResultSet) {

        // Completion ends with no items when the caret is outside a help module or when the module
        // has no snippets folder.
        HelpModule module = HelpSolution.moduleForPsiElement(completionParameters.getPosition());
        if (module == null) return;

        VirtualFile snippets = module.getSnippetsFolder();
        if (snippets == null) return;

        // The folder's path is the base against which each visited file's relative path is
        // computed below.
        final Path snippetsPath = Path.of(snippets.getPath());
        final PsiManager manager = completionParameters.getPosition().getManager();

        VfsUtilCore.visitChildrenRecursively(snippets, new VirtualFileVisitor<VirtualFile>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                // Directories and files for which PSI yields no file are skipped.
                if (!file.isDirectory() && manager.findFile(file) != null) {
                    final Path relativePath = snippetsPath.relativize(Path.of(file.getPath()));
                    completionResultSet.addElement(
                            LookupElementBuilder.create(file.getName())
                                    .withTypeText(relativePath.toString(), true)
                                    .withIcon(AllIcons.FileTypes.Text)
                                    .withInsertHandler((context, item) -> {
                                        // Prepend the snippet's directory relative to the snippets folder
                                        final Path parent = relativePath.getParent();
                                        // For "java/demo/Main.java" this inserts "java/demo/" with
                                        // forward slashes before the name; a file at the
                                        // top level gets nothing.
                                        context.getDocument().insertString(context.getStartOffset(), parent == null ? "" : parent.toString().replace(File.separatorChar, '/') + "/");
                                    })
                                    .withLookupStrings(getLookupStrings(relativePath)));
                }
                // Returning true keeps the visitor descending into subdirectories.
                return true;
            }
        });
    }
}
