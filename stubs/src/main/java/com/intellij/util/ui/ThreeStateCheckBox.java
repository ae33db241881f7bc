// Stand-in for the host platform's ThreeStateCheckBox: a check box that is selected, not selected or mixed.
package com.intellij.util.ui;

import javax.swing.JCheckBox;

public class ThreeStateCheckBox extends JCheckBox {
  public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

  private State state = State.NOT_SELECTED;

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
    setSelected(state == State.SELECTED);
  }
}
