/*
 * Only stores what the stub's AllenChecker and AVersionService read; silentDownload and
 * forceRedownload are kept but never acted on, while versionchecklib uses them to download without
 * asking first and to download again over an earlier copy.
 */
package com.allenliu.versionchecklib.core;

import java.io.Serializable;

/**
 * Stand-in for versionchecklib's core VersionParams: what to request (the version URL), which
 * AVersionService subclass handles the answer and which VersionDialogActivity subclass shows it.
 * Built with VersionParams.Builder and carried in the intents as a Serializable extra.
 */
public class VersionParams implements Serializable {

    private String requestUrl;
    private Class<? extends AVersionService> service;
    private Class<? extends VersionDialogActivity> customDownloadActivityClass = VersionDialogActivity.class;
    private boolean silentDownload;
    private boolean forceRedownload;

    public String getRequestUrl() {
        return requestUrl;
    }

    public Class<? extends AVersionService> getService() {
        return service;
    }

    public Class<? extends VersionDialogActivity> getCustomDownloadActivityClass() {
        return customDownloadActivityClass;
    }

    public boolean isSilentDownload() {
        return silentDownload;
    }

    public boolean isForceRedownload() {
        return forceRedownload;
    }

    public static class Builder {
        private final VersionParams params = new VersionParams();

        public Builder setRequestUrl(String requestUrl) {
            params.requestUrl = requestUrl;
            return this;
        }

        public Builder setService(Class<? extends AVersionService> service) {
            params.service = service;
            return this;
        }

        public Builder setCustomDownloadActivityClass(Class<? extends VersionDialogActivity> customDownloadActivityClass) {
            params.customDownloadActivityClass = customDownloadActivityClass;
            return this;
        }

        public Builder setSilentDownload(boolean silentDownload) {
            params.silentDownload = silentDownload;
            return this;
        }

        public Builder setForceRedownload(boolean forceRedownload) {
            params.forceRedownload = forceRedownload;
            return this;
        }

        public VersionParams build() {
            return params;
        }
    }
}
