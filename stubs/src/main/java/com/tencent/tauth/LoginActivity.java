// Stand-in for the QQ app's sign-in screen: an empty screen started by Tencent.login. Nothing answers here;
// whoever plays the QQ side sets the result (RESULT_OK with openid/access_token extras), back gives RESULT_CANCELED.
package com.tencent.tauth;

import android.app.Activity;

public class LoginActivity extends Activity {
}
