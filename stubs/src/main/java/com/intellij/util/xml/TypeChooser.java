// Stand-in for the host platform's TypeChooser: base class that DOM classes may extend; nothing here is called.
package com.intellij.util.xml;

public abstract class TypeChooser {
}
