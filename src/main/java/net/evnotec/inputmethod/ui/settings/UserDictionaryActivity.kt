/*
 * Hosts a preference screen whose items import contact display names into the input method's
 * dictionary, remove previously imported names, and open a clipboard manager. The activity's
 * onCreate places the nested fragment in the content area. The fragment inflates the preference
 * XML and wires each item's click to one of its methods. Import and delete run on the IO
 * dispatcher inside the fragment's lifecycleScope, hand their work to the running EvnotecIme
 * instance, and post result toasts back through runOnUiThread behind a loading dialog.
 */
package net.evnotec.inputmethod.ui.settings

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.evnotec.inputmethod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.clipboard.ClipboardManageActivity
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.utils.showShortToast
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.ui.widget.findPreferenceRes
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog
import net.evnotec.inputmethod.utils.PermissionController
import net.evnotec.inputmethod.utils.hasReadContactsPermission
import net.evnotec.inputmethod.utils.PreferenceSettingsUtils

/**
 * User dictionary settings screen.
 */
class UserDictionaryActivity : DisplayHomeAsUpActivity() {
    /**
     * Each click listener returns true, so the preference framework treats the click as handled.
     */
    class UserDictionaryFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.dict_preferences)

            // findPreferenceRes is safe-called, so a key that doesn't resolve leaves that item
            // without a listener instead of throwing.
            findPreferenceRes<Preference>(R.string.pref_import_contacts_key)?.setOnPreferenceClickListener {
                importContacts()
                true
            }

            findPreferenceRes<Preference>(R.string.pref_undo_contacts_import_key)?.setOnPreferenceClickListener {
                showDeleteImportedContactsDialog()
                true
            }
            findPreferenceRes<Preference>(R.string.pref_clipboard_mgr_key)?.setOnPreferenceClickListener {
                openClipboardMgr()
                true
            }
        }

        /**
         * The confirmation dialog is dismissed first, and deleteImportedContacts then shows its
         * own loading dialog for the background work.
         */
        fun showDeleteImportedContactsDialog() {
            EvnotecDialog(requireContext())
                .setDialogTitle(R.string.dialog_title_delete_imported_contacts)
                .setPositiveButton { dialog, _ ->
                    dialog.dismiss()
                    deleteImportedContacts()
                }.setNegativeButton().show()
        }

        fun deleteImportedContacts() {
            // The loading dialog is shown on the calling thread before the coroutine starts and is
            // dismissed only after the count is known.
            val dialog = requireContext().createAndShowLoadingDialog(getString(R.string.clearing))
            lifecycleScope.launch(Dispatchers.IO) {
                // With no running EvnotecIme instance nothing is deleted, and the toast reports
                // zero.
                val count = EvnotecIme.instance?.deleteImportedContacts() ?: 0
                requireActivity().runOnUiThread {
                    dialog.dismiss()
                    showShortToast(getString(R.string.template_clear, count))
                }
            }
        }

        /**
         * The Boolean result tells whether an activity was started, but the click listener ignores
         * it and always reports the click as handled.
         */
        fun openClipboardMgr(): Boolean {
            val context = requireContext()
            // The global flag chooses between an explicit component in another package and the
            // in-app ClipboardManageActivity.
            return if (GlobalVariables.useSoundbackClipboard) {
                val intent = Intent().apply {
                    component = ComponentName(
                        "com.android.tback",
                        "net.evnotec.soundback.clipboard.ClipboardManageActivity"
                    )
                    // The new-task flag lets the external activity start in its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // If the external component can't be started, for example when it isn't installed,
                // the exception is caught, a toast is shown and false is returned.
                try {
                    context.startActivity(intent)
                    true
                } catch (e: Exception) {
                    context.showShortToast("请安装最新版本的天坦读屏后再使用此功能")
                    false
                }
            } else {
                context.startActivity(Intent(context, ClipboardManageActivity::class.java))
                true
            }
        }

        /**
         * Without READ_CONTACTS, the import runs only from the permission request's actionGranted
         * callback; with the permission, it runs at once.
         */
        fun importContacts() {
            if (!requireContext().hasReadContactsPermission()) {
                PermissionController.requestPermissions(
                    requireContext(),
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    getString(R.string.read_contacts_permission_request),
                    actionGranted = { doImportContacts() }
                )
            } else {
                doImportContacts()
            }
        }

        /**
         * Collects every contact's non-empty display name, keeping duplicates, and passes the
         * whole list to the IME in one call.
         */
        fun doImportContacts() {
            val dialog = requireContext().createAndShowLoadingDialog()
            lifecycleScope.launch(Dispatchers.IO) {
                val names = mutableListOf<String>()
                // The cursor is held outside the try so that finally can close it whether the loop
                // completes or throws.
                var openCursor: Cursor? = null
                try {
                    val cr = requireContext().contentResolver
                    // Null projection, selection, arguments, sort order and cancellation signal
                    // query every column of every contact.
                    val cursor = cr.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                    openCursor = cursor
                    // A null cursor leaves names empty, and the import still runs with an empty
                    // list.
                    while (cursor != null && cursor.moveToNext()) {
                        val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        if (!name.isNullOrEmpty()) {
                            names.add(name)
                        }
                    }
                } catch (e: Exception) {
                    // Any read failure shows an error toast, and return@launch skips the import;
                    // finally still closes the cursor.
                    e.printStackTrace()
                    requireActivity().runOnUiThread {
                        showShortToast(R.string.error_read_contacts)
                    }
                    return@launch
                } finally {
                    openCursor?.close()
                }
                // With no running EvnotecIme instance nothing is imported, and the toast reports
                // zero.
                val count = EvnotecIme.instance?.importContacts(names) ?: 0
                requireActivity().runOnUiThread {
                    showShortToast(getString(R.string.template_import_contacts_count, count))
                }
            }.invokeOnCompletion { dialog.dismiss() }
        }
    }

    /**
     * The transaction replaces the content view's fragment on every create, including after the
     * activity is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, UserDictionaryFragment())
            .commit()
    }
}
