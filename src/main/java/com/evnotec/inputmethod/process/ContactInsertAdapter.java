/*
 * Adapts a list of contact sets into check-box rows for the contact-insert dialog and turns the
 * checked rows into the text to commit. With more than one contact, each contact gets a name
 * header row followed by its numbers, emails, addresses and departments; with one contact only the
 * detail rows exist. Each detail row stores the list position of its header, which getContactsDesc
 * uses to pull the contact's name into the output whenever any of its details is checked.
 * changeCheck toggles rows as the user taps them, and getView draws headers and detail rows
 * differently from the same recycled layout.
 */
package com.evnotec.inputmethod.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.entities.ContactType;
import com.evnotec.inputmethod.base.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactInsertAdapter extends BaseAdapter
{

	/**
	 * Rows in list order; a row's position in this list equals the index given to it in
	 * buildItems.
	 */
	private LayoutInflater inflater;
	private ArrayList<ContactInsertItem> items;
	private boolean singleContact;
	/**
	 * Running row counter; each added row takes its current value and then increments it, so it
	 * always equals items.size() during building.
	 */
	private int nextIndex;

	public ContactInsertAdapter(Context context, ArrayList<ContactSet> contsets)
	{
		inflater = LayoutInflater.from(context);
		items = new ArrayList<ContactInsertItem>();
		buildItems(context, contsets);

		// In single mode position 0 is the first detail row; in grouped mode position 0 is the
		// first contact's header, so position 1 is that contact's first detail. Either way the
		// first detail starts checked.
		if (singleContact)
		{
			items.get(0).setIsChecked(true);
		}
		else
		{
			items.get(1).setIsChecked(true);
		}
	}

	/**
	 * Rows are added per contact in a fixed order: header (grouped mode only), then numbers,
	 * emails, addresses, departments. The type of each value is found in the contact's per-kind
	 * map keyed by the value text.
	 */
	private void buildItems(Context context, ArrayList<ContactSet> contactSets)
	{
		HashMap<String, ContactType> contactFromNumber;
		HashMap<String, ContactType> contactFromMail;
		HashMap<String, ContactType> contactFromAddress;
		HashMap<String, ContactType> contactFromDepartment;

		contactFromNumber = new HashMap<String, ContactType>();
		contactFromMail = new HashMap<String, ContactType>();
		contactFromAddress = new HashMap<String, ContactType>();
		contactFromDepartment = new HashMap<String, ContactType>();

		if (contactSets.size() <= 1)
		{
			singleContact = true;
		}
		else
		{
			singleContact = false;
		}

		// Stays 0 in single mode, where no header rows exist to point to.
		int nameId = 0;

		for (int i = 0; i < contactSets.size(); i++)
		{
			ContactSet contactSet = contactSets.get(i);

			contactFromNumber = contactSet.getNumberTypesHashMap();
			contactFromMail = contactSet.getEmailsTypeHashMap();
			contactFromAddress = contactSet.getAddresTypeHashMap();
			contactFromDepartment = contactSet.getDepartmentsTypeHashMap();

			if (!singleContact)
			{
				// The header's own position, reused as nameTagIndex by all of this contact's
				// detail rows that follow.
				nameId = nextIndex;
				ContactInsertItem item = new ContactInsertItem(nextIndex, contactSet.getName(), null, false, true,
						nameId);
				items.add(item);
				nextIndex++;
			}

			if (contactSet.getNumbers() != null && contactSet.getNumbers().size() != 0)
				for (int mIndex = 0; mIndex < contactSet.getNumbers().size(); mIndex++)
				{
					String keyData = contactSet.getNumbers().get(mIndex);

					ContactType type = contactFromNumber.get(contactSet.getNumbers().get(mIndex));
					String typeString = "";
					// Type code 0 means a custom label, so the stored label text is used; only for
					// numbers does a missing label fall back to the mobile label. Other codes are
					// turned into resource labels by ContactInsertTypeString.
					if (type.getTypeInt() == 0)
					{
						typeString = type.getTypeStr();
						if (typeString == null)
						{
							typeString = ContactInsertTypeString.getNumberTypeString(context,
									ContactInsertTypeString.TYPE_MOBILE);
						}
					}
					else
					{
						typeString = ContactInsertTypeString.getNumberTypeString(context, type.getTypeInt());
					}

					ContactInsertItem item = new ContactInsertItem(nextIndex, keyData, typeString, false, false, nameId);
					items.add(item);
					nextIndex++;
				}

			if (contactSet.getEmails() != null && contactSet.getEmails().size() != 0)
				for (int mIndex = 0; mIndex < contactSet.getEmails().size(); mIndex++)
				{
					String keyData = contactSet.getEmails().get(mIndex);

					ContactType type = contactFromMail.get(contactSet.getEmails().get(mIndex));
					String typeString = "";
					if (type.getTypeInt() == 0)
					{
						typeString = type.getTypeStr();
					}
					else
					{
						typeString = ContactInsertTypeString.getEmailTypeString(context, type.getTypeInt());
					}
					ContactInsertItem item = new ContactInsertItem(nextIndex, keyData, typeString, false, false, nameId);
					items.add(item);
					nextIndex++;
				}

			if (contactSet.getAddres() != null && contactSet.getAddres().size() != 0)
				for (int mIndex = 0; mIndex < contactSet.getAddres().size(); mIndex++)
				{
					String keyData = contactSet.getAddres().get(mIndex);

					ContactType type = contactFromAddress.get(contactSet.getAddres().get(mIndex));
					String typeString = "";
					if (type.getTypeInt() == 0)
					{
						typeString = type.getTypeStr();
					}
					else
					{
						typeString = ContactInsertTypeString.getAddreTypeString(context, type.getTypeInt());
					}

					ContactInsertItem item = new ContactInsertItem(nextIndex, keyData, typeString, false, false, nameId);
					items.add(item);
					nextIndex++;
				}

			if (contactSet.getDepartments() != null && contactSet.getDepartments().size() != 0)
				for (int mIndex = 0; mIndex < contactSet.getDepartments().size(); mIndex++)
				{
					String keyData = contactSet.getDepartments().get(mIndex);

					ContactType type = contactFromDepartment.get(contactSet.getDepartments().get(mIndex));
					String typeString = "";
					if (type.getTypeInt() == 0)
					{
						typeString = type.getTypeStr();
					}
					else
					{
						typeString = ContactInsertTypeString.getDepartmentTypeString(context, type.getTypeInt());
					}

					ContactInsertItem item = new ContactInsertItem(nextIndex, keyData, typeString, false, false, nameId);
					items.add(item);

					nextIndex++;
				}

		}
	}

	/**
	 * Flips the check of the row at the given list position; header rows are not drawn with a box,
	 * so their state is recomputed in getContactsDesc.
	 */
	public void changeCheck(int position)
	{
		items.get(position).setIsChecked(!items.get(position).getIsChecked());
	}

	/**
	 * Builds the text to commit: checked rows' texts joined by single spaces in list order.
	 * Example: headers A at 0 and B at 3, details checked at 2 and 4; the first pass checks 0 and
	 * 3, giving "A label:value B label:value".
	 */
	public String getContactsDesc()
	{
		if (!singleContact)
		{
			for (int mIndex = 0; mIndex < getCount(); mIndex++)
			{
				ContactInsertItem item = items.get(mIndex);
				if (item.getIsChecked())
				{
					// A header is first unchecked and then re-checked only if one of its later
					// details is checked, so only contacts with checked details keep their name.
					// The checks stay changed after the call, and a second call gives the same
					// result.
					if (item.getIsNameTag())
					{
						item.setIsChecked(false);
					}
					else
					{
						int nameIndex = item.getNameTagIndex();
						items.get(nameIndex).setIsChecked(true);
					}
				}

			}
		}

		StringBuilder contactsBuilder = new StringBuilder();
		for (int index = 0; index < getCount(); index++)
		{
			ContactInsertItem item = items.get(index);
			if (item.getIsChecked())
			{
				if (contactsBuilder.length() > 0)
					contactsBuilder.append(' ');
				contactsBuilder.append(item.getTextData());
			}

		}
		return contactsBuilder.toString();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// Only created views get a new holder; recycled views reuse the one stored in their
			// tag.
			convertView = inflater.inflate(R.layout.contact_import_checkbox_item, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.contact_import_item_title);
			holder.keyText = (TextView) convertView.findViewById(R.id.contact_import_item_string);
			holder.typeText = (TextView) convertView.findViewById(R.id.conatct_type);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_import_item_checkbox);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ContactInsertItem item = items.get(position);

		// In single mode every row is a detail row, so the visibility of the key, type and check
		// box views never changes.
		if (singleContact)
		{
			holder.titleText.setVisibility(View.GONE);
			holder.typeText.setText(item.getDispensableData());
			holder.keyText.setText(item.getKeyData());
			holder.checkBox.setChecked(item.getIsChecked());

		}
		else
		{
			// Recycled views may have shown the other kind of row, so every view's visibility is
			// set explicitly on both branches.
			if (item.getIsNameTag())
			{
				holder.titleText.setVisibility(View.VISIBLE);
				holder.keyText.setVisibility(View.GONE);
				holder.typeText.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				holder.titleText.setText(item.getDialogData());
			}
			else
			{
				holder.titleText.setVisibility(View.GONE);
				holder.keyText.setVisibility(View.VISIBLE);
				holder.typeText.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.typeText.setText(item.getDispensableData());
				holder.keyText.setText(item.getKeyData());
				holder.checkBox.setChecked(item.getIsChecked());
			}

		}

		return convertView;

	}

	static class ViewHolder
	{
		TextView titleText;
		private TextView keyText;
		private TextView typeText;

		CheckBox checkBox;
	}
}
