// Stand-in for Firebase Remote Config's internal config set zzeo (not served): values plus the time they were fetched.
package com.google.android.gms.internal.firebase_remote_config;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class zzeo {
    public final JSONObject configs;
    private final Date fetchTime;

    zzeo(JSONObject configs, Date fetchTime) {
        this.configs = configs;
        this.fetchTime = fetchTime;
    }

    public static Builder zzcs() {
        return new Builder();
    }

    public Date zzcq() {
        return fetchTime;
    }

    public static final class Builder {
        private Map<String, String> values = new HashMap<>();
        private Date fetchTime = new Date();

        public Builder zzc(Map<String, String> values) {
            this.values = new HashMap<>(values);
            return this;
        }

        public zzeo zzcu() throws JSONException {
            JSONObject configs = new JSONObject();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                configs.put(entry.getKey(), entry.getValue());
            }
            return new zzeo(configs, fetchTime);
        }
    }
}
