// Stand-in for the host platform's HyperlinkLabel: a label with a link part that tells listeners when it is clicked.
package com.intellij.ui;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HyperlinkLabel extends JEditorPane {
  public HyperlinkLabel(String text) {
    super("text/html", "");
    setEditable(false);
    setOpaque(false);
    setText(text);
  }

  /** The text, with the part in &lt;hyperlink&gt;...&lt;/hyperlink&gt; as the link. */
  public void setTextWithHyperlink(String text) {
    super.setText("<html>" + text.replace("<hyperlink>", "<a href=\"#\">").replace("</hyperlink>", "</a>") + "</html>");
  }

  @Override
  public void setText(String text) {
    super.setText("<html>" + (text == null ? "" : text) + "</html>");
  }

  @Override
  public void addHyperlinkListener(HyperlinkListener listener) {
    super.addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) listener.hyperlinkUpdate(e);
    });
  }
}
