// Stand-in for com.yandex.metrica.YandexMetricaConfig of the Yandex AppMetrica analytics SDK
// (not served by Maven Central). Holds the settings given to its builder; see YandexMetrica.
package com.yandex.metrica;

public final class YandexMetricaConfig {
    final String apiKey;
    final boolean crashReporting;
    final boolean logs;

    private YandexMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        crashReporting = builder.crashReporting;
        logs = builder.logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;
        private boolean crashReporting;
        private boolean logs;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withCrashReporting(boolean enabled) {
            crashReporting = enabled;
            return this;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
