// Stand-in for the host platform's TemplateManager: creates templates and inserts them at an editor's caret. Nobody
// types into variables here, so a template is finished as soon as it is inserted (variables take their default
// values; the caret goes to the end variable, else to the first variable, else after the text).
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class TemplateManager {
  private final Project project;

  private TemplateManager(Project project) {
    this.project = project;
  }

  public static TemplateManager getInstance(Project project) {
    return new TemplateManager(project);
  }

  public Template createTemplate(String key, String group) {
    return new TemplateImpl(key, group);
  }

  /** A template from text in which $NAME$ marks a variable and $END$ the caret. */
  public Template createTemplate(String key, String group, String text) {
    TemplateImpl template = new TemplateImpl(key, group);
    int i = 0;
    while (i < text.length()) {
      int start = text.indexOf('$', i);
      int end = start < 0 ? -1 : text.indexOf('$', start + 1);
      if (start < 0 || end < 0) {
        template.addTextSegment(text.substring(i));
        break;
      }
      if (start > i) template.addTextSegment(text.substring(i, start));
      String name = text.substring(start + 1, end);
      if (name.equals("END")) template.addEndVariable();
      else template.getSegments().add(new Template.Segment(null, name, null, null, false));
      i = end + 1;
    }
    return template;
  }

  public Template getActiveTemplate(Editor editor) {
    return null;
  }

  public void startTemplate(Editor editor, Template template) {
    startTemplate(editor, template, null);
  }

  public void startTemplate(Editor editor, Template template, TemplateEditingListener listener) {
    int start = editor.getCaretModel().getOffset();
    StringBuilder text = new StringBuilder();
    int caret = -1;
    int firstVariable = -1;
    ExpressionContext context = new ExpressionContext() {
      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public Editor getEditor() {
        return editor;
      }

      @Override
      public int getStartOffset() {
        return start;
      }
    };
    for (Template.Segment segment : template.getSegments()) {
      if (segment.end()) {
        caret = text.length();
      }
      else if (segment.text() != null) {
        text.append(segment.text());
      }
      else {
        if (firstVariable < 0) firstVariable = text.length();
        Expression value = segment.defaultValue() != null ? segment.defaultValue() : segment.expression();
        Result result = value == null ? null : value.calculateResult(context);
        if (result != null) text.append(result);
      }
    }
    editor.getDocument().insertString(start, text);
    int offset = caret >= 0 ? caret : firstVariable >= 0 ? firstVariable : text.length();
    editor.getCaretModel().moveToOffset(start + offset);
    if (listener != null) listener.templateFinished(template, false);
  }
}
