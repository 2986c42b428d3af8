/*
 * Immutable snapshot of logging settings, copied field by field from a ConfigBuilder, so
 * reassigning builder fields afterwards does not change it.
 */
package app.logging;

public final class Config {
    public final String appVersion;
    public final String countryCode;
    public final String deviceModel;
    public final FrozenList<String> locales;
    public final String packageName;
    public final Integer sampleRate;
    public final String userId;
    public final Boolean enabled;
    public final Boolean debugMode;

    /**
     * No field is validated, so a value left null in the builder stays null here; LogUploadTask
     * encodes with null values skipped.
     */
    public Config(ConfigBuilder configBuilder) {
        this.packageName = configBuilder.packageName;
        this.appVersion = configBuilder.appVersion;
        this.deviceModel = configBuilder.deviceModel;
        this.countryCode = configBuilder.countryCode;
        this.locales = configBuilder.locales;
        this.userId = configBuilder.userId;
        this.enabled = configBuilder.enabled;
        this.debugMode = configBuilder.debugMode;
        this.sampleRate = configBuilder.sampleRate;
    }
}
