// Stand-in for LitePal's DatabaseListener (org.litepal).
package org.litepal.tablemanager.callback;

public interface DatabaseListener {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);
}
