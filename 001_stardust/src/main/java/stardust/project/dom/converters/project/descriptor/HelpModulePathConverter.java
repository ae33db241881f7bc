/*
 * Resolves a module path to a top-level folder of the help solution and writes it back as the bare
 * folder name. Completion offers the solution root's child directories except dot-prefixed ones,
 * each with a folder icon. An unknown folder is reported through a localized message naming the
 * typed text and the solution.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;
import stardust.util.StardustMessages;

public class HelpModulePathConverter extends ResolvingConverter<VirtualFile> {
    @NotNull
    @Override
    public Collection<? extends VirtualFile> getVariants(ConvertContext convertContext) {
        HelpSolution solution = HelpSolution.getInstance(convertContext.getProject());
        if (solution != null) {
            return Arrays.stream(solution.getRoot().getChildren())
                    .filter(file -> file.isDirectory() && !file.getName().startsWith("."))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public LookupElement createLookupElement(VirtualFile dir) {
        return LookupElementBuilder.create(dir.getName()).
                withIcon(AllIcons.Nodes.Folder);
    }

    @Nullable
    @Override
    public VirtualFile fromString(@Nullable String s, ConvertContext context) {
        if (s == null) return null;

        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        if (s.startsWith("../")) {
            // Values in the dependency form ../name/ are accepted too. A leading ../ triggers
            // removal of every ../, and all remaining slashes are then dropped, so ../docs/ and
            // docs/ both resolve as docs.
            s = s.replace("../", "");
        }

        s = s.replace("/", "");
        return solution.findFolder(s);
    }

    @Nullable
    @Override
    public String toString(@Nullable VirtualFile dir, ConvertContext convertContext) {
        // No ../ prefix or trailing slash is added here, so docs is written as docs.
        return dir == null ? null : dir.getName();
    }

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        return StardustMessages.getInstance().getMessage(
                "converters.path.folder.does.not.exist.in.solution", s, solution.getName());
    }

}
