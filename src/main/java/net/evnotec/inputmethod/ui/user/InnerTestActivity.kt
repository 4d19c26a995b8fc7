package net.evnotec.inputmethod.ui.user

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.example.test.databinding.ActivityInnerTestBinding
import com.evnotec.inputmethod.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.copyToClipboard
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.utils.dispatchHttpResult
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog

/**
 * 内测页面
 */
@AndroidEntryPoint
class InnerTestActivity : Hilt_InnerTestActivity() {

    /**
     * Set only by the success handler in onCreate; copyInfo reads it when it builds the clipboard
     * text.
     */
    @JvmField
    var code: String? = null

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    val binding by lazy {
        ActivityInnerTestBinding.inflate(layoutInflater)
    }

    val model: UserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The loading dialog is shown before the fetch starts and is dismissed only when the flow
        // emits a value.
        val dialog = this.createAndShowLoadingDialog()
        lifecycleScope.launchWhenCreated {
            // firstOrNull takes only the first emission, so the code is fetched once per onCreate.
            model.getTestCode().firstOrNull()?.let {
                dialog.dismiss()
                dispatchHttpResult(
                    it,
                    showErrorToast = true,
                    handleUnauthorized = true,
                    successHandler = { testCode ->
                        binding.innerTestCode.setText(testCode).also {
                            // The same code shown in the text field is kept for copyInfo.
                            code = testCode
                        }
                    })
            }
        }

        binding.buttonCopy.setOnClickListener {
            copyInfo()
        }
        binding.buttonInnerTest.setOnClickListener {
            checkInnerTest()
        }
    }

    /**
     * 内测验证
     */
    fun checkInnerTest() {
        // Disabled so repeated taps cannot start overlapping verifications while one is running.
        binding.buttonInnerTest.isEnabled = false
        val dialog = createAndShowLoadingDialog()
        lifecycleScope.launch {
            // verifyInnerTest may return a null flow, and the safe-call chain then skips the whole
            // block.
            model.verifyInnerTest()?.firstOrNull()?.let {
                dialog.dismiss()
                binding.buttonInnerTest.isEnabled = true
                // Missing data counts as a failed verification.
                val success = it.data ?: false
                if (success) {
                    showShortToast(R.string.inner_test_success)
                } else {
                    showShortToast(R.string.inner_test_failed)
                }
                // Written on both outcomes, so a failed check clears an earlier success.
                EvnotecIme.innerCheckSuccess = success
            }
        }
    }

    /**
     * 复制信息
     */
    fun copyInfo() {
        // Re-enabled only once user data has arrived.
        binding.buttonCopy.isEnabled = false
        lifecycleScope.launch {
            model.getImeUser().firstOrNull()?.let {
                val user = it.data
                if (user != null) {
                    binding.buttonCopy.isEnabled = true
                    copyToClipboard("手机号: ${user.phone}\n昵称: ${user.nickname}\n内测码: $code", true)
                }
            }
        }
    }
}
