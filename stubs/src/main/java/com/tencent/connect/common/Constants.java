// Stand-in for the QQ SDK's connect.common.Constants: the request code of the sign-in result.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
