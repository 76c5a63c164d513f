// Stand-in for the QQ SDK's UiError: why a QQ sign-in failed.
package com.tencent.tauth;

public class UiError {
    /**
     * Keeps none of its arguments, unlike the SDK's UiError, whose public fields hold them.
     */
    public UiError(int errorCode, String errorMessage, String errorDetail) {
    }
}
