/*
 * Lets the user add a new common phrase or edit an existing one. The caller passes a word id in
 * the intent, the screen preloads that entry's text, and Save writes it back through the manager.
 * An id of -1, which is also the default when the extra is missing, means a new entry.
 */
package net.evnotec.inputmethod.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.example.test.databinding.ActivityEditCommonWordBinding
import com.evnotec.inputmethod.R

import kotlinx.coroutines.launch

import net.evnotec.inputmethod.CommonWordManager
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity

/**
 * 常用语添加、编辑
 */
class CommonWordsEditActivity : DisplayHomeAsUpActivity() {

    val binding by lazy { ActivityEditCommonWordBinding.inflate(layoutInflater) }

    val commonWordManager: CommonWordManager by lazy { CommonWordManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.editWords.requestFocus()
        binding.buttonSave.setOnClickListener { saveCommonWords() }
        // Looks up the entry inside a coroutine; when findById returns null the field stays blank.
        lifecycleScope.launchWhenCreated {
            val wordId = intent.getIntExtra(PARAM_WORD_ID, -1)
            val word = commonWordManager.findById(wordId)
            if (word != null) {
                binding.editWords.setText(word.content)
                // Puts the cursor after the last character, e.g. at 5 for a five-character phrase.
                binding.editWords.setSelection(word.content.length)
            }
        }
    }

    fun saveCommonWords() {
        val content = binding.editWords.editableText
        // Only zero-length text is rejected; text made of spaces passes.
        if (content == null || content.isEmpty()) {
            showShortToast(R.string.empty_content)
            return
        }
        // Stays disabled until the save callback runs, so repeated taps cannot start a second
        // save.
        binding.buttonSave.isEnabled = false
        val wordId = intent.getIntExtra(PARAM_WORD_ID, -1)
        lifecycleScope.launch {
            // Reloads the stored entry so the update keeps its other fields; if none is found, a
            // new CommonWord is created.
            val word = (if (wordId == -1) null else commonWordManager.findById(wordId))
                ?: CommonWord()
            word.content = content.toString()
            commonWordManager.insertOrUpdate(word) {
                binding.buttonSave.isEnabled = true
                // A non-null callback argument means failure; the screen then stays open so the
                // user can retry.
                if (it != null) {
                    showShortToast(R.string.save_failed)
                } else {
                    showShortToast(R.string.save_success)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Intent that starts [CommonWordsEditActivity] to edit [wordId]
         */
        fun intentFor(context: Context, wordId: Int): Intent {
            val intent = Intent(context, CommonWordsEditActivity::class.java)
            intent.putExtra(PARAM_WORD_ID, wordId)
            return intent
        }

        private const val PARAM_WORD_ID = "word_id"
    }
}
