/*
 * Stand-in for the Tencent COS SDK's key holder (not here): the local replacement signs nothing.
 */
package com.tencent.qcloud.core.network.auth;

public class LocalCredentialProvider {
    public LocalCredentialProvider(String secretId, String secretKey, long keyDuration) {
    }
}
