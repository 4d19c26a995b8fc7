/*
 * Interface through which the generated component injects dependencies into the application
 * instance.
 */
package net.evnotec.inputmethod;

public interface EvnotecImeApplication_GeneratedInjector {
  void injectEvnotecImeApplication(EvnotecImeApplication evnotecImeApplication);
}
