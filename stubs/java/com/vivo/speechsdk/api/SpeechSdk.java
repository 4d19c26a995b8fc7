/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.api;

import android.content.Context;
import android.os.Bundle;

public final class SpeechSdk {
    private static volatile SdkParams params;

    private SpeechSdk() {
    }

    /** Keeps the parameters and reports success; nothing is contacted. */
    public static void init(Context context, SdkParams sdkParams, InitListener listener) {
        params = sdkParams;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static boolean isInit() {
        return params != null;
    }

    public static final class SdkParams {
        private final Bundle values;

        private SdkParams(Bundle values) {
            this.values = values;
        }

        public static final class Builder {
            private final Bundle values = new Bundle();

            public Builder withVaid(String v) { values.putString("vaid", v); return this; }
            public Builder withModel(String v) { values.putString("model", v); return this; }
            public Builder withSysVer(String v) { values.putString("sys_ver", v); return this; }
            public Builder withAppVer(String v) { values.putString("app_ver", v); return this; }
            public Builder withProduct(String v) { values.putString("product", v); return this; }
            public Builder withAnVer(String v) { values.putString("an_ver", v); return this; }
            public Builder withNetEnable(boolean v) { values.putBoolean("net_enable", v); return this; }
            public Builder withDebugEnable(boolean v) { values.putBoolean("debug_enable", v); return this; }
            public Builder withLogValue(int v) { values.putInt("log_value", v); return this; }
            public Builder withPkg(String v) { values.putString("pkg", v); return this; }
            public Builder add(String key, String v) { values.putString(key, v); return this; }

            public SdkParams build() {
                return new SdkParams(new Bundle(values));
            }
        }
    }
}
