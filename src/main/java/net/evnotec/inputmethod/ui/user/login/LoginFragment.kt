/*
 * Handles login by phone number and password. A shared text watcher enables the login button only
 * while the phone passes isValidMobilePhone and the password has at least six characters. login
 * rechecks the password with checkPasswordValid and cancels any earlier attempt. It shows a
 * loading dialog while the view model's login flow gives its first value, then lets
 * dispatchHttpResult show error toasts or run the success path. On success it stores the result,
 * shows a toast, opens UserCenterActivity and finishes the activity. The binding lives from
 * onCreateView to onDestroyView.
 */
package net.evnotec.inputmethod.ui.user.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.example.test.databinding.FragmentLoginBinding
import com.evnotec.inputmethod.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.ui.user.UserCenterActivity
import net.evnotec.inputmethod.ui.utils.dispatchHttpResult
import net.evnotec.inputmethod.ui.utils.showShortToast
import net.evnotec.inputmethod.ui.widget.SimpleTextWatcher
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog

@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {

    private var _binding: FragmentLoginBinding? = null
    val binding: FragmentLoginBinding get() = _binding!!
    val model: LoginViewModel by viewModels()
    /**
     * Holds the running login. A new click cancels the old one, so two requests never both finish.
     */
    private var loginJob: Job? = null
    private val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable) {
            // Runs after either field changes. For example, a valid phone with a five-character
            // password keeps the button disabled.
            binding.buttonLogin.isEnabled =
                isValidMobilePhone(binding.editPhone.editableText) && binding.editPassword.editableText.length >= 6
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().setTitle(getString(R.string.login_by_account))

        binding.hintText.text =
            HtmlCompat.fromHtml(
                getString(R.string.hint_register_or_forget_password),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        binding.editPhone.addTextChangedListener(textWatcher)
        binding.editPassword.addTextChangedListener(textWatcher)

        binding.buttonLogin.setOnClickListener {
            login()
        }
    }

    fun login() {
        // The watcher only checks length. This check can still reject a password, and its message
        // is shown as a toast.
        val passwordCheck = checkPasswordValid(
            requireContext(),
            binding.editPassword.editableText.toString()
        )
        if (!passwordCheck.first) {
            showShortToast(passwordCheck.second)
            return
        }
        // Cancelling here drops the earlier request, so its success handler cannot also open
        // UserCenterActivity.
        loginJob?.cancel()
        loginJob = lifecycleScope.launch {
            val loadingDialog = createAndShowLoadingDialog(requireContext(), getString(R.string.be_logging_in))
            val response =
                try {
                    model.login(
                        binding.editPhone.editableText.toString(),
                        binding.editPassword.editableText.toString()
                    ).firstOrNull()
                } finally {
                    // In finally, so the dialog closes even when the request throws or the job is
                    // cancelled.
                    loadingDialog.dismiss()
                } ?: return@launch
            dispatchHttpResult(response, showErrorToast = true, onSuccess = {
                model.loginSuccess(it, requireContext())
                showShortToast(R.string.login_success)
                startActivity(Intent(requireContext(), UserCenterActivity::class.java))
                requireActivity().finish()
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the binding does not outlive the view. Any binding read after this throws.
        _binding = null
    }
}
