/*
 * Interface through which the generated component injects a ClipboardManageActivity's
 * dependencies.
 */
package net.evnotec.inputmethod.clipboard;

public interface ClipboardManageActivity_GeneratedInjector {
  void injectClipboardManageActivity(ClipboardManageActivity clipboardManageActivity);
}
