/*
 * Reads and edits contacts through the legacy android.provider.Contacts provider, using its
 * People, Phones, ContactMethods and Organizations tables. The overridden getters return fixed
 * URIs, column projections, an order column, and a name where clause with its matching arguments.
 * Each query method opens a ContentResolver cursor and reads the rows into a list of strings. Most
 * also build a map from each string to its ContactType and store both on the given ContactSet,
 * closing any opened cursor in finally. Exceptions are swallowed: a failure before the setters run
 * leaves the ContactSet unchanged, and methods that return a value return null.
 */
package com.evnotec.contact.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.entities.ContactType;
import com.evnotec.contact.interfaces.ContactAccessor;
import com.evnotec.contact.util.StringUtil;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Beyond the inherited mContext, it holds only the static projections below, so no cursor or
 * result stays open between calls.
 */
public class ContactAccessorSdk3_4 extends ContactAccessor {
    private static final String DEBUG_TAG ="ViaFly_ContactAccessor";
    
    public ContactAccessorSdk3_4(Context context) {
        super(context);
    }

    /**
     * Returned by getContactProjection; the index comments mark column 0 as the name and column 1
     * as the row id.
     */
    private static final String[] contactProjection = new String[] {
        Contacts.People.NAME, // Index_contactName
        Contacts.People._ID // Index_ID
    };

    /**
     * Single column; queryContactIdByNumber reads it by position 0, so it must stay first.
     */
    private static final String[] personProjection = new String[] {
        Contacts.Phones.PERSON_ID
    };

    private static final String[] lookUpProjection = new String[] {
        Contacts.People.DISPLAY_NAME
    };

    /**
     * queryPhoneSet reads this array by position: [0] is the number, [1] the type and [4] the
     * label, so reordering entries changes which columns it reads.
     */
    private static final String[] phoneProjection = new String[] {
          Contacts.Phones.NUMBER//号码
        , Contacts.Phones.TYPE//号码的类型，有家庭，商务，还有其他用户自定义的类型
        , Contacts.Phones.NAME//号码的别名
        , Contacts.Phones.PERSON_ID//所在用户的id
        , Contacts.Phones.LABEL//标签内容（用户自定义的标签内容）
    };

    /**
     * Mixes People and Phones column names for a query on the People URI; queryPhoneNumberByName
     * reads only the NUMBER column from it.
     */
    private static final String[] nameLookupProjection = new String[] {
        Contacts.People._ID, Contacts.People.NAME, Contacts.Phones.NUMBER,
        Contacts.Phones.TYPE, Contacts.Phones.LABEL
    };

    /**
     * The person's primary number column on the People table, read by hasContactNumber.
     */
    private static final String[] numberProjection = new String[] {
        Contacts.People.NUMBER
    };

    @Override
    protected Uri getContactFilterUri() {
        return Contacts.Phones.CONTENT_FILTER_URL;
    }

    @Override
    protected String[] getContactProjection() {
        return contactProjection;
    }

    @Override
    public String[] getContactSetWhereParams(String input, boolean fuzzySearch) {
        // Wraps the processed input in % on both sides, so if the StringUtil helpers return "ab",
        // the single argument becomes "%ab%".
        if (fuzzySearch) {
            // Fuzzy searches are bounded by % on both sides so the filtered input can match
            // anywhere in the name. This pairs with the "like ?" clause from
            // getContactSetWhereStr(true); the plain "= ?" clause takes the raw input.
            String input_template = "%" + StringUtil.addWildcard(StringUtil.filterFixedNumber(input)) + "%";
            return new String[] { input_template };
        } else {
            // Exact matches pass the input unchanged, including null, for the "= ?" clause.
            return new String[] { input };
        }
    }

    @Override
    public Uri getContactUri() {
        return Contacts.People.CONTENT_URI;
    }

    @Override
    protected String[] getLookUpProjection() {
        return lookUpProjection;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Uri getLookUpUri() {
        // Same table as getContactUri, so lookups and contact-set queries read the same People
        // rows.
        return Contacts.People.CONTENT_URI;
    }

    @Override
    public String[] getPhoneProjection() {
        return phoneProjection;
    }

    @Override
    public Uri getPhoneUri() {
        return Contacts.Phones.CONTENT_URI;
    }

    @Override
    public boolean hasContactNumber(String contactName) {
        // Stays false on a null cursor, an empty result or any exception; it becomes true only
        // when a row whose NAME equals contactName exactly has a non-null primary NUMBER.
        boolean bResult = false;
        @SuppressWarnings("deprecation")
        Cursor cursor = null;
        try {
            // The name is bound as a selection argument rather than concatenated, so quotes in a
            // name cannot alter the clause.
            cursor = mContext.getContentResolver().query(Contacts.People.CONTENT_URI,
                                                           numberProjection,
                                                           Contacts.People.NAME + " = ?",
                                                           new String[] { contactName },
                                                           Contacts.People.NAME);
            if (cursor == null) {
                bResult = false;
                Logging.d(DEBUG_TAG,"has_contact_number_16 ----------------------- cursor is null");
            } else if (0 == cursor.getCount()) {
            	bResult = false;
                Logging.d(DEBUG_TAG,"has_contact_number_16 ----------------------- cursor size is 0");
            } else {
                // the first row with a number decides the result
                while (cursor.moveToNext()) {
                    String number = cursor.getString(cursor.getColumnIndex(Contacts.People.NUMBER));
                    if (number != null) {
                    	bResult = true;
                    	break;
                    } else {
                        bResult = false;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on success and on a swallowed exception alike, so the cursor is released on
            // every path where it was opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bResult;
    }

    @Override
    public void insertNewContacts(String name, String number) {
        // Does not write to the provider: it launches the insert activity with the name and number
        // prefilled, and the contact is saved only if the user completes that screen.
        try {
            Uri theContactsUri = Contacts.People.CONTENT_URI;
            Intent theIntent = new Intent(Intent.ACTION_INSERT, theContactsUri);
            if (name != null) { 
                theIntent.putExtra(Contacts.People.NAME, name);
            }
            if (number != null) { 
                // Null name or number is simply left out of the intent, while the phone type is
                // always set to mobile, even when no number is given.
                theIntent.putExtra("phone", number);
            }
            theIntent.putExtra("phone_type", Contacts.Phones.TYPE_MOBILE);
            // NEW_TASK is needed because mContext may not be an Activity, and starting an activity
            // from a non-Activity context without it throws; CLEAR_WHEN_TASK_RESET lets the editor
            // be cleared when its task is reset.
            theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
            // Failures such as no activity handling ACTION_INSERT are caught and ignored, so
            // callers get no signal.
            mContext.startActivity(theIntent);
        } catch (Exception e) {}
    }

    @Override
    public void queryAddreSet(ContactSet contactSet, String id) {
        ArrayList<String> _addres = new ArrayList<String>();
        HashMap<String, ContactType> _HashMap = new HashMap<String, ContactType>();
        Cursor addreCursor = null;
        try {
            if (id != null) {
                // Builds the person's contact-methods sub-directory, people/<id>/contact_methods,
                // which holds every method kind; the loop keeps only postal addresses.
                Uri addreUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, id + "/"
                        + Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                ContentResolver resolver = mContext.getContentResolver();
                addreCursor = resolver.query(addreUri, null, null, null, null);
                // Checks column count rather than row count, so a person with no contact methods
                // still gets empty address lists and maps set on the ContactSet.
                if (addreCursor != null && addreCursor.getColumnCount() != 0) {
                    while (addreCursor.moveToNext()) {
                        String addre = addreCursor.getString(addreCursor
                                .getColumnIndex(Contacts.People.ContactMethods.DATA));
                        int kind = addreCursor.getInt(addreCursor
                                .getColumnIndex(Contacts.People.ContactMethods.KIND));
                        // Emails and other method kinds share this directory and are skipped here;
                        // queryEmailSet reads them separately.
                        if (kind != Contacts.KIND_POSTAL)
                            continue;
                        int type = addreCursor.getInt(addreCursor
                                .getColumnIndex(Contacts.People.ContactMethods.TYPE));
                        ContactType ct = new ContactType();
                        ct.setTypeInt(type);
                        // Only custom types carry a user-defined label; for the built-in types the
                        // integer type alone identifies the kind.
                        if (type == Contacts.ContactMethods.TYPE_CUSTOM) {
                            String str = addreCursor.getString(addreCursor
                                    .getColumnIndex(Contacts.People.ContactMethods.LABEL));
                            ct.setTypeStr(str);
                        }
                        // A duplicate address appears twice in the list, but the map keeps only
                        // the type from its last row.
                        if (addre != null) {
                            _HashMap.put(addre, ct);
                            _addres.add(addre);
                        }
                    }
                    contactSet.setAddres(_addres);
                    contactSet.setAddresTypeHashMap(_HashMap);
                }
            }
        } catch (Exception e) {
        } finally {
            if (addreCursor != null) {
                addreCursor.close();
            }
        }
    }
    
    @Override
    public String queryContactIdByNumber(String number) {
        Cursor personCursor = null;
        String id = null;
        try {
            if (number != null) {
                ContentResolver resolver = mContext.getContentResolver();
                StringBuilder sb = new StringBuilder();
                // The number column is qualified with the "phones" table name, so the clause reads
                // "phones.number = ?" against the provider's joined query.
                sb.append("phones").append("." + Contacts.Phones.NUMBER)
                        .append(" = ?");
                personCursor = resolver.query(Contacts.Phones.CONTENT_URI, personProjection,
                        sb.toString(), new String[] { number }, null);
                if (personCursor == null) {
                    Logging.d("ViaFly_ContactAccessor", "queryContactId_16---------cursor is null");
                } else if (personCursor.getCount() == 0) {
                    Logging.d("ViaFly_ContactAccessor", "queryContactId_16---------cursor count is 0");
                } else {
                    // No sort order is given, so when several people share a number, the one
                    // returned depends on the provider's row order.
                    if (personCursor.moveToNext()) {
                        id = personCursor.getString(0);
                    }
                }
            } else {
            	Logging.d("ViaFly_ContactAccessor", "queryContactId_16----------id is null");
            }
        } catch (Exception e) {
            // Returning here still runs the finally block, so the cursor is closed before the null
            // reaches the caller.
            return null;
        } finally {
            if (personCursor != null) {
                personCursor.close();
            }
        }
        return id;
    }

    @Override
    public void queryDepartmentSet(ContactSet contactSet, String id) {
        ArrayList<String> _departments = new ArrayList<String>();
        HashMap<String, ContactType> _HashMap = new HashMap<String, ContactType>();
        Cursor organiCursor = null;
        try {
            if (id != null) {
                // Filters the Organizations table by owner rather than using a per-person
                // sub-directory URI.
                String whereName = Contacts.Organizations.PERSON_ID + " = ?";
                ContentResolver resolver = mContext.getContentResolver();
                organiCursor = resolver.query(Contacts.Organizations.CONTENT_URI, null,
                        whereName, new String[] { id }, null);
                if (organiCursor == null) {
                    Log.d(DEBUG_TAG, "queryDepartment_16----DepartmentCursor is null");
                } else if (organiCursor.getCount() == 0) {
                    Log.d(DEBUG_TAG, "queryDepartment_16----DepartmentCursor count is 0");
                } else {
                    while (organiCursor.moveToNext()) {
                        String department = "";
                        String company = organiCursor.getString(organiCursor
                                .getColumnIndex(Contacts.Organizations.COMPANY));
                        String title = organiCursor.getString(organiCursor
                                .getColumnIndex(Contacts.Organizations.TITLE));
                        int type = organiCursor.getInt(organiCursor
                                .getColumnIndex(Contacts.Organizations.TYPE));
                        ContactType ct = new ContactType();
                        ct.setTypeInt(type);
                        if (type == Contacts.Organizations.TYPE_CUSTOM) {
                            String str = organiCursor
                                    .getString(organiCursor
                                            .getColumnIndex(Contacts.Organizations.LABEL));
                            ct.setTypeStr(str);
                        }
                        // Company is appended as is, and title follows with a trailing space:
                        // company "Co" and title "Lead" give "CoLead ", company only gives "Co",
                        // and title only gives "Lead ".
                        if (company != null) {
                            department += company;
                        }
                        if (title != null) {
                            department += title + " ";
                        }
                        // Rows with neither company nor title give an empty string and are dropped
                        // from both the list and the map.
                        if (department.length() > 0) {
                            _HashMap.put(department, ct);
                            _departments.add(department);
                        }
                    }
                    // Set only when at least one row came back; with zero rows, the ContactSet
                    // keeps its previous departments.
                    contactSet.setDepartments(_departments);
                    contactSet.setDepartmentsTypeHashMap(_HashMap);
                }
                organiCursor.close();
            } else {
            	Log.d("ViaFly_ContactAccessor", "queryDepartment_16----id is null");
            }
        } catch (Exception e) {
        } finally {
            if (organiCursor != null) {
                organiCursor.close();
            }
        }
    }

    @Override
    public void queryEmailSet(ContactSet contactSet, String id) {
        ArrayList<String> _emails = new ArrayList<String>();
        HashMap<String, ContactType> _HashMap = new HashMap<String, ContactType>();
        Cursor emailCursor = null;
        try {
            if (id != null) {
                ContentResolver resolver = mContext.getContentResolver();
                // CONTENT_EMAIL_URI already restricts rows to the email kind, so unlike
                // queryAddreSet, no KIND check is needed in the loop.
                emailCursor = resolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, null,
                        Contacts.ContactMethods.PERSON_ID + " = ?", new String[] { id }, null);
                if (emailCursor == null) {
                    Logging.d("ViaFly_ContactAccessor", "queryEmail_16----addreCursor is null");
                } else if (emailCursor.getCount() == 0) {
                    Logging.d("ViaFly_ContactAccessor", "queryEmail_16----addreCursor count is 0");
                } else {
                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor
                                .getColumnIndex(Contacts.ContactMethods.DATA));
                        int type = emailCursor.getInt(emailCursor
                                .getColumnIndex(Contacts.ContactMethods.TYPE));
                        ContactType ct = new ContactType();
                        ct.setTypeInt(type);
                        if (type == Contacts.ContactMethods.TYPE_CUSTOM) {
                            String str = emailCursor.getString(emailCursor
                                    .getColumnIndex(Contacts.ContactMethods.LABEL));
                            ct.setTypeStr(str);
                        }
                        if (email != null) {
                            _HashMap.put(email, ct);
                            _emails.add(email);
                        }
                    }
                }
                // Placed outside the row checks, so a person with no emails still gets empty email
                // lists and maps set.
                contactSet.setEmails(_emails);
                contactSet.setEmailsTypeHashMap(_HashMap);
                Logging.d("ViaFly_ContactAccessor", "queryEmail_16----addreCursor count size = " + emailCursor.getCount());
            } else {
            	Logging.d("ViaFly_ContactAccessor", "queryEmail_16----id is null");
            }
        } catch (Exception e) {
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
    }

    @Override
    public ArrayList<String> queryPhoneNumberByName(String contactName) {
        StringBuilder builder = new StringBuilder();
        // When contactName is null, the clause has no placeholder, so no selection arguments are
        // passed.
        builder.append(Contacts.People.NAME).append(contactName == null ? " = NULL" : " = ?");
        String[] selectionArgs = contactName == null ? null : new String[] { contactName };

        ArrayList<String> _phones = new ArrayList<String>();
        Cursor phoneCursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            phoneCursor = resolver.query(Contacts.People.CONTENT_URI, nameLookupProjection,
                    builder.toString(), selectionArgs, Contacts.People.NAME);
            if (phoneCursor == null) {
            	Logging.d("ViaFly_ContactAccessor", "queryPhoneNumberByName_16-------cursor is null");
            } else if (phoneCursor.getCount() == 0) {
            	Logging.d("ViaFly_ContactAccessor", "queryPhoneNumberByName_16-------cursor getCount == 0");
            } else {
                while (phoneCursor.moveToNext()) {
                    // Adds the column value even when it is null, so the list can hold null
                    // entries for people without a primary number.
                    _phones.add(phoneCursor.getString(phoneCursor
                            .getColumnIndex(Contacts.Phones.NUMBER)));
                }
                Logging.d("ViaFly_ContactAccessor", "queryPhoneNumberByName_16-------cursor getCount = " + phoneCursor.getCount());
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return _phones;
    }

    @Override
    public void queryPhoneSet(ContactSet contactSet, String id) {
        ArrayList<String> _phones = new ArrayList<String>();
        HashMap<String, ContactType> _HashMap = new HashMap<String, ContactType>();
        Cursor phoneCursor = null;
        try {
            if (id != null) {
                ContentResolver resolver = mContext.getContentResolver();
                // Uses the getters so the URI and projection indexes read below come from the same
                // phoneProjection array.
                phoneCursor = resolver.query(getPhoneUri(), getPhoneProjection(),
                        Contacts.Phones.PERSON_ID + " = ?", new String[] { id }, null);
                if (phoneCursor == null) {
                	Logging.d("ViaFly_ContactAccessor", "queryPhone_16----phoneCursor is null");
                } else if (phoneCursor.getCount() == 0) {
                	Logging.d("ViaFly_ContactAccessor", "queryPhone_16----phoneCursor count is 0");
                } else {
                    while (phoneCursor.moveToNext()) {
                        String phone = phoneCursor.getString(phoneCursor
                                .getColumnIndex(getPhoneProjection()[0]));
                        int type = phoneCursor.getInt(phoneCursor
                                .getColumnIndex(getPhoneProjection()[1]));
                        ContactType ct = new ContactType();
                        ct.setTypeInt(type);
                        if (type == Contacts.Phones.TYPE_CUSTOM) {
                            String str = phoneCursor.getString(phoneCursor
                                    .getColumnIndex(getPhoneProjection()[4]));
                            ct.setTypeStr(str);
                        }
                        // Null numbers are skipped; a number listed twice stays twice in the list,
                        // but maps to the type of its last row.
                        if (phone != null) {
                            _HashMap.put(phone, ct);
                            _phones.add(phone);
                        }
                    }
                }
                // Empty lists are set when the person has no phone rows, replacing any numbers the
                // ContactSet held before.
                contactSet.setNumbers(_phones);
                contactSet.setNumberTypeHashMap(_HashMap);
                Logging.d("ViaFly_ContactAccessor", "queryPhone_16----phoneCursor count size = " + phoneCursor.getCount());
            } else {
                Logging.d("ViaFly_ContactAccessor", "queryPhone_20----id is null");
            }
        } catch (Exception e) {
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    @Override
    public String getContactSetWhereStr(boolean fuzzySearch) {
        if (fuzzySearch) {
            return Contacts.People.NAME + " " + "like ?";
        } else {
            return Contacts.People.NAME + " " + "= ?";
        }

    }

	@Override
	protected String getOrderByKey() {
		// Sorts by the same NAME column that the where clauses match on.
		return Contacts.People.NAME;
	}
}
