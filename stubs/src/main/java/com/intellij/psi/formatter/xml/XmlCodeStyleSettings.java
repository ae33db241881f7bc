// Stand-in for the host platform's XmlCodeStyleSettings: XML code style options, with the host's defaults.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class XmlCodeStyleSettings extends CustomCodeStyleSettings {
  /** Whether {@code <tag />} gets a space before "/>". */
  public boolean XML_SPACE_INSIDE_EMPTY_TAG = false;
}
