// Stand-in for the Tab key after a live template's abbreviation, in the start: "expand FILE OFFSET" expands the abbreviation that
// ends at OFFSET into its live template, when one of the template's contexts (the registered liveTemplateContexts it is on
// for) says the place is in it; then prints the line.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.Command;
import host.Extensions;
import host.HostProject;
import host.PluginDescriptor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Where several templates with this abbreviation apply, the first one found is expanded, by
 * settings order and then context registration order; the platform's Tab would offer a list to
 * choose from instead.
 */
public final class ExpandCommand implements Command {
  @Override
  public String name() {
    return "expand";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    List<String> words = Command.words(args, 2);
    VirtualFile file = words.size() < 2 ? null : LocalFileSystem.getInstance().findFileByNioFile(project.getFolder().resolve(words.get(0)));
    if (file == null) {
      out.println("Usage: expand FILE OFFSET (an existing file)");
      return;
    }
    int offset = Integer.parseInt(words.get(1).strip());
    Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, offset), true);
    Document document = editor.getDocument();
    CharSequence text = document.getCharsSequence();
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    String key = text.subSequence(start, offset).toString();
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    List<String> offered = new ArrayList<>();
    for (TemplateImpl template : TemplateSettings.getInstance().getTemplates()) {
      if (!template.getKey().equals(key)) continue;
      for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.liveTemplateContext")) {
        TemplateContextType context = (TemplateContextType)Extensions.instance(element);
        if (!template.getTemplateContext().isEnabled(context)) continue;
        offered.add(element.attr("contextId"));
        if (!context.isInContext(TemplateActionContext.expanding(psi, start))) continue;
        int from = start;
        WriteCommandAction.runWriteCommandAction(project, () -> {
          document.deleteString(from, offset);
          editor.getCaretModel().moveToOffset(from);
          TemplateManager.getInstance(project).startTemplate(editor, template);
          PsiDocumentManager.getInstance(project).commitDocument(document);
        });
        int line = document.getLineNumber(editor.getCaretModel().getOffset());
        out.println("Expanded '" + key + "' (" + template.getGroupName() + ", " + element.attr("contextId") + "): "
                    + document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line)));
        return;
      }
    }
    out.println("No live template '" + key + "' applies here" + (offered.isEmpty() ? "." : "; its contexts " + offered + " say no."));
  }
}
