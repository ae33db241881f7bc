// Stand-in for the host platform's file template implementation: a template held in memory, read from a bundled .ft resource or made by the user.
package com.intellij.ide.fileTemplates.impl;

import com.intellij.ide.fileTemplates.FileTemplate;

public class BundledFileTemplate implements FileTemplate {
  private String name;
  private String extension;
  private String text;
  private final boolean isDefault;
  private final String description;

  public BundledFileTemplate(String name, String extension, String text, boolean isDefault, String description) {
    this.name = name;
    this.extension = extension;
    this.text = text;
    this.isDefault = isDefault;
    this.description = description;
  }

  @Override public String getName() { return name; }
  @Override public void setName(String name) { this.name = name; }
  @Override public String getExtension() { return extension; }
  @Override public void setExtension(String extension) { this.extension = extension; }
  @Override public String getText() { return text; }
  @Override public void setText(String text) { this.text = text; }
  @Override public boolean isDefault() { return isDefault; }
  @Override public String getDescription() { return description; }

  @Override
  public String toString() {
    return name + "." + extension;
  }
}
