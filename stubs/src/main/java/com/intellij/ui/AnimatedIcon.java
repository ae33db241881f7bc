// Stand-in for the host platform's AnimatedIcon: the client property that lets a renderer show animated icons.
package com.intellij.ui;

public final class AnimatedIcon {
  public static final String ANIMATION_IN_RENDERER_ALLOWED = "AnimatedIcon.animationInRendererAllowed";
}
