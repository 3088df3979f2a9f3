package me.lanvitia.lib.tracker.core;

/**
 * What Tracker.init needs: the mode, the URL that receives the events and the URL of the
 * analytics configuration.
 */
public class TrackerConfig {

    private Mode mode;
    private String serverUrl;
    private String configUrl;

    public TrackerConfig(Mode mode, String serverUrl, String configUrl) {
        this.mode = mode;
        this.serverUrl = serverUrl;
        this.configUrl = configUrl;
    }

    public Mode getMode() {
        return mode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }
}
