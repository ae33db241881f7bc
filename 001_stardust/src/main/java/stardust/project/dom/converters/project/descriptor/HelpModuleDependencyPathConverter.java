/*
 * Resolves a dependency path such as ../docs/ to a top-level folder of the help solution, and
 * writes folders back in the same ../name/ form. Completion lists the solution root's child
 * directories, skipping names that start with a dot, each with a folder icon. An unknown folder is
 * reported with a localized message carrying the typed text and the solution name.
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

public class HelpModuleDependencyPathConverter extends ResolvingConverter<VirtualFile> {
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

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        return StardustMessages.getInstance().getMessage(
                "converters.folder.does.not.exist.in.solution", s, solution.getName());
    }

    @Nullable
    @Override
    public VirtualFile fromString(@Nullable String s, ConvertContext context) {
        if (s == null) return null;

        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        if (s.startsWith("../")) {
            // The prefix is stripped only when the value starts with it, but then every occurrence
            // is removed. All remaining slashes go next, so ../docs/ becomes docs/ and then docs.
            s = s.replace("../", "");
        }

        s = s.replace("/", "");
        // Because slashes are removed, only a single folder name reaches findFolder, matching the
        // one-level form that toString and completion produce.
        return solution.findFolder(s);
    }

    @Nullable
    @Override
    public LookupElement createLookupElement(VirtualFile dir) {
        return LookupElementBuilder.create("../" + dir.getName() + "/").
                withIcon(AllIcons.Nodes.Folder);
    }

    @Nullable
    @Override
    public String toString(@Nullable VirtualFile dir, ConvertContext convertContext) {
        return dir != null ? "../" + dir.getName() + "/" : null;
    }
}
