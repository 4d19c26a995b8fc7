/*
 * Immutable value that ties one phone number to its contact's id and name, the number's own id and
 * its type; every field is set once in the constructor and only read afterwards.
 */
package com.evnotec.contact.entities;

/**
 * 联系人的一个号码（date 未使用）
 */
public class ContactItem {
    private final String contactId;
    private final String contactName;
    private final String phoneId;
    private final String phoneNumber;
    private final ContactType numberType;

    public ContactItem(String contactId, String contactName, String phoneId, String phoneNumber,
            String date, ContactType numberType) {
        // No argument is checked, so any field may be null and its getter then returns null.
        this.contactId = contactId;
        this.contactName = contactName;
        this.phoneId = phoneId;
        this.phoneNumber = phoneNumber;
        this.numberType = numberType;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ContactType getNumberType() {
        return numberType;
    }
}
