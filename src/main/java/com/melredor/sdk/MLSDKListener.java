package com.melredor.sdk;

/**
 * What the SDK tells the game. Result codes: 1 a message from the sign-in service, 10 paid,
 * 11 pay failed.
 */
public interface MLSDKListener {
    void onResult(int code, String msg);

    /** The SDK server's sign-in reply: userId, accessToken and regFlag. */
    void onLoginResult(String data);

    void onLogout();
}
