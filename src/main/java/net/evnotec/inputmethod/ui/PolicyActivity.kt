/*
 * Asks the user to accept the agreement and the policy. Each link opens its page in WebActivity
 * with a localized title. Accepting records consent through PolicyManager, starts MainActivity and
 * closes this screen, while declining only closes it.
 */
package net.evnotec.inputmethod.ui

import android.content.Intent
import android.os.Bundle
import com.example.test.databinding.ActivityPolicyBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.MainActivity
import net.evnotec.inputmethod.PolicyManager

/**
 * 隐私政策确认页：同意后初始化SDK并回到向导页，不同意则退出
 */
class PolicyActivity : DefaultStatusBarActivity() {
    lateinit var binding: ActivityPolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.agreement.setOnClickListener {
            startActivity(WebActivity.intentFor(this, AGREEMENT_URL, getString(R.string.user_agreement)))
        }
        binding.policy.setOnClickListener {
            startActivity(WebActivity.intentFor(this, POLICY_URL, getString(R.string.privacy_policy)))
        }
        binding.ok.setOnClickListener {
            PolicyManager.agreePolicy(this, true)
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes this screen from the back stack, so back from MainActivity does
            // not return here.
            finish()
        }
        binding.cancel.setOnClickListener {
            // Declining records nothing, so stored consent stays as it was.
            finish()
        }
    }

    companion object {
        const val AGREEMENT_URL = "https://vendor.example/agreement/inputmethod/agreement.html"
        const val POLICY_URL = "https://vendor.example/agreement/inputmethod/policy260704.html"
    }
}
