/*
 * Stand-in for the Tencent COS SDK's request (not here): bucket, object path and progress
 * listener; the local replacement does not sign requests.
 */
package com.tencent.cos.xml.model;

import com.tencent.qcloud.core.network.QCloudProgressListener;

import java.util.Set;

public abstract class CosXmlRequest {
    protected String bucket;
    protected String cosPath;
    protected QCloudProgressListener progressListener;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setProgressListener(QCloudProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public QCloudProgressListener getProgressListener() {
        return progressListener;
    }

    public void setSign(long duration, Set<String> headers, Set<String> params) {
    }
}
