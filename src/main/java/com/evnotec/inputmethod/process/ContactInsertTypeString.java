package com.evnotec.inputmethod.process;

import android.content.Context;

import com.evnotec.inputmethod.base.R;

/**
 * Turns numeric type codes for contact phone numbers, emails, addresses and departments into
 * localized labels from string resources. Each kind has its own switch, and any code it does not
 * list falls to a default label. The TYPE_ constants are the phone-number codes, using the same
 * numbering as Android's phone data kind.
 */
public class ContactInsertTypeString {
    public static final int TYPE_ASSISTANT = 19;
    public static final int TYPE_CALLBACK = 8;
    public static final int TYPE_CAR = 9;
    public static final int TYPE_COMPANY_MAIN = 10;
    /**
     * No phone switch case uses this code; a 0 passed to getNumberTypeString gets the default
     * label, which is why the adapter handles code 0 itself before calling.
     */
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_FAX_HOME = 5;
    public static final int TYPE_FAX_WORK = 4;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_ISDN = 11;
    public static final int TYPE_MAIN = 12;
    public static final int TYPE_MMS = 20;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 7;
    public static final int TYPE_OTHER_FAX = 13;
    public static final int TYPE_PAGER = 6;
    public static final int TYPE_RADIO = 14;
    public static final int TYPE_TELEX = 15;
    public static final int TYPE_TTY_TDD = 16;
    public static final int TYPE_WORK = 3;
    public static final int TYPE_WORK_MOBILE = 17;
    public static final int TYPE_WORK_PAGER = 18;

    /**
     * Address codes map 1 to home, 2 to work, and everything else to other, reusing the email
     * label resources; case 3 and the default give the same label.
     */
    public static String getAddreTypeString(Context context, int what) {
        switch (what) {
            case 1:
                return context.getString(R.string.email_type_home);
            case 2:
                return context.getString(R.string.email_type_work);
            case 3:
                return context.getString(R.string.email_type_other);
            default:
                return context.getString(R.string.email_type_other);
        }
    }

    /**
     * Department codes map 1 to work and 2 to other; any other code, including 0, gives the custom
     * label.
     */
    public static String getDepartmentTypeString(Context context, int what) {
        switch (what) {
            case 1:
                return context.getString(R.string.department_type_work);
            case 2:
                return context.getString(R.string.department_type_other);
            default:
                return context.getString(R.string.department_type_custom);
        }
    }

    /**
     * Email codes here map 1 to work, 2 to home, 3 to mobile and 4 to other; any other code also
     * gives other.
     */
    public static String getEmailTypeString(Context context, int what) {
        switch (what) {
            case 1:
                return context.getString(R.string.email_type_work);
            case 2:
                return context.getString(R.string.email_type_home);
            case 3:
                return context.getString(R.string.email_type_mobile);
            case 4:
                return context.getString(R.string.email_type_other);
            default:
                return context.getString(R.string.email_type_other);
        }
    }

    /**
     * Example: code 17 gives the work-mobile label; 0, 21 or a negative code give the other label.
     */
    public static String getNumberTypeString(Context context, int what) {
        switch (what) {
            case TYPE_FAX_WORK:
                return context.getString(R.string.type_fax_work);
            case TYPE_WORK_MOBILE:
                return context.getString(R.string.type_work_mobile);
            case TYPE_FAX_HOME:
                return context.getString(R.string.type_fax_home);
            case TYPE_WORK_PAGER:
                return context.getString(R.string.type_work_pager);
            case TYPE_ASSISTANT:
                return context.getString(R.string.type_assistant);
            case TYPE_MMS:
                return context.getString(R.string.type_mms);
            case TYPE_PAGER:
                return context.getString(R.string.type_pager);
            case TYPE_OTHER:
                return context.getString(R.string.type_other);
            case TYPE_CALLBACK:
                return context.getString(R.string.type_callback);
            case TYPE_CAR:
                return context.getString(R.string.type_car);
            case TYPE_COMPANY_MAIN:
                return context.getString(R.string.type_company_main);
            case TYPE_ISDN:
                return context.getString(R.string.type_isdn);
            case TYPE_MAIN:
                return context.getString(R.string.type_main);
            case TYPE_OTHER_FAX:
                return context.getString(R.string.type_other_fax);
            case TYPE_RADIO:
                return context.getString(R.string.type_radio);
            case TYPE_TELEX:
                return context.getString(R.string.type_telex);
            case TYPE_TTY_TDD:
                return context.getString(R.string.type_tty_tdd);
            case TYPE_HOME:
                return context.getString(R.string.type_home);
            case TYPE_MOBILE:
                return context.getString(R.string.type_mobile);
            case TYPE_WORK:
                return context.getString(R.string.type_work);
            default:
                return context.getString(R.string.type_other);
        }
    }
}
