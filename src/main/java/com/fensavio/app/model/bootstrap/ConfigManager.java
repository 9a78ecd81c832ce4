package com.fensavio.app.model.bootstrap;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.api.ConfigService;
import com.fensavio.app.model.config.Checkbox;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.data.domain.dto.response.AppConfigResponse;

import java.util.List;

/**
 * Process-wide holder of the client configuration loaded through ConfigService. Every service
 * callback is forwarded to the one current listener.
 */
public class ConfigManager implements ConfigService.ConfigServiceListener {

    private ConfigService configService;
    private ClientConfiguration config;
    private static ConfigManager instance;
    private ConfigListener listener;
    private String configId;

    private ConfigManager() {
        configService = new ConfigService();
    }

    /**
     * Creates the instance lazily on first use. The second null check inside the lock stops a
     * thread that waited on the lock from creating another instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * A non-null listener replaces any earlier one and receives the next outcome, which may come
     * from an earlier load that is still running. A null listener (a load that wants no answer)
     * leaves the waiting listener in place.
     */
    public void load(String configId, ConfigListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        configService.loadAppConfig(configId, this);
    }

    /**
     * Each load is answered once, so the listener is handed out and cleared.
     */
    private ConfigListener takeListener() {
        ConfigListener listener = this.listener;
        this.listener = null;
        return listener;
    }

    @Override
    public void onConfigLoaded(AppConfigResponse response) {

        // The local "config::loaded" broadcast is sent first. The stored fields are updated next,
        // and the listener is called last.
        LocalBroadcastManager.getInstance(FensavioApplication.getInstance().getApplicationContext()).sendBroadcast(new Intent("config::loaded"));
        // configId is taken from the response's user locale, not from the id that was passed to
        // load.
        this.configId = response.getUserLocale();
        this.config = response.getClientConfiguration();
        ConfigListener listener = takeListener();
        if (listener != null) {
            listener.onConfigLoaded(config);
        }
    }

    @Override
    public void onError(String code, String message) {
        ConfigListener listener = takeListener();
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    @Override
    public void onForcedUpdate(int total, int current) {
        ConfigListener listener = takeListener();
        if (listener != null) {
            listener.onProgress(total, current);
        }
    }

    @Override
    public void onSslError() {
        ConfigListener listener = takeListener();
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onNetworkError() {
        ConfigListener listener = takeListener();
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    public void onFailure() {
        ConfigListener listener = takeListener();
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public ClientConfiguration getConfig() {
        return config;
    }

    public String getConfigId() {
        return configId;
    }

    /**
     * Returns the name of the first registration type option. Returns null when no configuration
     * has loaded yet or when the option list is empty.
     */
    public String getDefaultProductId() {
        ClientConfiguration config = this.config;
        if (config != null) {
            List<Checkbox> productTypes = config.getRegistrationType().getCheckboxes();
            if (productTypes.size() > 0) {
                return productTypes.get(0).getName();
            }
        }

        return null;
    }

    /**
     * An interface which will be called at certain points during bootstrapping process.
     */
    public interface ConfigListener {

        /**
         * Called when we can safely expect new bootstrap fetch.
         */
        void onLoadStarted();

        /**
         * Called when whole bootstrap data have been fully fetched.
         */
        void onLoadFinished();

        /**
         * Called when the loading of bootstrap data was unsuccessful.
         */
        void onLoadFailed();

        /**
         * Callback with loading progress.
         *
         * @param total   the total number of entities to load
         * @param current the number of the loaded entities
         */
        void onProgress(int total, int current);

        /**
         * Called after the configuration has been stored, so getConfig already returns the same
         * object.
         */
        void onConfigLoaded(ClientConfiguration config);

        /**
         * The service's error code arrives here as the title.
         */
        void onError(String title, String message);
    }
}
