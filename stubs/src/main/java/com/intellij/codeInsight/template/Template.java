// Stand-in for the host platform's Template: text segments and variables inserted together at the caret.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateContext;

import java.util.ArrayList;
import java.util.List;

public class Template {
  /** A piece of the template: text, a variable (with its expressions) or the place the caret ends at. */
  public record Segment(String text, String variableName, Expression expression, Expression defaultValue, boolean end) {
  }

  private final String key;
  private final String group;
  private final List<Segment> segments = new ArrayList<>();
  private final TemplateContext templateContext = new TemplateContext();
  private boolean toIndent;
  private boolean toReformat;
  private int variableCount;

  public Template(String key, String group) {
    this.key = key;
    this.group = group;
  }

  public String getKey() {
    return key;
  }

  public String getGroupName() {
    return group;
  }

  public List<Segment> getSegments() {
    return segments;
  }

  public int getSegmentsCount() {
    return segments.size();
  }

  public TemplateContext getTemplateContext() {
    return templateContext;
  }

  public void addTextSegment(String text) {
    segments.add(new Segment(text, null, null, null, false));
  }

  public void addVariable(Expression expression, boolean isAlwaysStopAt) {
    addVariable("__Variable" + variableCount++, expression, expression, isAlwaysStopAt);
  }

  /** Binds the expressions to the $NAME$ places of the text; a variable the text does not hold is added at the end. */
  public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
    boolean bound = false;
    for (int i = 0; i < segments.size(); i++) {
      if (name.equals(segments.get(i).variableName())) {
        segments.set(i, new Segment(null, name, expression, defaultValueExpression, false));
        bound = true;
      }
    }
    if (!bound) segments.add(new Segment(null, name, expression, defaultValueExpression, false));
  }

  public void addEndVariable() {
    segments.add(new Segment(null, null, null, null, true));
  }

  public void setToIndent(boolean value) {
    toIndent = value;
  }

  public boolean isToIndent() {
    return toIndent;
  }

  public void setToReformat(boolean value) {
    toReformat = value;
  }

  public boolean isToReformat() {
    return toReformat;
  }
}
