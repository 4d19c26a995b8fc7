/*
 * Reads the device contacts through Android's ContactsContract provider and fills in the query
 * hooks that the ContactAccessor base class declares. The base class receives URIs, projections, a
 * sort key and a selection string with matching arguments from the small getters here. The query
 * methods each open a ContentResolver cursor for one contact id, name or number. The per-id
 * methods turn each row into a string plus a ContactType, then store a list and a value-to-type
 * map on the caller's ContactSet. Cursors are closed in finally blocks, and exceptions are printed
 * rather than rethrown. One method opens the system screen for adding a contact instead of
 * querying.
 */
package com.evnotec.contact.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.entities.ContactType;
import com.evnotec.contact.interfaces.ContactAccessor;
import com.evnotec.contact.util.StringUtil;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backs the base accessor's abstract hooks with ContactsContract tables; the only state it uses is
 * the inherited mContext for resolver access and starting activities.
 */
public class ContactAccessorSdk5 extends ContactAccessor {

    /**
     * Display name plus id, handed to the base class through getContactProjection.
     */
    private static final String[] contactProjection = new String[]{
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
    /**
     * Lets queryPhoneNumberByName read the id and the has-phone flag from one contact row.
     */
    private static final String[] contactIdHasPhoneProjection = new String[]{ContactsContract.Contacts._ID,
            ContactsContract.Contacts.HAS_PHONE_NUMBER};
    /**
     * Used by queryContactIdByNumber, which reads this single column by index 0.
     */
    private static final String[] contactIdProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
    private static final String[] displayNameProjection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
    /**
     * The order matters: queryPhoneSet reads columns by index into this array (0 number, 1 type, 4
     * label), so reordering it changes which column each read returns.
     */
    private static final String[] phoneProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.LABEL};

    /**
     * Used by hasContactNumber, which reads only the has-phone flag.
     */
    private static final String[] hasPhoneNumberProjection = new String[]{ContactsContract.Contacts.HAS_PHONE_NUMBER};

    public ContactAccessorSdk5(Context context) {
        super(context);
    }

    @Override
    protected Uri getContactFilterUri() {
        return ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
    }

    @Override
    protected String[] getContactProjection() {
        return contactProjection;
    }

    @Override
    public String[] getContactSetWhereParams(String contactName, boolean matchInput) {
        if (matchInput) {
            contactName = StringUtil.filterFixedNumber(contactName);
            contactName = StringUtil.addWildcard(contactName);
            return new String[]{'%' + contactName + '%'};
        } else {
            return new String[]{contactName};
        }
    }

    @Override
    public Uri getContactUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    protected String[] getLookUpProjection() {
        return displayNameProjection;
    }

    @Override
    protected Uri getLookUpUri() {
        return ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
    }

    @Override
    protected String getOrderByKey() {
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            return "sort_key";
        } else {
            return ContactsContract.Contacts.DISPLAY_NAME;
        }
    }

    @Override
    public String[] getPhoneProjection() {
        return phoneProjection;
    }

    @Override
    public Uri getPhoneUri() {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    }

    @Override
    public boolean hasContactNumber(String contactName) {
        boolean returnFlag = false;
        Cursor c = null;
        try {
            // Exact display-name match. When several contacts share the name, the first row with a
            // number decides the result.
            c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, hasPhoneNumberProjection,
                    ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{contactName}, getOrderByKey());
            // The early returns still pass through the finally block, which skips close when the
            // cursor is null.
            if (c == null) {
                Logging.d("ViaFly_ContactAccessor",
                        "has_contact_number_20 ----------------------- cursor is null");
                return false;
            }
            if (c.getCount() == 0) {
                Logging.d("ViaFly_ContactAccessor",
                        "has_contact_number_20 ----------------------- cursor size is 0");
                return false;
            }
            // returnFlag starts false and is reset to false on rows without a number, so the
            // result is false unless the loop breaks on a positive flag.
            while (c.moveToNext()) {
                int num = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (num > 0) {
                    returnFlag = true;
                    break;
                } else {
                    returnFlag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnFlag;
    }

    @Override
    public void insertNewContacts(String name, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            if (null != name) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            }
            if (null != number) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            }
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that
            // is not an Activity, and mContext is not known to be one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryAddreSet(ContactSet contactSet, String id) {
        ArrayList<String> address = new ArrayList<String>();
        HashMap<String, ContactType> addressTypeHashMap = new HashMap<String, ContactType>();
        Cursor otherInfoCursor = null;
        try {
            if (id == null) {
                Logging.d("ViaFly_ContactAccessor", "queryOtherInfoSet_20----id is null");
            } else {
                // A null projection returns all columns, which covers the seven address parts plus
                // TYPE and LABEL read below.
                otherInfoCursor = mContext.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
                                + " = ?",
                        new String[]{id,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                        null);

                if (otherInfoCursor == null) {
                    Logging.d("ViaFly_ContactAccessor",
                            "queryOtherInfo_20----otherInfoCursor is null");
                } else {
                    if (otherInfoCursor.getCount() == 0) {
                        Logging.d("ViaFly_ContactAccessor",
                                "queryOtherInfo_20----otherInfoCursor is 0");
                    } else {
                        while (otherInfoCursor.moveToNext()) {
                            String content = "";
                            String street = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                            String POBox = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                            String neighborhood = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
                            String city = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                            String region = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                            String postcode = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                            String country = otherInfoCursor
                                    .getString(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                            int type = otherInfoCursor
                                    .getInt(otherInfoCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                            ContactType contactType = new ContactType();
                            contactType.setTypeInt(type);
                            // The free-text label is read only for custom types; for the other
                            // types the ContactType carries just the integer.
                            if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
                                String typeStr = otherInfoCursor
                                        .getString(otherInfoCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                                contactType.setTypeStr(typeStr);
                            }

                            // The parts are joined in the order PO box, street, neighborhood,
                            // city, region, country, postcode, each followed by a space, and null
                            // parts are skipped. Example: street "1 Main St", city "Springfield",
                            // postcode "12345" gives "1 Main St Springfield 12345 " with a
                            // trailing space.
                            if (POBox != null) {
                                content += POBox + " ";
                            }
                            if (street != null) {
                                content += street + " ";
                            }
                            if (neighborhood != null) {
                                content += neighborhood + " ";
                            }
                            if (city != null) {
                                content += city + " ";
                            }
                            if (region != null) {
                                content += region + " ";
                            }
                            if (country != null) {
                                content += country + " ";
                            }
                            if (postcode != null) {
                                content += postcode + " ";
                            }

                            // A row whose parts are all null yields an empty string and is
                            // dropped. Two rows with the same text both go into the list, but the
                            // map keeps only the later row's type.
                            if (content.length() > 0) {
                                addressTypeHashMap.put(content, contactType);
                                address.add(content);
                            }
                        }
                    }
                }
                // This is reached for an empty cursor too, so the ContactSet then receives an
                // empty list and an empty map.
                contactSet.setAddres(address);
                contactSet.setAddresTypeHashMap(addressTypeHashMap);
                Logging.d("ViaFly_ContactAccessor", "queryOtherInfo_20----otherInfoCursor count size = "
                        + otherInfoCursor.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (otherInfoCursor != null) {
                otherInfoCursor.close();
            }
        }
    }

    @Override
    public String queryContactIdByNumber(String number) {
        Cursor contactCursor = null;
        String selection = null;

        try {
            selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
            if (null == number) {
                Logging.d("ViaFly_ContactAccessor", "queryContactId_20----id is null");
            } else {
                contactCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        contactIdProjection, selection, new String[]{"%" + number}, null);
                if (contactCursor == null) {
                    Logging.d("ViaFly_ContactAccessor", "queryContactId_20--------cursor is null");
                } else {
                    if (contactCursor.getCount() == 0) {
                        Logging.d("ViaFly_ContactAccessor",
                                "queryContactId_20--------cursor count is 0");
                    } else {
                        // The loop returns on the first row. The finally block still closes the
                        // cursor before the id reaches the caller.
                        while (contactCursor.moveToNext()) {
                            return contactCursor.getString(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return null;
    }

    @Override
    public void queryDepartmentSet(ContactSet contactSet, String id) {
        Cursor departmentCursor = null;
        ArrayList<String> departments = new ArrayList<String>();
        HashMap<String, ContactType> departmentsTypeHashMap = new HashMap<String, ContactType>();
        try {
            if (id == null) {
                Logging.d("ViaFly_ContactAccessor", "queryDepartmentSet_20----id is null");
            } else {
                departmentCursor = mContext.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE
                                + " = ?",
                        new String[]{id,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                        null);

                if (departmentCursor == null) {
                    Logging.d("ViaFly_ContactAccessor",
                            "queryOtherInfo_20----departmentCursor is null");
                } else {
                    if (departmentCursor.getCount() == 0) {
                        Logging.d("ViaFly_ContactAccessor",
                                "queryOtherInfo_20----departmentCursor is 0");
                    } else {
                        while (departmentCursor.moveToNext()) {
                            String content = "";
                            String company = departmentCursor
                                    .getString(departmentCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                            String title = departmentCursor
                                    .getString(departmentCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                            int type = departmentCursor
                                    .getInt(departmentCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                            ContactType contactType = new ContactType();
                            contactType.setTypeInt(type);
                            if (type == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM) {
                                String typeStr = departmentCursor
                                        .getString(departmentCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL));
                                contactType.setTypeStr(typeStr);
                            }

                            // The company is appended with no space after it, and the title gets a
                            // trailing space. Example: company "Acme" with title "Engineer" gives
                            // "AcmeEngineer ", while a company alone gives "Acme".
                            if (company != null) {
                                content += company;
                            }
                            if (title != null) {
                                content += title + " ";
                            }

                            // Rows with neither part are dropped. Duplicate strings keep both list
                            // entries, but the map holds only the last type.
                            if (content.length() > 0) {
                                departmentsTypeHashMap.put(content, contactType);
                                departments.add(content);
                            }
                        }
                    }
                }
                contactSet.setDepartments(departments);
                contactSet.setDepartmentsTypeHashMap(departmentsTypeHashMap);
                Logging.d("ViaFly_ContactAccessor",
                        "queryOtherInfo_20----departmentCursor count size = "
                                + departmentCursor.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (departmentCursor != null) {
                departmentCursor.close();
            }
        }
    }

    @Override
    public void queryEmailSet(ContactSet contactSet, String id) {
        Cursor emailCursor = null;
        ArrayList<String> emails = new ArrayList<String>();
        HashMap<String, ContactType> emailsTypeHashMap = new HashMap<String, ContactType>();
        try {
            if (id == null) {
                Logging.d("ViaFly_ContactAccessor", "queryEmail_20----id is null");
            } else {
                emailCursor = mContext.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);
                if (emailCursor == null) {
                    Logging.d("ViaFly_ContactAccessor", "queryEmail_20----emailCursor is null");
                } else {
                    if (emailCursor.getCount() == 0) {
                        Logging.d("ViaFly_ContactAccessor", "queryEmail_20----emailCursor count is 0");
                    } else {
                        while (emailCursor.moveToNext()) {
                            String email = emailCursor
                                    .getString(emailCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            int type = emailCursor
                                    .getInt(emailCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            ContactType contactType = new ContactType();
                            contactType.setTypeInt(type);
                            if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                                String typeStr = emailCursor
                                        .getString(emailCursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                                contactType.setTypeStr(typeStr);
                            }
                            // Rows with a null address are skipped. A repeated address appears
                            // twice in the list, but the map keeps the later type.
                            if (email != null) {
                                emailsTypeHashMap.put(email, contactType);
                                emails.add(email);
                            }
                        }
                    }
                }
                // This is set even when no rows came back, giving empty collections.
                contactSet.setEmails(emails);
                contactSet.setEmailsTypeHashMap(emailsTypeHashMap);
                Logging.d("ViaFly_ContactAccessor", "queryEmail_20----emailCursor count size = "
                        + emailCursor.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
    }

    @Override
    public ArrayList<String> queryPhoneNumberByName(String name) {
        Cursor contactCursor = null;
        Cursor phoneCursor = null;
        String contactId = null;
        ArrayList<String> phoneSet = new ArrayList<String>();

        String contactSelection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";

        try {
            contactCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    contactIdHasPhoneProjection, contactSelection, new String[]{name}, this.getOrderByKey());
            if (contactCursor == null) {
                Logging.d("ViaFly_ContactAccessor",
                        "queryPhoneNumberByName_20-------contactCursor is null");
            } else {
                if (contactCursor.getCount() == 0) {
                    Logging.d("ViaFly_ContactAccessor",
                            "queryPhoneNumberByName_20-------contactCursor getCount == 0");
                } else {
                    // moveToFirst combined with the unconditional break below runs the body once,
                    // on the first row only, so other contacts sharing the name are ignored.
                    while (contactCursor.moveToFirst()) {
                        contactId = contactCursor.getString(contactCursor
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        int hasPhoneNumber = contactCursor.getInt(contactCursor
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhoneNumber > 0) {
                            String phoneSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
                            // A null projection returns every Phone column; only NUMBER is read
                            // from it.
                            phoneCursor = mContext.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    phoneSelection,
                                    new String[]{contactId},
                                    getOrderByKey());
                            if (phoneCursor == null) {
                                Logging.d("ViaFly_ContactAccessor",
                                        "queryPhoneNumberByName_20-------phoneCursor is null");
                            } else {
                                if (phoneCursor.getCount() == 0) {
                                    Logging.d("ViaFly_ContactAccessor",
                                            "queryPhoneNumberByName_20-------phoneCursor getCount == 0");
                                } else {
                                    while (phoneCursor.moveToNext()) {
                                        String strPhone = phoneCursor
                                                .getString(phoneCursor
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        // Numbers are added without a null check and without
                                        // removing duplicates.
                                        phoneSet.add(strPhone);
                                    }
                                    Logging.d("ViaFly_ContactAccessor",
                                            "queryPhoneNumberByName_20-------count = "
                                                    + phoneCursor.getCount());
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception path returns null, which callers can tell apart from an empty list.
            // The finally block still closes both cursors.
            return null;
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return phoneSet;
    }

    @Override
    public void queryPhoneSet(ContactSet contactSet, String id) {
        Cursor phoneCursor = null;
        ArrayList<String> phones = new ArrayList<String>();
        HashMap<String, ContactType> phonesTypeHashMap = new HashMap<String, ContactType>();
        try {
            if (id == null) {
                Logging.d("ViaFly_ContactAccessor", "queryPhone_20----id is null");
            } else {
                phoneCursor = mContext.getContentResolver().query(this.getPhoneUri(),
                        this.getPhoneProjection(), ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                if (phoneCursor == null) {
                    Logging.d("ViaFly_ContactAccessor", "queryPhone_20----phoneCursor is null");
                } else {
                    if (phoneCursor.getCount() == 0) {
                        Logging.d("ViaFly_ContactAccessor", "queryPhone_20----phoneCursor count is 0");
                    } else {
                        while (phoneCursor.moveToNext()) {
                            // The indexes 0, 1 and 4 pick NUMBER, TYPE and LABEL out of the phone
                            // projection.
                            String phone = phoneCursor.getString(phoneCursor
                                    .getColumnIndex(this.getPhoneProjection()[0]));
                            int type = phoneCursor.getInt(phoneCursor
                                    .getColumnIndex(this.getPhoneProjection()[1]));
                            ContactType contactType = new ContactType();
                            contactType.setTypeInt(type);
                            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                                String typeStr = phoneCursor.getString(phoneCursor
                                        .getColumnIndex(this.getPhoneProjection()[4]));
                                contactType.setTypeStr(typeStr);
                            }
                            if (phone != null) {
                                Logging.d("ViaFly_ContactAccessor", "queryPhone_20  add phone:"
                                        + phone
                                        + " int:"
                                        + contactType.getTypeInt() + " Str:"
                                        + contactType.getTypeStr());
                                // A number stored twice on a contact appears twice in the list,
                                // but the map keeps the type of the later row.
                                phonesTypeHashMap.put(phone, contactType);
                                phones.add(phone);
                            }
                        }
                    }
                }
                // Called even when the cursor was empty, so the ContactSet receives empty
                // collections.
                contactSet.setNumbers(phones);
                contactSet.setNumberTypeHashMap(phonesTypeHashMap);
                Logging.d("ViaFly_ContactAccessor",
                        "queryPhone_20----phoneCursor count size = " + phoneCursor.getCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    @Override
    public String getContactSetWhereStr(boolean matchInput) {
        String contactSetWhereStr = null;
        if (matchInput) {
            contactSetWhereStr = "display_name like ?";
        } else {
            contactSetWhereStr = "display_name = ?";
        }
        return contactSetWhereStr;
    }

}
