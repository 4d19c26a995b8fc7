/*
 * Bottom-sheet dialog that forces its sheet to the fully expanded state each time it starts.
 */
package net.evnotec.inputmethod.ui.widget

import android.content.Context

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A BottomSheetDialog that expand automatically.
 */
class ExpandedBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    override fun onStart() {
                super.onStart()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
