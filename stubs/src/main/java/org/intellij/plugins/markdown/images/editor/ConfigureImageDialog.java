// Stand-in for the bundled Markdown plug-in's image dialog: asks for an image's path, size, title and description.
package org.intellij.plugins.markdown.images.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.intellij.plugins.markdown.images.MarkdownImagesBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.util.function.Consumer;

public class ConfigureImageDialog extends DialogWrapper {
  protected final Project project;
  /**
   * A plain text field with no file chooser, unlike the host's dialog, whose path field has a
   * browse button.
   */
  protected final JTextField pathField = new JTextField(30);
  protected final JTextField widthField = new JTextField(6);
  protected final JTextField heightField = new JTextField(6);
  protected final JTextField titleField = new JTextField(30);
  protected final JTextField descriptionField = new JTextField(30);
  protected final JCheckBox convertToHtml = new JCheckBox(MarkdownImagesBundle.message("markdown.configure.image.convert.to.html"));

  public ConfigureImageDialog(Project project, String title) {
    this(project, title, null);
  }

  public ConfigureImageDialog(Project project, String title, MarkdownImageData data) {
    super(project);
    this.project = project;
    setTitle(title);
    if (data != null) {
      pathField.setText(data.getPath());
      widthField.setText(data.getWidth());
      heightField.setText(data.getHeight());
      titleField.setText(data.getTitle());
      descriptionField.setText(data.getDescription());
      convertToHtml.setSelected(data.getShouldConvertToHtml());
    }
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    panel.add(new JLabel(MarkdownImagesBundle.message("markdown.configure.image.path")));
    panel.add(pathField);
    panel.add(new JLabel(MarkdownImagesBundle.message("markdown.configure.image.width")));
    panel.add(widthField);
    panel.add(new JLabel(MarkdownImagesBundle.message("markdown.configure.image.height")));
    panel.add(heightField);
    panel.add(new JLabel(MarkdownImagesBundle.message("markdown.configure.image.title")));
    panel.add(titleField);
    panel.add(new JLabel(MarkdownImagesBundle.message("markdown.configure.image.description")));
    panel.add(descriptionField);
    panel.add(new JLabel());
    panel.add(convertToHtml);
    return panel;
  }

  /** What the dialog's fields hold now. */
  public MarkdownImageData getImageData() {
    return new MarkdownImageData(pathField.getText().trim(), widthField.getText().trim(), heightField.getText().trim(),
                                 titleField.getText().trim(), descriptionField.getText().trim(), convertToHtml.isSelected());
  }

  /** Shows the dialog; on OK the callback gets the entered data. */
  public void show(Consumer<MarkdownImageData> callback) {
    if (showAndGet()) callback.accept(getImageData());
  }
}
