// Stand-in for the host's launcher: loads the plug-in and hands it the user's gestures.
package host;

public final class Start {
  public static void main(String[] args) {
  }
}
