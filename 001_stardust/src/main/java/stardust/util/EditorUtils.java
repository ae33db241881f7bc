/*
 * Finds the editor selected in the solution's IDE project and returns it only if its file belongs
 * to a module of the help solution.
 */
package stardust.util;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;

public class EditorUtils {

    public static @Nullable FileEditor getActiveArticleEditor(@NotNull HelpSolution solution) {
        FileEditor selectedEditor = FileEditorManager.getInstance(solution.getIdeaProject()).getSelectedEditor();
        // Null when no editor is selected or when the selected file lies outside every help
        // module.
        if (selectedEditor != null && solution.getModuleForFile(selectedEditor.getFile()) != null)
            return selectedEditor;
        else
            return null;
    }
}
