// Stand-in for LitePal's SaveCallback (org.litepal).
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
