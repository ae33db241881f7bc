// Stand-in for the host platform's XmlEntityRef: an entity reference such as {@code &amp;} or {@code &#169;} in content.
package com.intellij.psi.xml;

public interface XmlEntityRef extends XmlTagChild {
}
