/*
 * Defines the topic file type on top of the HTML file type base, bound to its own topic language
 * rather than plain HTML. The DomSupportEnabled marker interface opts it into DOM support. One
 * shared instance carries a localized label for both display name and description, and a dedicated
 * topic icon.
 */
package com.intellij.writerside.nebula.filetype;

import com.intellij.ide.highlighter.DomSupportEnabled;
import com.intellij.ide.highlighter.HtmlFileType;

import javax.swing.Icon;

import nebula.icons.NebulaIcons;
import nebula.util.i18n.NebulaBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TopicFileType extends HtmlFileType implements DomSupportEnabled {

  public static final TopicFileType INSTANCE = new TopicFileType();

  public static final @NonNls String DEFAULT_EXTENSION = "topic";
  /**
   * Same extension with a leading dot; keep both constants in step if the extension ever changes.
   */
  public static final @NonNls String DEFAULT_TOPIC_DOTTED_EXTENSION = ".topic";

  private TopicFileType() {
    super(TopicLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "Writerside Topic";
  }

  @Override
  public @Nls @NotNull String getDisplayName() {
    return NebulaBundle.message("lang.stardust.topic.descriptor");
  }

  @Override
  public @NotNull String getDescription() {
    return NebulaBundle.message("lang.stardust.topic.descriptor");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return NebulaIcons.TopicFileType;
  }
}
