/*
 * Passes reads and deletes between the clipboard manage screen and ClipDataRepository: reads
 * return the repository flow directly, and deletes run in viewModelScope on the IO dispatcher.
 */
package net.evnotec.inputmethod.clipboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.db.ClipDataRepository

class ClipboardManageViewModel(private val clipRepository: ClipDataRepository) : ViewModel() {

    fun findTotals(): Flow<List<ClipData>> = clipRepository.findAll()

    fun delete(clips: List<ClipData>) {
        viewModelScope.launch(Dispatchers.IO) {
            clipRepository.delete(clips)
        }
    }

}
