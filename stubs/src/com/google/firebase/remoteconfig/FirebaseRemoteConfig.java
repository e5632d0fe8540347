package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config, which needs a Firebase project and its servers. Defaults
 * come from the app's XML (defaultsMap of entry key/value); fetchAndActivate reads the Java
 * properties file that the system property "remoteconfig.values" names, and without it there is
 * nothing remote and the fetch fails. Fetched values win over defaults and report
 * VALUE_SOURCE_REMOTE. Both are kept, as Firebase keeps them on disk, in the app's
 * "firebase_remote_config" preferences.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static FirebaseRemoteConfig instance;
    private final Application app;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis;

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
    }

    /**
     * Needs no FirebaseApp here, unlike Firebase, whose getInstance throws IllegalStateException
     * when the default FirebaseApp is not initialised.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    private SharedPreferences store() {
        return app.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int xmlResourceId) {
        SharedPreferences.Editor defaults = store().edit();
        try (XmlResourceParser parser = app.getResources().getXml(xmlResourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                    defaults.putString("default." + key, "");
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.putString("default." + key, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
            defaults.commit();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Fetches and activates; within the minimum interval of the last fetch it keeps what it has. */
    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        if (lastFetchMillis != 0 && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(false);
        }
        String path = System.getProperty("remoteconfig.values");
        if (path == null) {
            return Tasks.forException(new IOException("No remote config source is set"));
        }
        Properties values = new Properties();
        try (Reader reader = new FileReader(path)) {
            values.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        SharedPreferences.Editor fetched = store().edit();
        for (String key : store().getAll().keySet()) {
            if (key.startsWith("fetched.")) {
                fetched.remove(key);
            }
        }
        for (String key : values.stringPropertyNames()) {
            fetched.putString("fetched." + key, values.getProperty(key));
        }
        fetched.commit();
        lastFetchMillis = now;
        return Tasks.forResult(true);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (store().contains("fetched." + key)) {
            return new FirebaseRemoteConfigValue(store().getString("fetched." + key, ""), VALUE_SOURCE_REMOTE);
        }
        if (store().contains("default." + key)) {
            return new FirebaseRemoteConfigValue(store().getString("default." + key, ""), VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public String getString(String key) {
        return getValue(key).asString();
    }
}
