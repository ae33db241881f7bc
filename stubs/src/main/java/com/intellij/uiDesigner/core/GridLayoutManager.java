// Stand-in for the host platform's GridLayoutManager (form designer grid): lays components out on a grid through a GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Turns each GridConstraints into GridBagConstraints for a GridBagLayout. Anchor bits combine, so
 * ANCHOR_NORTH|ANCHOR_WEST gives NORTHWEST, either grow policy gives weight 1, and half of each
 * gap becomes an inset on both sides. Row and column counts and the same-size flags are ignored. A
 * given preferred size is written onto the component, with a negative side keeping its own. After
 * layout every child moves by the margin's left and top, and the margin is added to preferred and
 * minimum sizes.
 */
public class GridLayoutManager implements LayoutManager2 {
  private final GridBagLayout delegate = new GridBagLayout();
  private final Insets margin;
  private final int hGap;
  private final int vGap;

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                           boolean sameSizeHorizontally, boolean sameSizeVertically) {
    this.margin = margin;
    this.hGap = Math.max(hGap, 0);
    this.vGap = Math.max(vGap, 0);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    GridConstraints gc = (GridConstraints) constraints;
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = gc.column;
    c.gridy = gc.row;
    c.gridwidth = gc.colSpan;
    c.gridheight = gc.rowSpan;
    c.fill = switch (gc.fill) {
      case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
      default -> GridBagConstraints.NONE;
    };
    boolean north = (gc.anchor & GridConstraints.ANCHOR_NORTH) != 0;
    boolean south = (gc.anchor & GridConstraints.ANCHOR_SOUTH) != 0;
    boolean west = (gc.anchor & GridConstraints.ANCHOR_WEST) != 0;
    boolean east = (gc.anchor & GridConstraints.ANCHOR_EAST) != 0;
    c.anchor = north ? (west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH)
             : south ? (west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH)
             : west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    c.weightx = (gc.hSizePolicy & (GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW)) != 0 ? 1.0 : 0.0;
    c.weighty = (gc.vSizePolicy & (GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW)) != 0 ? 1.0 : 0.0;
    c.insets = new Insets(vGap / 2, hGap / 2, vGap / 2, hGap / 2);
    if (gc.preferredSize != null && comp instanceof javax.swing.JComponent jc) {
      Dimension pref = jc.getPreferredSize();
      jc.setPreferredSize(new Dimension(gc.preferredSize.width >= 0 ? gc.preferredSize.width : pref.width,
                                        gc.preferredSize.height >= 0 ? gc.preferredSize.height : pref.height));
    }
    delegate.addLayoutComponent(comp, c);
  }

  @Override public void addLayoutComponent(String name, Component comp) { delegate.addLayoutComponent(name, comp); }
  @Override public void removeLayoutComponent(Component comp) { delegate.removeLayoutComponent(comp); }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return withMargin(delegate.preferredLayoutSize(parent));
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return withMargin(delegate.minimumLayoutSize(parent));
  }

  @Override public Dimension maximumLayoutSize(Container target) { return delegate.maximumLayoutSize(target); }
  @Override public float getLayoutAlignmentX(Container target) { return delegate.getLayoutAlignmentX(target); }
  @Override public float getLayoutAlignmentY(Container target) { return delegate.getLayoutAlignmentY(target); }
  @Override public void invalidateLayout(Container target) { delegate.invalidateLayout(target); }

  @Override
  public void layoutContainer(Container parent) {
    delegate.layoutContainer(parent);
    for (Component c : parent.getComponents()) c.setLocation(c.getX() + margin.left, c.getY() + margin.top);
  }

  private Dimension withMargin(Dimension d) {
    return new Dimension(d.width + margin.left + margin.right, d.height + margin.top + margin.bottom);
  }
}
