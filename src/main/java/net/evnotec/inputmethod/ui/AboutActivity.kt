/*
 * An About screen whose buttons open the agreement and policy pages, start a phone dialer, send
 * feedback through another app's activity with a web fallback, check for updates, and show the app
 * name and version. Controls for the local log file are wired to LocalLogUtils but start hidden.
 */
package net.evnotec.inputmethod.ui

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import com.example.test.databinding.ActivityAboutBinding
import com.evnotec.inputmethod.R
import java.io.File
import net.evnotec.inputmethod.UpdateHelper
import net.evnotec.inputmethod.openUrl
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.startActivitySecurity
import net.evnotec.inputmethod.utils.LocalLogUtils

class AboutActivity : DisplayHomeAsUpActivity() {

    /**
     * Lazy, so the helper is only built on the first update check, after the activity exists.
     */
    val updateHelper by lazy { UpdateHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.agreement.setOnClickListener {
            openUrl(this, "https://vendor.example/agreement/inputmethod/agreement.html")
        }
        binding.policy.setOnClickListener {
            openUrl(this, "https://vendor.example/agreement/inputmethod/policy260704.html")
        }
        binding.problemFeedback.setOnClickListener {
            feedbackProblem()
        }
        binding.concatUs.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            val data: Uri = Uri.parse("tel:4000123456")
            intent.data = data
            startActivity(intent)
        }
        binding.checkUpdate.setOnClickListener {
            updateHelper.checkUpdate(true) {
                // A version code of 72 or lower is reported as current with a toast; anything
                // higher opens the update dialog.
                if (it.verCode <= 72) {
                    showShortToast(this, "已经是最新版本了")
                } else {
                    updateHelper.showUpdateDialog(it)
                }
                true
            }
        }
        binding.beiAn.setOnClickListener {
            openUrl(this, "https://beian.miit.gov.cn/#/Integrated/index")
        }
        binding.nameAndVersion.text = getString(
            R.string.template_name_and_version,
            getString(R.string.app_name),
            "8.2.7"
        )
        binding.switchLogs.visibility = View.GONE
        binding.switchLogsDivider.visibility = View.GONE
        // The switch mirrors and sets the global LocalLogUtils.enabled flag.
        binding.switchLogs.isChecked = LocalLogUtils.enabled
        binding.switchLogs.setOnCheckedChangeListener { _, isChecked ->
            LocalLogUtils.enabled = isChecked
        }
        binding.deleteLogs.visibility = View.GONE
        binding.deleteLogs.setOnClickListener {
            // When no log file exists, nothing happens; the toast only follows an existing file.
            val file = LocalLogUtils.getLogsFile(applicationContext)
            if (file.exists()) {
                file.delete()
                showShortToast(this, "删除成功")
            }
        }
        LocalLogUtils.flush(applicationContext)
        binding.sendLogs.visibility = View.GONE
        binding.sendLogsDivider.visibility = View.GONE
        binding.sendLogs.setOnClickListener {
            val file: File = LocalLogUtils.getLogsFile(applicationContext)
            if (!file.exists()) {
                showShortToast(this, "找不到日志文件")
                return@setOnClickListener
            }
            // The authority must match the FileProvider declared for this package, and the read
            // grant below lets the chosen app open the content URI.
            val uri: Uri =
                FileProvider.getUriForFile(this, "$packageName.providers.FileProvider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.run {
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                type = "text/plain"
            }
            // Checking for a receiver first means a chooser is never started with no targets; a
            // toast is shown instead.
            if (packageManager.queryIntentActivities(intent, 0).isEmpty()) {
                showShortToast(this, "找不到可导出的应用")
            } else {
                startActivity(Intent.createChooser(intent, "选择导出日志的应用"))
            }
        }
    }

    /**
     * Targets an explicit activity in another package with a tag extra, and falls back to the web
     * forum when that activity cannot be resolved or startActivitySecurity returns false.
     */
    private fun feedbackProblem() {
        val cn =
            ComponentName("com.android.tback", "net.evnotec.soundback.ui.community.PublishTopicActivity")
        val intent = Intent()
        intent.putExtra("tag_name", "问题反馈")
        intent.component = cn
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (packageManager.resolveActivity(intent, 0) == null || !startActivitySecurity(this, intent)) {
            openUrl(this, "https://forum.vendor.example/topic/tag/%E9%97%AE%E9%A2%98%E5%8F%8D%E9%A6%88")
        }
    }
}
