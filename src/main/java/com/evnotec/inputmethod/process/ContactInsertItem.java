package com.evnotec.inputmethod.process;

/**
 * One row of the contact-insert list: a contact name header or a single labelled detail value with
 * its check state and the position of its header. Header rows render and commit only the name,
 * while detail rows join label and value, with a newline for display and a colon for committed
 * text.
 */
public class ContactInsertItem
{

	public ContactInsertItem(int index, String textData, String dispensableData, boolean checked, boolean nameTag,
			int nameTagIndex)
	{
		this.index = index;
		this.keyData = textData;
		this.dispensableData = dispensableData;
		this.checked = checked;
		this.nameTag = nameTag;
		this.nameTagIndex = nameTagIndex;
	}

	public String getDialogData()
	{
		if (nameTag)
		{
			return keyData;
		}
		else
		{
			// Example: label "mobile", value "123" gives "mobile" and "123" on two lines.
			return dispensableData + "\n" + keyData;
		}
	}

	public String getDispensableData()
	{
		return dispensableData;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean getIsChecked()
	{
		return checked;
	}

	public boolean getIsNameTag()
	{
		return nameTag;
	}

	public String getKeyData()
	{
		return keyData;
	}

	public int getNameTagIndex()
	{
		return nameTagIndex;
	}

	public String getTextData()
	{
		if (nameTag)
		{
			return keyData;
		}
		else
		{
			// Example: label "mobile", value "123" gives "mobile:123"; this is the form
			// getContactsDesc joins.
			return dispensableData + ":" + keyData;
		}
	}

	public void setDispensableData(String dispensableData)
	{
		this.dispensableData = dispensableData;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setIsChecked(boolean isChecked)
	{
		this.checked = isChecked;
	}

	public void setIsNameTag(boolean nameTag)
	{
		this.nameTag = nameTag;
	}

	public void setKeyData(String textData)
	{
		this.keyData = textData;
	}

	public void setNameTagIndex(int nameIndex)
	{
		this.nameTagIndex = nameIndex;
	}

	private int index;

	private boolean nameTag;

	private String keyData;

	private String dispensableData;

	private boolean checked;

	private int nameTagIndex;
}
