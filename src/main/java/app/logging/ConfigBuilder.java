/*
 * Mutable holder whose public fields are set one at a time and then handed to the Config
 * constructor.
 */
package app.logging;

public final class ConfigBuilder {
    public String appVersion;
    public String countryCode;
    public String deviceModel;
    public FrozenList<String> locales;
    public String packageName;
    public Integer sampleRate;
    public String userId;
    public Boolean enabled;
    public Boolean debugMode;
}
