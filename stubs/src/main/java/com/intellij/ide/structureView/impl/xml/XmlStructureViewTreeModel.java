// Stand-in for the host platform's XmlStructureViewTreeModel: the structure view model of an XML file.
package com.intellij.ide.structureView.impl.xml;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.xml.XmlFile;

public abstract class XmlStructureViewTreeModel implements StructureViewModel {
  private final XmlFile file;
  private final Editor editor;

  public XmlStructureViewTreeModel(XmlFile file, Editor editor) {
    this.file = file;
    this.editor = editor;
  }

  public XmlFile getPsiFile() {
    return file;
  }

  public Editor getEditor() {
    return editor;
  }
}
