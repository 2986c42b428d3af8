/*
 * Builds a fresh Config for one pending event record and uploads that record as UTF-8 JSON. run
 * first stamps the event type on the record. It keeps the country code from the record's previous
 * Config when that code is present, and otherwise uses NA. The remaining fields come from
 * ClientInfo, the cached system locales and the two background lookups. run then fetches the
 * EventSink from the transport holder's lazy provider, encodes a LogEnvelope around the record
 * with null values skipped, and sends the bytes. The locale list is cached in a static field on
 * ClientInfo under a class lock.
 */
package app.logging;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import events.PendingEvent;
import jsonencoding.JsonEncoderSettings;
import jsonencoding.JsonOutput;
import lazyvalues.LazyValue;
import records.EventRecord;
import registration.LogEncoderSetup;
import transport.EventSink;
import transport.Payload;
import versions.VersionRegistry;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public final class LogUploadTask implements Runnable {
    public final ClientInfo clientInfo;
    public final PendingEvent holder;
    public final EventType eventType;

    public LogUploadTask(ClientInfo clientInfo, PendingEvent holder) {
        this.clientInfo = clientInfo;
        this.holder = holder;
        // Every task built here records the same event type; the constructor takes no type
        // argument.
        this.eventType = EventType.INPUT_IMAGE_CONSTRUCTION;
    }

    @Override
    public final void run() {
        final ClientInfo clientInfo = this.clientInfo;
        final PendingEvent taskHolder = this.holder;
        final EventType eventType = this.eventType;
        // A null ClientInfo fails here, before the record is read or changed.
        Objects.requireNonNull(clientInfo);
        // The record is cast to EventRecord, and the event type set next overwrites whatever the
        // caller stored there.
        final EventRecord record = (EventRecord) taskHolder.record;
        record.eventType = eventType;
        final Config previousConfig = (Config) record.config;
        String countryCode;
        // Only a non-null, non-empty code from the earlier Config is kept. For example, a null
        // Config, a null code or an empty code all yield NA.
        if (previousConfig != null && previousConfig.countryCode != null && !previousConfig.countryCode.isEmpty()) {
            countryCode = previousConfig.countryCode;
            Objects.requireNonNull(countryCode, "null reference");
        } else {
            countryCode = "NA";
        }
        final ConfigBuilder configBuilder = new ConfigBuilder();
        configBuilder.packageName = clientInfo.packageName;
        configBuilder.appVersion = clientInfo.appVersion;
        ArrayFrozenList locales;
        // Locking on ClientInfo.class stops two tasks from building the list at the same time and
        // makes the cached list visible to other threads.
        synchronized (ClientInfo.class) {
            locales = ClientInfo.cachedLocales;
            if (locales == null) {
                // Reads the system-wide configuration through Resources.getSystem rather than the
                // app's own Resources.
                LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                // language tags, grown by half plus one (or to the next power of two) when full
                Object[] tags = new Object[4];
                int count = 0;
                for (int i = 0; i < localeList.size(); i++) {
                    Locale locale = localeList.get(i);
                    String tag = locale.toLanguageTag();
                    Objects.requireNonNull(tag);
                    int needed = count + 1;
                    int length = tags.length;
                    // With all 4 slots full, needed is 5 and the array grows to 4 + 2 + 1 = 7.
                    // When the eighth tag arrives it grows to 7 + 3 + 1 = 11.
                    if (length < needed) {
                        int newLength = length + (length >> 1) + 1;
                        if (newLength < needed) {
                            int highestOneBit = Integer.highestOneBit(needed - 1);
                            newLength = highestOneBit + highestOneBit;
                        }
                        // If the sum overflows int it turns negative, and the length is clamped to
                        // Integer.MAX_VALUE.
                        if (newLength < 0) {
                            newLength = Integer.MAX_VALUE;
                        }
                        tags = Arrays.copyOf(tags, newLength);
                    }
                    tags[count] = tag;
                    count = needed;
                }
                // An empty locale list maps to the shared EMPTY instance. Otherwise the array and
                // the number of filled slots are passed together, because the array may be longer
                // than count.
                locales = count == 0 ? ArrayFrozenList.EMPTY : new ArrayFrozenList<>(tags, count);
                ClientInfo.cachedLocales = locales;
            }
        }
        configBuilder.locales = locales;
        // The same TRUE value is assigned to both enabled and debugMode.
        final Boolean enabled = Boolean.TRUE;
        configBuilder.enabled = enabled;
        configBuilder.countryCode = countryCode;
        String deviceModel;
        // If the background version lookup is not reported as successful, the same key is resolved
        // directly through VersionRegistry instead.
        if (clientInfo.primarySource.isSuccessful()) {
            deviceModel = (String) clientInfo.primarySource.getResult();
        } else {
            deviceModel = VersionRegistry.INSTANCE.getVersion(clientInfo.key);
        }
        configBuilder.deviceModel = deviceModel;
        String userId;
        // The user id follows the same pattern: the store lookup's result if it succeeded,
        // otherwise a direct read from the store.
        if (clientInfo.fallbackSource.isSuccessful()) {
            userId = (String) clientInfo.fallbackSource.getResult();
        } else {
            userId = clientInfo.store.getUserId();
        }
        configBuilder.userId = userId;
        configBuilder.debugMode = enabled;
        // The sample rate is fixed at 10 for every upload from this task.
        configBuilder.sampleRate = 10;
        ((EventRecord) taskHolder.record).config = new Config(configBuilder);
        // The sink is taken from the transport holder's lazily created provider before any
        // encoding starts.
        final EventSink sink = (EventSink) ((LazyValue) clientInfo.transportHolder.provider).get();
        try {
            // Makes sure a single LogInitializer exists, created under its class lock, before the
            // envelope is encoded.
            synchronized (LogInitializer.class) {
                if (LogInitializer.instance == null) {
                    LogInitializer.instance = new LogInitializer();
                }
            }
            final LogEnvelope envelope = new LogEnvelope((EventRecord) taskHolder.record);
            final JsonEncoderSettings settings = new JsonEncoderSettings();
            // Registers the encoders on the settings, then switches on null skipping. The
            // JsonOutput below takes both the encoder maps and that flag from these settings.
            LogEncoderSetup.INSTANCE.configure(settings);
            settings.ignoreNullValues = true;
            final StringWriter stringWriter = new StringWriter();
            try {
                final JsonOutput output = new JsonOutput(stringWriter, settings.objectEncoders, settings.valueEncoders,
                        settings.fallbackEncoder, settings.ignoreNullValues);
                output.add(envelope);
                output.close();
                output.writer.flush();
            }
            catch (final IOException ex) {}
            // The JSON text is turned into UTF-8 bytes. The only checked failure here, an
            // unsupported charset name, is rethrown as UnsupportedOperationException.
            sink.send(new Payload<>(stringWriter.toString().getBytes("utf-8")));
        }
        catch (final UnsupportedEncodingException ex2) {
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", ex2);
        }
    }
}
