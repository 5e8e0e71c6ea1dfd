// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry here serves: the published parameters are read from a template file.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A fetch takes the parameters from loadFetchedParameters() and keeps them aside; activate() makes
 * them the active ones that getAll() answers. Every task completes at once; a fetch whose
 * template can't be read fails.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private boolean fetchedActivated;
    private long fetchTimeMillis = -1L;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(fetchTimeMillis, settings);
    }

    public Task<Void> fetch() {
        return fetch(settings.getMinimumFetchIntervalInSeconds());
    }

    /**
     * Fetches unless the last fetch is younger than minimumFetchIntervalInSeconds, in which case
     * the parameters fetched then are kept. A template that can't be read fails the task and keeps
     * the parameters fetched before.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (fetchTimeMillis < 0 || now - fetchTimeMillis >= minimumFetchIntervalInSeconds * 1000L) {
            Map<String, String> parameters;
            try {
                parameters = loadFetchedParameters();
            } catch (IOException | RuntimeException e) {
                return Tasks.forException(e);
            }
            // Parameters equal to the last fetched ones are no new template to activate.
            if (!parameters.equals(fetched)) {
                fetched = parameters;
                fetchedActivated = false;
            }
            fetchTimeMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** The result is true when fetched parameters not yet activated became the active ones. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetchedActivated) {
            return Tasks.forResult(false);
        }
        active = new HashMap<>(fetched);
        fetchedActivated = true;
        return Tasks.forResult(true);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        return fetch.isSuccessful() ? activate() : Tasks.<Boolean>forException(fetch.getException());
    }

    /**
     * Only the active fetched values; unlike the real getAll, no in-app defaults are merged in,
     * since this stub takes none.
     */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    /**
     * The parameters a fetch receives: those of the published template, a JSON object of parameter
     * name to string value, named by the system property remoteconfig.template or else the
     * environment variable REMOTE_CONFIG_TEMPLATE. With neither set, none are published.
     */
    private Map<String, String> loadFetchedParameters() throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String template = System.getProperty("remoteconfig.template", System.getenv("REMOTE_CONFIG_TEMPLATE"));
        if (template == null || template.isEmpty()) {
            return parameters;
        }
        JsonObject object = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            parameters.put(entry.getKey(), entry.getValue().getAsString());
        }
        return parameters;
    }
}
