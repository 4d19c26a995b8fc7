/*
 * A serializable name and number pair compared by value: equals and hashCode both use the two
 * public fields, with null matching only null, so equal pairs hash alike.
 */
package com.evnotec.contact.entities;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    private static final long serialVersionUID = -6621119429160262383L;
    public String mName;
    public String mNumber;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // ContactInfo.
        if (getClass() != obj.getClass())
            return false;
        final ContactInfo other = (ContactInfo) obj;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mNumber == null) {
            if (other.mNumber != null)
                return false;
        } else if (!mNumber.equals(other.mNumber))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Both fields null gives 31 * (31 * 1 + 0) + 0 = 961.
        int result = 1;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mNumber == null) ? 0 : mNumber.hashCode());
        return result;
    }


}
