// Stand-in for the host platform's NamedEnum: an enum whose XML text is getValue() rather than the constant's name.
package com.intellij.util.xml;

public interface NamedEnum {
  String getValue();
}
