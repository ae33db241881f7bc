// Stand-in for the host platform's options-pane component: one control bound to an inspection field.
package com.intellij.codeInspection.options;

public class OptComponent {
  private final String kind;
  private final String bindId;
  private final String label;
  private String description;

  OptComponent(String kind, String bindId, String label) {
    this.kind = kind;
    this.bindId = bindId;
    this.label = label;
  }

  public String getBindId() {
    return bindId;
  }

  public String getLabel() {
    return label;
  }

  public String getKind() {
    return kind;
  }

  public String getDescription() {
    return description;
  }

  public OptComponent description(String description) {
    this.description = description;
    return this;
  }
}
