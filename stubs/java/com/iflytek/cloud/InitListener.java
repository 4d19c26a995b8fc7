/* Stand-in for the iFlytek MSC speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
