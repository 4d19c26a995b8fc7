/*
 * Holds one process-wide, mutable selected position that starts at 0.
 */
package net.evnotec.inputmethod.keyboard

object SelectedCandidateManager {
    var selectedPosition = 0
}
