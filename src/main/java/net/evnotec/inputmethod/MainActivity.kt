/*
 * Setup screen that guides the user to enable and then select this input method. It routes on to
 * the privacy policy, login or home screen depending on stored preferences and the current input
 * method state. onCreate handles the one-time gates: policy acceptance and first-launch SDK setup.
 * onWindowFocusChanged re-reads the input method state each time the window regains focus, such as
 * after returning from system settings or the picker, and enables only the step still needed.
 */
package net.evnotec.inputmethod

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.example.test.databinding.ActivityMainBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.network.TokenManager
import net.evnotec.inputmethod.ui.DefaultStatusBarActivity
import net.evnotec.inputmethod.ui.HomeActivity
import net.evnotec.inputmethod.ui.PolicyActivity
import net.evnotec.inputmethod.ui.user.login.LoginActivity
import net.evnotec.inputmethod.utils.ImeServiceHelper
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * 主界面
 *
 */
class MainActivity : DefaultStatusBarActivity() {
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(this)
        // Without an accepted policy, the activity hands over to PolicyActivity and finishes,
        // skipping SDK setup and the routing below.
        if (!sharedPreferences.getBoolean(getString(R.string.pref_accept_privacy_policy_key), false)) {
            //向用户展示隐私协议
            startActivity(Intent(this, PolicyActivity::class.java))
            finish()
        } else {
            // The flag defaults to true, so the SDK is initialised on the first launch after
            // acceptance. The flag is then stored as false so this runs once.
            if (sharedPreferences.getBoolean(getString(R.string.pref_first_open_app_key), true)) {
                //初始化sdk
                PolicyManager.initSDK(this)
                sharedPreferences.edit()
                    .putBoolean(getString(R.string.pref_first_open_app_key), false)
                    .apply()
            }
            // If this input method is already the current one, setup is done.
            if (ImeServiceHelper.isOurInputMethodInUse(this)) {
                jumpToHomeActivity()
            }
        }
        binding.textStep1.setOnClickListener {
            val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        binding.textStep2.setOnClickListener {
            val imeManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imeManager.showInputMethodPicker()
        }
    }

    /**
     * Finishing here means Back does not return to the setup steps.
     */
    fun jumpToHomeActivity() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Not enabled yet, so only step 1, the system input method settings, is usable.
            if (!ImeServiceHelper.isOurInputMethodEnabled(this)) {
                binding.textStep1.isEnabled = true
                binding.textStep2.isEnabled = false
                binding.textStep1.isFocusable = true
                binding.textStep2.isFocusable = false
            } else if (ImeServiceHelper.isOurInputMethodInUse(this)) {
                val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(this)
                val token = sharedPreferences.getString(TokenManager.getTokenName(), null)
                // With no stored token, login is offered only once. pref_show_login defaults to
                // true and is set false before LoginActivity starts, so later focus gains go to
                // home.
                if (token.isNullOrEmpty() && sharedPreferences.getBoolean(getString(R.string.pref_show_login), true)) {
                    sharedPreferences.edit().putBoolean(getString(R.string.pref_show_login), false).apply()
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    jumpToHomeActivity()
                }
            } else {
                // Enabled but not selected, so only step 2, the input method picker, is usable.
                binding.textStep1.isEnabled = false
                binding.textStep2.isEnabled = true
                binding.textStep1.isFocusable = false
                binding.textStep2.isFocusable = true
            }
        }
    }
}
