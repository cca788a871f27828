// Stand-in for the vendor OS's event-report service: each event is written to the log.
package com.huawei.android.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class HiViewEx {
    public static HiEvent byJson(int id, JSONObject json) {
        return new HiEvent(id, String.valueOf(json));
    }

    public static HiEvent byJson(int id, String json) {
        return new HiEvent(id, json);
    }

    public static void report(HiEvent event) {
        Log.i("HiViewEx", "event " + event.id + " " + event.json + (event.pkg == null ? "" : " from " + event.pkg));
    }

    public static class HiEvent {
        private final int id;
        private final String json;
        private String pkg;

        HiEvent(int id, String json) {
            this.id = id;
            this.json = json;
        }

        public HiEvent putAppInfo(Context context) {
            pkg = context == null ? null : context.getPackageName();
            return this;
        }
    }
}
