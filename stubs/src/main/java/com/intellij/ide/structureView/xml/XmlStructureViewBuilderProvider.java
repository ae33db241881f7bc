// Stand-in for the host platform's XmlStructureViewBuilderProvider: gives the structure view of the XML files it knows.
package com.intellij.ide.structureView.xml;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.xml.XmlFile;

public interface XmlStructureViewBuilderProvider {
  StructureViewBuilder createStructureViewBuilder(XmlFile file);
}
