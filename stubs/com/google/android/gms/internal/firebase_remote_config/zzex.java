// Stand-in for Firebase Remote Config's internal defaults parser zzex (not served): reads a <defaultsMap> XML resource.
package com.google.android.gms.internal.firebase_remote_config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class zzex {
    public static Map<String, String> zza(Context context, int resId) {
        Map<String, String> defaults = new HashMap<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(resId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        defaults.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        return defaults;
    }
}
