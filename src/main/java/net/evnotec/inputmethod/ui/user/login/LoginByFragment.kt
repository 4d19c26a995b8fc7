/*
 * Provides login through SoundBack, with a switch to account login. A click on the login button
 * asks SoundBackLoginApi to start a login. If that call reports success and no receiver is held,
 * the fragment registers a receiver for the login-token action. sendSoundBackLoginCode broadcasts
 * a code on that action, limited to this package. The receiver hands the code to loginBy, which
 * waits for the view model's first result. On success it stores the result, finishes the activity
 * and opens UserCenterActivity. onDestroyView unregisters the receiver. The account button
 * replaces the screen with LoginFragment.
 */
package net.evnotec.inputmethod.ui.user.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.example.test.databinding.FragmentLoginByBinding
import com.evnotec.inputmethod.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.ui.SoundBackLoginApi
import net.evnotec.inputmethod.ui.user.UserCenterActivity
import net.evnotec.inputmethod.ui.utils.dispatchHttpResult
import net.evnotec.inputmethod.ui.utils.showShortToast
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog

@AndroidEntryPoint
class LoginByFragment : Hilt_LoginByFragment() {

    // Receives the login code broadcast back by SoundBack
    inner class SoundBackLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The extra key must match the one sendSoundBackLoginCode puts at the same name.
            // Intents lacking that string extra are ignored.
            intent?.getStringExtra("net.evnotec.intent.extra.RESULT")?.let(::loginBy)
        }
    }

    private var _binding: FragmentLoginByBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    val binding get() = _binding!!
    val model: LoginViewModel by viewModels()
    /**
     * Non-null exactly while a receiver is registered. It blocks a second registration and tells
     * onDestroyView what to unregister.
     */
    private var codeReceiver: SoundBackLoginReceiver? = null
    /**
     * Lazy, so requireContext is first called on a click, when the fragment is attached.
     */
    val soundBackLoginApi: SoundBackLoginApi by lazy { SoundBackLoginApi(requireContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLoginByBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.loginBy.setOnClickListener {
            // doLogin runs on every click, because it is evaluated before the null check. The
            // receiver is still registered only once.
            if (soundBackLoginApi.doLogin() && codeReceiver == null) {
                codeReceiver = SoundBackLoginReceiver()
                val intentFilter = IntentFilter("net.evnotec.inputmethod.action_LOGIN_TOKEN")
                // Registered on the activity, so it must be unregistered on the activity too.
                // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
                ContextCompat.registerReceiver(
                    requireActivity(),
                    codeReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
        }

        binding.loginAccount.setOnClickListener {
            // commitNow applies the swap at once. Nothing from this fragment runs after its view
            // is gone.
            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(android.R.id.content, LoginFragment())
                .commitNow()
        }
    }

    fun loginBy(code: String) {
        val loadingDialog = createAndShowLoadingDialog(requireContext())
        lifecycleScope.launch {
            // An empty flow only closes the dialog and stops, with no message to the user.
            val response = model.loginByCode(code).firstOrNull() ?: run {
                loadingDialog.dismiss()
                return@launch
            }
            loadingDialog.dismiss()
            // Failures go to dispatchHttpResult's defaults. Only success is handled here.
            dispatchHttpResult(response, onSuccess = {
                model.loginSuccess(it, requireContext())
                showShortToast(R.string.login_success)
                requireActivity().finish()
                startActivity(Intent(requireContext(), UserCenterActivity::class.java))
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val receiver = codeReceiver
        if (receiver != null) {
            requireActivity().unregisterReceiver(receiver)
            // Cleared so a recreated view can register again.
            codeReceiver = null
        }
    }

    companion object {
        fun sendSoundBackLoginCode(context: Context, code: String) {
            // setPackage sends the broadcast only to this app, which matches the receiver's
            // not-exported flag.
            val intent = Intent("net.evnotec.inputmethod.action_LOGIN_TOKEN")
                .putExtra("net.evnotec.intent.extra.RESULT", code)
                .setPackage(context.packageName)
            context.sendBroadcast(intent)
        }
    }
}
