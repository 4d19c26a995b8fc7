package net.evnotec.inputmethod.ui.dict;

/**
 * Implemented by the activity component so that CellDictActivity can receive its injected fields.
 */
public interface CellDictActivity_GeneratedInjector {
  void injectCellDictActivity(CellDictActivity cellDictActivity);
}
