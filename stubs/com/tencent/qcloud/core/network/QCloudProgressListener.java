/*
 * Stand-in for the Tencent COS SDK's progress listener (not here): bytes done of the total.
 */
package com.tencent.qcloud.core.network;

public interface QCloudProgressListener {
    void onProgress(long complete, long target);
}
