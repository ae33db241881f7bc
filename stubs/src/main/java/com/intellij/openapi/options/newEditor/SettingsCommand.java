// Stand-in for the host's settings dialog in the start: "settings Code Folding" opens the Editor's code folding page,
// which shows the parts the registered folding options providers give (<codeFoldingOptionsProvider>); OK applies them.
package com.intellij.openapi.options.newEditor;

import com.intellij.application.options.editor.CodeFoldingOptionsProvider;
import com.intellij.openapi.options.BeanConfigurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.DialogWrapper;
import host.Command;
import host.Extensions;
import host.HostProject;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a modal Code Folding dialog that stacks each registered provider's component under its
 * title, if any; OK applies only modified providers and prints each outcome.
 */
public final class SettingsCommand implements Command {
  @Override
  public String name() {
    return "settings";
  }

  @Override
  public boolean onUiThread() {
    return false;
  }

  /** Shows the page as a modal dialog on the UI thread and returns once it is open, for the next gestures to answer. */
  @Override
  public void run(HostProject project, String args, PrintStream out) throws InterruptedException {
    if (!args.strip().equalsIgnoreCase("Code Folding")) {
      out.println("No settings page '" + args.strip() + "' (the stand-in has: Code Folding).");
      return;
    }
    List<CodeFoldingOptionsProvider> providers = new ArrayList<>();
    for (Object o : Extensions.instances("com.intellij.codeFoldingOptionsProvider")) {
      if (o instanceof CodeFoldingOptionsProvider provider) providers.add(provider);
    }
    SwingUtilities.invokeLater(() -> new FoldingPage(project, providers, out).show());
    // Polls every 50 ms, up to 200 times (about 10 s), for any showing modal dialog, and returns
    // anyway if none appears.
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows()) {
        if (window instanceof javax.swing.JDialog dialog && dialog.isModal() && dialog.isShowing()) return;
      }
      Thread.sleep(50);
    }
  }

  private static final class FoldingPage extends DialogWrapper {
    private final List<CodeFoldingOptionsProvider> providers;
    private final PrintStream out;

    FoldingPage(HostProject project, List<CodeFoldingOptionsProvider> providers, PrintStream out) {
      super(project);
      this.providers = providers;
      this.out = out;
      setTitle("Code Folding");
      init();
    }

    @Override
    protected JComponent createCenterPanel() {
      JPanel page = new JPanel();
      page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
      for (CodeFoldingOptionsProvider provider : providers) {
        if (provider instanceof BeanConfigurable<?> bean && bean.getTitle() != null) page.add(new JLabel(bean.getTitle()));
        page.add(provider.createComponent());
      }
      return page;
    }

    @Override
    protected void doOKAction() {
      for (CodeFoldingOptionsProvider provider : providers) {
        if (!provider.isModified()) continue;
        try {
          provider.apply();
          out.println("Applied: " + provider.getClass().getSimpleName());
        }
        catch (ConfigurationException e) {
          out.println("Cannot apply " + provider.getClass().getSimpleName() + ": " + e.getMessage());
        }
      }
      super.doOKAction();
    }
  }
}
