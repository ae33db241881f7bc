// Stand-in for the host platform's FileTemplate: a named template (name, extension, text) for new files.
package com.intellij.ide.fileTemplates;

public interface FileTemplate {
  FileTemplate[] EMPTY_ARRAY = new FileTemplate[0];

  String getName();

  void setName(String name);

  String getExtension();

  void setExtension(String extension);

  String getText();

  void setText(String text);

  /** True for templates the plug-in ships, false for those made by the user. */
  boolean isDefault();

  String getDescription();

  /** Whether the template makes files of that type, told by the type's default extension. */
  default boolean isTemplateOfType(com.intellij.openapi.fileTypes.FileType fType) {
    return fType.getDefaultExtension().equals(getExtension());
  }
}
