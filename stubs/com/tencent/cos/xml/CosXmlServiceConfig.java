/*
 * Stand-in for the Tencent COS SDK's service settings (not here): the local root of the buckets
 * (system property "cos.root", by default the folder "cos" in the app's files) and the timeouts
 * used for URL downloads.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String root;
    final int connectionTimeout;
    final int socketTimeout;

    CosXmlServiceConfig(Builder builder) {
        root = System.getProperty("cos.root");
        connectionTimeout = builder.connectionTimeout;
        socketTimeout = builder.socketTimeout;
    }

    public static class Builder {
        private int connectionTimeout = 15000;
        private int socketTimeout = 30000;

        public Builder setAppidAndRegion(String appId, String region) {
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public CosXmlServiceConfig build() {
            return new CosXmlServiceConfig(this);
        }
    }
}
