/*
 * Stand-in for the U8 SDK's sign-in token (not here).
 */
package com.u8.sdk.verify;

public class UToken {
    private int userID;
    private String username, sdkUserID, sdkUsername, token, extension;

    public UToken(int userID, String username, String sdkUserID, String sdkUsername, String token, String extension) {
        this.userID = userID;
        this.username = username;
        this.sdkUserID = sdkUserID;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
    }

    public int getUserID() { return userID; }
    public String getUsername() { return username; }
    public String getSdkUserID() { return sdkUserID; }
    public String getSdkUsername() { return sdkUsername; }
    public String getToken() { return token; }
    public String getExtension() { return extension; }
}
