/*
 * Stand-in for the Tencent COS SDK's download request (not here): an object of a bucket, or a
 * whole URL, saved into a folder.
 */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {
    private final String savePath;
    private String url;
    private long range;

    public GetObjectRequest(String bucket, String cosPath, String savePath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.savePath = savePath;
    }

    public GetObjectRequest(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public void setRange(long range) {
        this.range = range;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }
}
