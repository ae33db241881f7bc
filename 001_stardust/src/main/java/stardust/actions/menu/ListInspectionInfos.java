/*
 * Asks the user for a line pattern with %group%, %name%, %severity% and %default_enabled%
 * placeholders, fills in one line per inspection tool in the current project profile, sorts the
 * lines, and opens them in a new scratch file. A pattern that contains both "<" and "</" switches
 * on HTML mode: names and group segments are HTML-escaped, and the scratch file gets the HTML
 * language. Cancelling the prompt does nothing.
 */
package stardust.actions.menu;

import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.ScopeToolState;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public class ListInspectionInfos extends AnAction {

    /**
     * Collects all inspection infos and stores the informations in a new file, that is shown as new buffer.
     *
     * @param anActionEvent the action event
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        final Project project = anActionEvent.getProject();
        // Returns null when the dialog is cancelled; the default pattern produces table cells, one
        // row per tool.
        String outputPattern = Messages.showInputDialog(
                project,
                StardustMessages.getInstance().getMessage("actions.menu.pattern.helps.you.preformat.info"),
                StardustMessages.getInstance().getMessage("actions.menu.output.format.pattern"),
                StardustIcons.Edit,
                "<td>%group%</td><td>%name%</td><td>%severity%</td><td>%default_enabled%</td>",
                new InputValidator() {
                    @Override
                    public boolean checkInput(String inputString) {
                        // A blank or whitespace-only pattern is rejected, so OK stays disabled
                        // until some text is typed.
                        return !StringUtil.isEmptyOrSpaces(inputString);
                    }

                    @Override
                    public boolean canClose(String inputString) {
                        return true;
                    }
                });
        if (outputPattern != null) {
            final List<String> infoLines = new ArrayList<>();
            // The default pattern has both "<td>" and "</td>", so it selects HTML; "%name% -
            // %severity%" has neither and gives a null, plain-text language.
            final Language htmlLang = outputPattern.contains("<") && outputPattern.contains("</")
                    ? Language.findLanguageByID("HTML")
                    : null;
            for (final ScopeToolState toolState : InspectionProjectProfileManager.getInstance(project).getCurrentProfile().getAllTools()) {
                final InspectionToolWrapper itw = toolState.getTool();
                // Placeholders are plain text replacements applied in this order. The group path
                // is joined with a backslash, so {"Java", "Probable bugs"} becomes "Java\Probable
                // bugs". The severity name and the boolean are inserted unescaped.
                infoLines.add(outputPattern
                        .replace("%default_enabled%", String.valueOf(itw.isEnabledByDefault()))
                        .replace("%name%", htmlLang != null ? StringEscapeUtils.escapeHtml4(itw.getDisplayName()) : itw.getDisplayName())
                        .replace("%severity%", itw.getDefaultLevel().getSeverity().getName())
                        .replace("%group%", Arrays.stream(itw.getGroupPath())
                                .map(s -> htmlLang != null ? StringEscapeUtils.escapeHtml4(s) : s)
                                .collect(Collectors.joining("\\")))
                );
            }
            // Sorting compares whole formatted lines, so with the default pattern the order
            // follows the group text first, then the name.
            Collections.sort(infoLines);
            // The pattern itself becomes the first line as a header, with the sorted lines below
            // it; offset 1 puts the caret just past the first character of the scratch file.
            new OpenFileDescriptor(project,
                    ScratchRootType.getInstance().createScratchFile(
                            project,
                            "inpections.txt",
                            htmlLang,
                            outputPattern + System.lineSeparator() + String.join(System.lineSeparator(), infoLines)
                    ),
                    1
            ).navigate(true);
        }
    }

}
