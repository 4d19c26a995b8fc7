package net.evnotec.inputmethod.ui.user;

/**
 * Implemented by the activity component so that InnerTestActivity can receive its injected fields.
 */
public interface InnerTestActivity_GeneratedInjector {
  void injectInnerTestActivity(InnerTestActivity innerTestActivity);
}
