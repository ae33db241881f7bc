// Stand-in for the host platform's BrowserSelector: a combo box to pick one of the known browsers.
package com.intellij.ide.browsers;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class BrowserSelector {
  private final JComboBox<WebBrowser> combo = new JComboBox<>(WebBrowserManager.getInstance().getBrowsers().toArray(new WebBrowser[0]));

  public JComponent getMainComponent() {
    return combo;
  }

  public WebBrowser getSelected() {
    return (WebBrowser) combo.getSelectedItem();
  }

  public void setSelected(WebBrowser browser) {
    combo.setSelectedItem(browser);
  }

  /** The id of the chosen browser, or null when none is chosen. */
  public String getSelectedBrowserId() {
    WebBrowser browser = getSelected();
    return browser == null ? null : browser.getId().toString();
  }
}
