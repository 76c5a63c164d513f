package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.modules.client.user.AccountPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;

import org.junit.Test;

/** Client account jobs 1-6: logins (phone, WeChat, QQ), info pages, account summary, profile, logout. */
public class ClientAccountTest extends AppTestCase {

    /** Job 1: from the account tab while logged out, SMS code then login; the account tab shows. */
    @Test
    public void phoneLoginShowsAccountTab() {
        startApp();
        tap(R.id.tab_user);
        page(LoginPage.class);
        type(R.id.mobile_input, "13800000001");
        tap(R.id.code_btn);
        assertEquals("发送成功", lastToast());
        type(R.id.code_input, server.lastCode("13800000001"));
        tap(R.id.login_btn);
        assertEquals("登录成功", lastToast());
        assertNotNull(BaseConfig.getUser(1));
        page(AccountPage.class);
        assertNotNull(findText("豆豆妈"));
    }
}
