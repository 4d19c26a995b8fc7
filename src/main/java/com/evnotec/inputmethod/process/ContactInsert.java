/*
 * Handles a long-press on a candidate word by letting the user either delete it as a user word or
 * attach contact details to it. The field contactSets is shared state: queryContacts fills it and
 * showContactsInfoDialog reads it, so queryContacts must run before that dialog is built. The
 * usual path is showContactsOperation, then queryContacts on the attach choice, which opens either
 * the confirm-delete dialog (no match) or the contact check-list dialog (one or more matches). A
 * chosen contact text is committed through the IME service, replacing or extending the word just
 * before the cursor.
 */
package com.evnotec.inputmethod.process;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.manager.ContactManager;
import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.business.inputdecode.CandidateLongPressHandleStatus;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.util.DialogBuilder;

import java.util.ArrayList;

public class ContactInsert
{
	/**
	 * Positions of the two entries in the operation list; they must stay in step with the order of
	 * chooseItems in showContactsOperation.
	 */
	private static int attachIndex = 1;
	private static int deleteIndex = 0;

	private ArrayList<ContactSet> contactSets;
	private Context context;
	private DecodeHelper decodeHelper;
	private IImeService imeService;

	public ContactInsert(Context mContext, DecodeHelper decodeHelper, IImeService service)
	{
		context = mContext;
		this.decodeHelper = decodeHelper;
		imeService = service;
	}

	/**
	 * Keeps only contacts whose name, stripped to its CJK ideographs, equals pSendString exactly;
	 * a null or empty input list gives an empty list, never null.
	 */
	public ArrayList<ContactSet> filterContactSetsResult(ArrayList<ContactSet> pContactSets, String pSendString)
	{
		String trimChineseResult;
		ArrayList<ContactSet> filterContactSetsResult = new ArrayList<ContactSet>();
		if (pContactSets != null && pContactSets.size() > 0)
		{
			for (int index = 0; index < pContactSets.size(); index++)
			{
				trimChineseResult = new String();
				String perContactName = pContactSets.get(index).getName();
				if (perContactName != null)
				{
					for (int i = 0; i < perContactName.length(); i++)
					{
						// Non-ideograph characters such as Latin letters, digits and spaces are
						// dropped, so a name mixing scripts matches on its ideographs alone.
						char key = perContactName.charAt(i);
						if (key >= '\u4e00' && key <= '\u9fbb')
						{
							trimChineseResult += key;
						}
					}
				}
				if (trimChineseResult.equals(pSendString))
					filterContactSetsResult.add(pContactSets.get(index));
			}
		}
		return filterContactSetsResult;
	}

	public void queryContacts(final int index, final String keyData)
	{
		ContactManager contactManager = new ContactManager(context);
		contactSets = filterContactSetsResult(contactManager.queryContactSetByName(true, keyData, false), keyData);

		// Zero matches offers deletion instead; exactly one uses the single-contact layout, and
		// more use the grouped layout with name headers.
		int selectedNum = contactSets.size();

		if (selectedNum <= 0)
		{
			showDeletImportWordDialog(context, index, keyData);

		}
		else if (selectedNum <= 1)
		{
			showContactsInfoDialog(context, keyData, true);

		}
		else
		{
			showContactsInfoDialog(context, keyData, false);
		}
	}

	public void showContactsInfoDialog(final Context context, final String keyData, final boolean isSingle)
	{
		DialogBuilder.OnContactChooseListener listener = new DialogBuilder.OnContactChooseListener()
		{

			@Override
			public void onChoose(String text)
			{
				// Candidates are cleared even when nothing was chosen.
				imeService.clearCandidate();
				if (TextUtils.isEmpty(text))
				{
					return;
				}
				String result;
				// The single-contact list has no name rows, so the word itself is prefixed; the
				// grouped list already includes the checked contact names in text.
				if (isSingle)
				{
					result = keyData + " " + text;
				}
				else
				{
					result = text;
				}

				int length = keyData.length();
				InputConnection inputConnection = imeService.getInputConnection();
				// Reads exactly keyData's length back from the editor to check that the word is
				// still just before the cursor.
				CharSequence lastText = inputConnection.getTextBeforeCursor(length, 0);

				if (!TextUtils.isEmpty(lastText) && keyData.equals(lastText.toString()))
				{
					// Example: keyData "AB", single result "AB mobile:123", editor ends in "AB";
					// the prefix is stripped and " mobile:123" is appended after the existing
					// word. A result not starting with the word deletes the word first so the
					// result replaces it.
					if (result.startsWith(keyData))
					{
						result = result.substring(length);
					}
					else
					{
						inputConnection.deleteSurroundingText(length, 0);
					}
				}

				imeService.commitSimpleText(result);
			}
		};

		AlertDialog alertDialog = (AlertDialog) DialogBuilder.createContactCheckListDialog(context, keyData,
				contactSets, listener);
		imeService.showDialog(alertDialog);

	}

	public void showContactsOperation(final int index, final String keyData)
	{
		// Item order gives delete at position 0 and attach at position 1, matching deleteIndex and
		// attachIndex.
		String mTitle = context.getString(R.string.dialog_title_manage_user_word);
		String deleteStr = String.format(context.getString(R.string.dialog_message_delete_contact_word), keyData);
		String attachStr = context.getString(R.string.dialog_message_attach_contact_word);
		String[] chooseItems = new String[] { deleteStr, attachStr, };
		AlertDialog mAlertDialog = (AlertDialog) DialogBuilder.createListDialog(context, mTitle, chooseItems,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (deleteIndex == which)
						{
							decodeHelper.manageUserWord(index, keyData, CandidateLongPressHandleStatus.Delete);
						}
						else if (attachIndex == which)
						{
							queryContacts(index, keyData);
						}
					}
				});
		imeService.showDialog(mAlertDialog);

	}

	/**
	 * Shown when no contact name matches the word; only the positive button deletes it, and the
	 * negative button just closes the dialog.
	 */
	public void showDeletImportWordDialog(Context context, final int index, final String keyData)
	{
		String mTitle = context.getString(R.string.dialog_title_manage_user_word);
		String mMessage = String.format(context.getString(R.string.dialog_message_whether_delete_contact_word),
				keyData);
		AlertDialog deleteImportWordDialog = (AlertDialog) DialogBuilder.createDecisionDialog(context, mTitle,
				mMessage, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							decodeHelper.manageUserWord(index, keyData, CandidateLongPressHandleStatus.Delete);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}

					}
				});

		imeService.showDialog(deleteImportWordDialog);
	}

}
