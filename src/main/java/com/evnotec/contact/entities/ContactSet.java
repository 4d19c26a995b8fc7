/*
 * Collects one contact's details: name, date, contact id, SIM mode, index-matched lists of numbers
 * and phone ids, and addresses, departments and emails with string-keyed ContactType maps.
 * changeItemToSet builds the number and phone id lists from ContactItem entries, keeping only
 * items whose name matches the set's. equals and hashCode rest on contact id, name, numbers and
 * phone ids alone. The constructor sets only name and date, so every list and map starts null, and
 * setters and getters store and hand out the same references.
 */
package com.evnotec.contact.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactSet implements Serializable {

    private static final long serialVersionUID = -4561640678422641864L;

    private String mSimMode;
    private String mName;
    private String mContactId;
    /**
     * changeItemToSet appends to this list and mPhoneIds together, so the same index in each comes
     * from one ContactItem.
     */
    private ArrayList<String> mNumbers;
    private ArrayList<String> mPhoneIds;
    private ArrayList<String> mAddres;
    private ArrayList<String> mDepartments;
    private ArrayList<String> mEmails;
    private String mDate;
    private HashMap<String, ContactType> mNumberTypeHashMap;
    private HashMap<String, ContactType> mAddresTypeHashMap;
    private HashMap<String, ContactType> mDepartmentsTypeHashMap;
    private HashMap<String, ContactType> mEmailsTypeHashMap;


    /**
     * The number and phone id lists stay null until changeItemToSet creates them.
     */
    public ContactSet(String name, String date) {
        mName = name;
        mDate = date;
    }


    /**
     * 将同一个联系人的多个号分到一个集合中
     */
    public void changeItemToSet(ContactItem contactitem) {


        // A null item is ignored; otherwise both lists are created if needed, even when the item
        // is then rejected.
        if (contactitem != null) {

            String name = contactitem.getContactName();

            if (mNumbers == null) {
                mNumbers = new ArrayList<String>();
            }

            if (mPhoneIds == null) {
                mPhoneIds = new ArrayList<String>();
            }

            // With no name yet, the set takes the item's name: created with a null name, it adopts
            // "A" from the first item and later accepts only items named "A".
            if (this.mName == null) {
                this.mName = name;
                mNumbers.add(contactitem.getPhoneNumber());
                mPhoneIds.add(contactitem.getPhoneId());
            } else {

                // The match is exact and case-sensitive; an item with a different or null name is
                // dropped without notice.
                if (this.mName.equals(name)) {
                    mNumbers.add(contactitem.getPhoneNumber());
                    mPhoneIds.add(contactitem.getPhoneId());
                }
            }

        }

    }

    /**
     * List comparison is element by element, so the same numbers in a different order make two
     * sets unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ContactSet other = (ContactSet) obj;
        if (mContactId == null) {
            if (other.mContactId != null)
                return false;
        } else if (!mContactId.equals(other.mContactId))
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mNumbers == null) {
            if (other.mNumbers != null)
                return false;
        } else if (!mNumbers.equals(other.mNumbers))
            return false;
        if (mPhoneIds == null) {
            if (other.mPhoneIds != null)
                return false;
        } else if (!mPhoneIds.equals(other.mPhoneIds))
            return false;
        return true;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes show in this set; the other
     * getters do likewise.
     */
    public ArrayList<String> getAddres() {
        return mAddres;
    }

    public HashMap<String, ContactType> getAddresTypeHashMap() {
        return mAddresTypeHashMap;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getDate() {
        return mDate;
    }

    public ArrayList<String> getDepartments() {
        return mDepartments;
    }

    public HashMap<String, ContactType> getDepartmentsTypeHashMap() {
        return mDepartmentsTypeHashMap;
    }

    public ArrayList<String> getEmails() {
        return mEmails;
    }

    public HashMap<String, ContactType> getEmailsTypeHashMap() {
        return mEmailsTypeHashMap;
    }

    public String getName() {
        return mName;
    }

    public HashMap<String, ContactType> getNumberTypesHashMap() {
        return mNumberTypeHashMap;
    }

    public ArrayList<String> getNumbers() {
        return mNumbers;
    }

    public ArrayList<String> getPhoneIds() {
        return mPhoneIds;
    }

    public String getSimMode() {
        return mSimMode;
    }

    /**
     * Uses the same four fields as equals; since the lists are mutable, adding a number changes
     * the hash of a set already held in a hash collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mContactId == null) ? 0 : mContactId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mNumbers == null) ? 0 : mNumbers.hashCode());
        result = prime * result + ((mPhoneIds == null) ? 0 : mPhoneIds.hashCode());
        return result;
    }

    public void setAddres(ArrayList<String> address) {
        mAddres = address;
    }

    public void setAddresTypeHashMap(HashMap<String, ContactType> addresTypeHashMap) {

        mAddresTypeHashMap = addresTypeHashMap;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDepartments(ArrayList<String> departments) {

        mDepartments = departments;
    }

    public void setDepartmentsTypeHashMap(HashMap<String, ContactType> departmentsTypeHashMap) {
        mDepartmentsTypeHashMap = departmentsTypeHashMap;
    }

    public void setEmails(ArrayList<String> emails) {
        mEmails = emails;

    }

    public void setEmailsTypeHashMap(HashMap<String, ContactType> emailsTypeHashMap) {
        mEmailsTypeHashMap = emailsTypeHashMap;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNumberTypeHashMap(HashMap<String, ContactType> numberTypeHashMap) {
        mNumberTypeHashMap = numberTypeHashMap;

    }

    public void setNumbers(ArrayList<String> numbers) {
        mNumbers = numbers;
    }

    /**
     * Appends one id rather than replacing the list, and needs mPhoneIds to exist already, as
     * changeItemToSet ensures.
     */
    public void setPhoneIds(String phoneId) {
        this.mPhoneIds.add(phoneId);
    }

    public void setSimMode(String simMode) {
        mSimMode = simMode;
    }

    /**
     * Needs mNumbers and mPhoneIds to be non-null, which holds after changeItemToSet has handled a
     * non-null item.
     */
    @Override
    public String toString() {

        return "name:" + mName +
                "\nId:" + mContactId +
                "\nmode" + mSimMode +
                "\n+numbers:" + mNumbers.toString() +
                "\npID:" + mPhoneIds.toString() +
                "\nDate" + mDate;
    }
}
