/*
 * Shows the signed-in user's account page. Each time the screen resumes, onResume fetches the user
 * from UserViewModel and then either fills in the nickname and membership lines, sends the user to
 * login, or closes with a message. Both bindUser and the 403 branch write the membership flags
 * into EvnotecIme, so the rest of the app sees the status last read here. The
 * membership-explanation button is disabled on tap and is re-enabled only when buyVip opens the
 * other app's page or the explanation dialog is dismissed.
 */
package net.evnotec.inputmethod.ui.user

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.ActivityUserCenterBinding
import com.evnotec.inputmethod.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isInnerTestVersion
import net.evnotec.inputmethod.openUrl
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.WebActivity
import net.evnotec.inputmethod.ui.user.login.LoginActivity
import net.evnotec.inputmethod.ui.widget.SimpleTextAdapter
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog
import net.evnotec.inputmethod.vo.ImeUser

@AndroidEntryPoint
class UserCenterActivity : Hilt_UserCenterActivity() {

    val binding: ActivityUserCenterBinding by lazy {
        ActivityUserCenterBinding.inflate(layoutInflater)
    }
    val model by viewModels<UserViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // GONE rather than INVISIBLE, so the hidden entry takes no layout space.
        binding.innerTest.visibility = if (isInnerTestVersion()) View.VISIBLE else View.GONE
        binding.innerTest.setOnClickListener {
            startActivity(Intent(this, InnerTestActivity::class.java))
        }

        binding.backupAndRecover.setOnClickListener {
            startActivity(Intent(this, BackupAndRecoverActivity::class.java))
        }

        binding.logout.setOnClickListener { showLogoutDialog() }

        binding.vipExplain.setOnClickListener {
            // Disabling first blocks repeated taps from opening the page or dialog twice; buyVip
            // or the dialog's dismiss listener turns the button back on.
            it.isEnabled = false
            if (!buyVip()) {
                showVipExplainDialog()
            }
        }
        binding.buyAgent.setOnClickListener {
            startActivity(
                WebActivity.intentFor(
                    this@UserCenterActivity,
                    "https://vendor.example/inputmethod/agent.html",
                    binding.buyAgent.text.toString()
                )
            )
        }

        binding.deleteAccount.setOnClickListener {
            showDeleteAccountDialog()
        }
    }

    fun showDeleteAccountDialog() {
        EvnotecDialog(this).setDialogTitle(R.string.delete_account)
            .setMessage1("如需注销账号，请前往示例读屏App，我的-账户管理-注销账号，进行相关的操作。")
            .setPositiveButton { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    fun showLogoutDialog() {
        EvnotecDialog(this).setDialogTitle(R.string.title_dialog_logout)
            .setNegativeButton()
            .setPositiveButton { dialog, _ ->
                dialog.dismiss()
                model.logout()
                finish()
            }
            .show()
    }

    override fun onResume() {
        super.onResume()
        val dialog = createAndShowLoadingDialog(this)
        lifecycleScope.launch {
            // firstOrNull takes only the first emitted value and stops collecting, or gives null
            // if the flow ends without one.
            val user = model.getImeUser().firstOrNull()
            if (user != null) {
                dialog.dismiss()
                // Code 0 binds the data. Code 403 opens LoginActivity and clears both membership
                // flags before closing. Any other code shows the returned message and closes the
                // page.
                when (user.code) {
                    0 -> bindUser(user.data)
                    403 -> {
                        startActivity(Intent(this@UserCenterActivity, LoginActivity::class.java))
                        //重置会员状态
                        EvnotecIme.setVipChanged(false)
                        EvnotecIme.isSvip = false
                        finish()
                    }
                    else -> {
                        showShortToast(this@UserCenterActivity, user.msg)
                        finish()
                    }
                }
            }
        }
    }

    fun bindUser(user: ImeUser?) {
        binding.nickname.text = user?.nickname
        // For example, a non-empty endTime with imeUse true shows that date as the expiry, while
        // the same endTime with imeUse false shows the expired text. A null or empty endTime shows
        // the not-opened text; the voice pack line below follows the same rule.
        val endTime = user?.endTime
        binding.vipEndTime.text = if (endTime.isNullOrEmpty()) {
            "基础会员：未开通"
        } else {
            if (user?.imeUse == true) "基础会员：$endTime 到期" else "基础会员：已到期"
        }

        val voiceEndTime = user?.voiceEndTime
        binding.voiceInputEndTime.text = if (voiceEndTime.isNullOrEmpty()) {
            "语音输入包：未开通"
        } else {
            if (user?.voiceUse == true) "语音输入包：$voiceEndTime 到期" else "语音输入包：已到期"
        }
        // Joining the three texts gives the container one description, so a screen reader
        // announces the name and both statuses together.
        binding.userContainer.contentDescription =
            "${binding.nickname.text},${binding.vipEndTime.text},${binding.voiceInputEndTime.text}"
        // A null user counts as no membership, so both flags are cleared.
        EvnotecIme.setVipChanged(user?.imeUse ?: false)
        EvnotecIme.isSvip = user?.voiceUse ?: false
    }

    fun showVipExplainDialog() {
        val description = getString(R.string.vip_explain)
        val rvContent = RecyclerView(this)
        rvContent.layoutManager = LinearLayoutManager(this)
        // Splitting the resource on newlines and dropping blank or whitespace-only lines gives one
        // list row per non-empty line.
        rvContent.adapter = SimpleTextAdapter(description.split("\n".toRegex()).filter {
            it.trim().isNotEmpty()
        })
        val dialog = EvnotecDialog(this)
            .setDialogTitle(R.string.vip_explain_and_buy)
            .setCustomView(rvContent)
            .setNegativeButton(R.string.label_buy_agent) { _, _ ->
                openUrl(this, "https://vendor.example/inputmethod/agent.html")
            }.setPositiveButton()
        // Re-enables the button disabled on click, however the dialog is closed.
        dialog.setDismissListener {
            binding.vipExplain.isEnabled = true
        }
        dialog.show()
    }

    fun buyVip(): Boolean {
        val intent = Intent()
        intent.component = ComponentName("com.android.tback", "net.evnotec.soundback.ui.user.MyVipActivity")
        // The target is named explicitly by component; NEW_TASK lets it start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // resolveActivity returns null when no installed app provides that activity, so this
        // returns false and the click handler falls back to the explanation dialog.
        return if (packageManager.resolveActivity(intent, 0) != null) {
            binding.vipExplain.isEnabled = true
            startActivity(intent)
            true
        } else false
    }
}
