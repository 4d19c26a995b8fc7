/*
 * Callback for a finished contact query, given column names and a canGoBack flag.
 */
package com.evnotec.contact.interfaces;

public interface ContactListener {

	public void onContactQueryFinish(String[] columnNames, boolean canGoBack);
}
