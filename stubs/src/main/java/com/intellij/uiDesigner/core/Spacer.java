// Stand-in for the host platform's Spacer: an empty component that takes up the free room of a grid cell.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
