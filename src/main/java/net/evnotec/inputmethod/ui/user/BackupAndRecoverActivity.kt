package net.evnotec.inputmethod.ui.user

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.test.databinding.ActivityBackupAndRecoverBinding
import com.evnotec.inputmethod.R
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.ui.utils.alertMessage
import net.evnotec.inputmethod.ui.utils.dispatchHttpResult
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.DateUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

@AndroidEntryPoint
class BackupAndRecoverActivity : Hilt_BackupAndRecoverActivity() {
    /**
     * Inflated on first access, which happens in onCreate through setContentView, so every later
     * binding use sees the same views.
     */
    val binding by lazy { ActivityBackupAndRecoverBinding.inflate(layoutInflater) }
    val model: BackupAndRecoverViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The block waits until the activity is resumed. The loading dialog appears before the
        // first result, and each emitted result dismisses it.
        lifecycleScope.launchWhenResumed {
            val loading = createAndShowLoadingDialog(this@BackupAndRecoverActivity)
            model.getBackupSettings().collect {
                loading.dismiss()
                // On success, a null time or dictionary time is shown as the fallback text, and
                // the data is handed to the model. On failure, recovery is disabled, since there
                // are no remote settings to restore.
                dispatchHttpResult(it, onSuccess = { data ->
                    binding.lastBackupTime.text =
                        getString(R.string.template_last_backup_time, data.time ?: "暂无备份数据")
                    binding.lastBackupDictTime.text =
                        getString(R.string.template_last_backup_dict_time, data.userDictTime ?: "暂无备份数据")
                    model.setBackupSettings(data)
                }, onFail = { msg ->
                    alertMessage(msg)
                    binding.lastBackupTime.setText(R.string.empty_old_settings)
                    binding.buttonRecover.isEnabled = false
                })
            }
        }

        // The button is disabled to stop repeat taps. It is enabled again by the dialog's dismiss
        // listener on cancel, or by the recover callback.
        binding.buttonRecover.setOnClickListener { v ->
            v.isEnabled = false
            showRecoverDialog()
        }
        // Same pattern as recovery: the button stays disabled until the dialog is cancelled or the
        // backup callback runs.
        binding.buttonBackup.setOnClickListener { v ->
            v.isEnabled = false
            showBackupDialog()
        }

        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(this)
        // For non-VIP users, auto backup is switched off and the stored preference is also written
        // as false, so a previously saved true value no longer applies.
        if (!EvnotecIme.isVip) {
            binding.switchAutoBackup.isEnabled = false
            binding.switchAutoBackup.isChecked = false
            binding.switchAutoBackup.text = binding.switchAutoBackup.text.toString() + "(会员可用)"
            binding.switchWifiOnly.isEnabled = false
            sharedPreferences
                .edit()
                .putBoolean(getString(R.string.pref_auto_backup_dict_key), false)
                .apply()
        } else {
            binding.switchAutoBackup.isChecked = GlobalVariables.autoBackupDict
            binding.switchWifiOnly.isChecked = GlobalVariables.backupWifiOnly
            // Wi-Fi-only only makes sense with auto backup on, so its switch follows the auto
            // backup state here and in the listener below.
            binding.switchWifiOnly.isEnabled = GlobalVariables.autoBackupDict
            binding.switchAutoBackup.setOnCheckedChangeListener { _, isChecked: Boolean ->
                sharedPreferences
                    .edit()
                    .putBoolean(getString(R.string.pref_auto_backup_dict_key), isChecked)
                    .apply()
                binding.switchWifiOnly.isEnabled = isChecked
            }
            binding.switchWifiOnly.setOnCheckedChangeListener { _, isChecked: Boolean ->
                sharedPreferences
                    .edit()
                    .putBoolean(getString(R.string.pref_auto_backup_when_wifi_connected_key), isChecked)
                    .apply()
            }
        }
    }

    fun showBackupDialog() {
        // The dismiss listener fires both after OK and after cancel. This flag tells the two
        // apart, so the backup button stays disabled while a backup is running.
        var positive = false
        val evnotecDialog = EvnotecDialog(this).setDialogTitle(R.string.title_dialog_backup)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                positive = true
                dialog.dismiss()
                backup()
            }
            .setNegativeButton()
        evnotecDialog.setDismissListener {
            if (!positive) {
                binding.buttonBackup.isEnabled = true
            }
        }
        evnotecDialog.show()
    }

    fun backup() {
        val loadingDialog = createAndShowLoadingDialog(this, getString(R.string.backup_now))
        // The callback is wrapped in runOnUiThread because it may arrive off the main thread. The
        // checkbox states are read once, when backup starts.
        model.backup(
            this,
            binding.settings.isChecked,
            binding.userDict.isChecked,
            binding.userDict.isChecked
        ) { msg ->
            runOnUiThread {
                loadingDialog.dismiss()
                binding.buttonBackup.isEnabled = true
                // The shown time is the device's current time when the callback runs, whatever the
                // message says. Only the checked categories get their label updated.
                val timeString = DateUtils.getTimeStringDefault(Date().time)
                if (binding.settings.isChecked) {
                    binding.lastBackupTime.text = getString(R.string.template_last_backup_time, timeString)
                }
                if (binding.userDict.isChecked) {
                    binding.lastBackupDictTime.text =
                        getString(R.string.template_last_backup_dict_time, timeString)
                }
                alertMessage(msg)
            }
        }
    }

    fun showRecoverDialog() {
        // Same flag as in showBackupDialog: a cancel enables the recover button again, while OK
        // leaves it disabled until recover's callback runs.
        var positive = false
        val evnotecDialog = EvnotecDialog(this).setDialogTitle(R.string.title_dialog_recover)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                positive = true
                dialog.dismiss()
                recover()
            }
            .setNegativeButton()
        evnotecDialog.setDismissListener {
            if (!positive) {
                binding.buttonRecover.isEnabled = true
            }
        }
        evnotecDialog.show()
    }

    fun recover() {
        val loadingDialog = createAndShowLoadingDialog(this, getString(R.string.recovering))
        // As in backup, the current checkbox states are passed and the callback work is posted to
        // the UI thread.
        model.recover(this, binding.settings.isChecked, binding.userDict.isChecked, binding.userDict.isChecked) { msg ->
            runOnUiThread {
                val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(this)
                // Below Android Q, the linear motor preference is forced off after recovery,
                // overriding whatever value was restored.
                if (!BuildVersionUtils.isAtLeastQ()) {
                    sharedPreferences
                        .edit()
                        .putBoolean(getString(R.string.pref_use_linear_motor_key), false)
                        .apply()
                }
                loadingDialog.dismiss()
                binding.buttonRecover.isEnabled = true
                alertMessage(msg)
            }
            // The broadcast is sent on the callback's own thread, not inside runOnUiThread, so
            // listeners may reload settings before the UI block above has run.
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("net.evnotec.inputmethod.action_REFRESH_EDIT_SETTINGS"))
        }
    }
}
