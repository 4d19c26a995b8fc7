// Stand-in for LitePal's UpdateOrDeleteCallback (org.litepal).
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
