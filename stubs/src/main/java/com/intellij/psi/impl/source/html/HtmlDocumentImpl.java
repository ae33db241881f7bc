// Stand-in for the host platform's HtmlDocumentImpl: the document element of an HTML (or HTML dialect) file.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.impl.source.xml.XmlDocumentImpl;

public class HtmlDocumentImpl extends XmlDocumentImpl {
}
