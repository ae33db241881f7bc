/*
 * Resolves a directory name against the folders of the help module that contains the file being
 * edited, and offers those folders as completion. Both directions go through HelpSolution to find
 * the module for the current file. Without a module, completion is empty and resolution returns
 * null. Directories are written back by their bare name.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;

/**
 * Resolves directory names against the top-level folders of the current help module.
 */

public class DirBaseConverter extends ResolvingConverter<PsiDirectory> {
    @Nullable
    @Override
    public String toString(@Nullable PsiDirectory dir, ConvertContext context) {
        return dir == null ? null :
                dir.getName();
    }

    @NotNull
    @Override
    public Collection<? extends PsiDirectory> getVariants(ConvertContext context) {
        Project project = context.getProject();
        PsiManager manager = PsiManager.getInstance(project);

        HelpSolution solution = HelpSolution.getInstance(project);

        VirtualFile currentFile = context.getFile().getVirtualFile();
        HelpModule module = solution.getModuleForFile(currentFile);

        // Each step may be null, so the chain falls back to an empty array when the file has no
        // module or the module has no root. Only the root's direct child folders become variants,
        // so a root holding docs/ and readme.md offers just docs.
        VirtualFile root = Optional.ofNullable(module)
                .map(HelpModule::getRoot)
                .orElse(null);

        VirtualFile[] dirs = Optional.ofNullable(root)
                .map(VirtualFile::getChildren)
                .orElse(VirtualFile.EMPTY_ARRAY);

        //get all directories
        return Arrays.stream(dirs)
                .filter(VirtualFile::isDirectory)
                .map(manager::findDirectory)
                .collect(Collectors.toList());
    }

    @Nullable
    @Override
    public PsiDirectory fromString(@Nullable String s, ConvertContext context) {
        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        HelpModule module = solution.getModuleForFile(context.getFile().getVirtualFile());
        if (module == null) return null;

        // Name matching is left to the module's findFolder, and a name it cannot match gives null
        // rather than a directory.
        VirtualFile directory = module.findFolder(s);
        return directory == null ? null :
                PsiManager.getInstance(context.getProject()).findDirectory(directory);
    }
}
