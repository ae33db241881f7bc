// Stand-in for the host platform's AllIcons: the platform's icon set; here every icon is a blank placeholder.
package com.intellij.icons;

import javax.swing.Icon;

/**
 * Every icon here is a 16x16 BlankIcon that paints nothing, unlike the platform's icons, which
 * show images. All except General.Information share one instance. Only Information carries a name,
 * so its toString gives that name, while the others give Object's default text.
 */
public final class AllIcons {
  public static final class Actions {
    public static final Icon BuildAutoReloadChanges = BlankIcon.ICON;
    public static final Icon Collapseall = BlankIcon.ICON;
    public static final Icon Edit = BlankIcon.ICON;
    public static final Icon Expandall = BlankIcon.ICON;
    public static final Icon Find = BlankIcon.ICON;
    public static final Icon FindForward = BlankIcon.ICON;
    public static final Icon Play_back = BlankIcon.ICON;
    public static final Icon Play_forward = BlankIcon.ICON;
    public static final Icon Refresh = BlankIcon.ICON;
  }
  public static final class CodeWithMe {
    public static final Icon CwmInvite = BlankIcon.ICON;
  }
  public static final class FileTypes {
    public static final Icon Text = BlankIcon.ICON;
    public static final Icon Xml = BlankIcon.ICON;
  }
  public static final class General {
    public static final Icon Add = BlankIcon.ICON;
    public static final Icon BalloonWarning = BlankIcon.ICON;
    public static final Icon ChevronDown = BlankIcon.ICON;
    public static final Icon ChevronUp = BlankIcon.ICON;
    public static final Icon ContextHelp = BlankIcon.ICON;
    public static final Icon Error = BlankIcon.ICON;
    public static final Icon Filter = BlankIcon.ICON;
    public static final Icon Groups = BlankIcon.ICON;
    public static final Icon Information = new BlankIcon("AllIcons.General.Information");
    public static final Icon InspectionsOK = BlankIcon.ICON;
    public static final Icon LayoutPreviewOnly = BlankIcon.ICON;
    public static final Icon Locate = BlankIcon.ICON;
    public static final Icon Pin = BlankIcon.ICON;
    public static final Icon PinHovered = BlankIcon.ICON;
    public static final Icon PinSelected = BlankIcon.ICON;
    public static final Icon PinSelectedHovered = BlankIcon.ICON;
    public static final Icon QuestionDialog = BlankIcon.ICON;
    public static final Icon Remove = BlankIcon.ICON;
    public static final Icon Reset = BlankIcon.ICON;
    public static final Icon TodoQuestion = BlankIcon.ICON;
    public static final Icon Warning = BlankIcon.ICON;
    public static final Icon Web = BlankIcon.ICON;
  }
  public static final class Ide {
    public static final Icon External_link_arrow = BlankIcon.ICON;
    public static final class Macro {
      public static final Icon Recording_3 = BlankIcon.ICON;
    }
  }
  public static final class Nodes {
    public static final Icon Annotationtype = BlankIcon.ICON;
    public static final Icon Artifact = BlankIcon.ICON;
    public static final Icon ErrorMark = BlankIcon.ICON;
    public static final Icon Folder = BlankIcon.ICON;
    public static final Icon Module = BlankIcon.ICON;
    public static final Icon Parameter = BlankIcon.ICON;
    public static final Icon Tag = BlankIcon.ICON;
  }
  public static final class Status {
    public static final Icon Success = BlankIcon.ICON;
  }
  public static final class ToolbarDecorator {
    public static final Icon Export = BlankIcon.ICON;
  }
  public static final class Xml {
    public static final class Browsers {
      public static final Icon Chrome = BlankIcon.ICON;
    }
  }
}
