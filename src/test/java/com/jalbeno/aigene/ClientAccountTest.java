/*
 * Drives the client account flows through the real screens on Robolectric: SMS login, WeChat and
 * QQ authorisation with phone binding, info pages, account summary counts, profile edits with an
 * avatar upload, and logout. Tests tap views by id, then read toasts, screen text and BaseConfig's
 * stored user. The profile tests also fetch the user's record straight from the test server over
 * HTTP. The private helpers at the end play the parts of the external sign-in screens, dialogs and
 * the photo gallery.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.community.IndexPage;
import com.jalbeno.aigene.modules.client.user.AccountPage;
import com.jalbeno.aigene.modules.client.user.LoginBindPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.modules.client.user.ProfilePage;
import com.jalbeno.aigene.modules.client.user.SettingPage;
import com.jalbeno.aigene.modules.common.SinglePage;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.jalbeno.aigene.wxapi.WXEntryActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

/** Client account jobs 1-6: logins (phone, WeChat, QQ), info pages, account summary, profile, logout. */
public class ClientAccountTest extends AppTestCase {

    // ---- job 1: phone + SMS code ----

    @Test
    public void phoneLoginShowsAccountTab() {
        startApp();
        // With no stored user, the account tab shows LoginPage instead of the account.
        tap(R.id.tab_user);
        page(LoginPage.class);
        type(R.id.mobile_input, "13800000001");
        tap(R.id.code_btn);
        // tap() settles until the server is quiet, so the toast already reflects the send
        // request's answer.
        assertEquals("发送成功", lastToast());
        // lastCode reads the code the server issued for this phone, so the test needs no fixed
        // code.
        type(R.id.code_input, server.lastCode("13800000001"));
        tap(R.id.login_btn);
        assertEquals("登录成功", lastToast());
        // A non-null user here shows the login was stored; the failing cases below assert null
        // instead.
        assertNotNull(BaseConfig.getUser(1));
        page(AccountPage.class);
        assertNotNull(findText("豆豆妈"));
    }

    /** Phone and code checks before each call; the countdown starts only after a sent code. */
    @Test
    public void loginPageChecksPhoneAndCode() {
        startApp();
        tap(R.id.tab_life);
        page(LoginPage.class);
        tap(R.id.code_btn);
        assertEquals("手机号不能为空", lastToast());
        type(R.id.mobile_input, "1380000");
        tap(R.id.code_btn);
        assertEquals("手机号格式不正确", lastToast());
        // The button text is unchanged, so no countdown started for a refused number.
        assertEquals("获取验证码", text(R.id.code_btn));
        tap(R.id.login_btn);
        // The login button runs the same phone check before it looks at the code.
        assertEquals("手机号格式不正确", lastToast());
        type(R.id.mobile_input, "13800000009");
        tap(R.id.login_btn);
        assertEquals("验证码不能为空", lastToast());
        tap(R.id.code_btn);
        assertTrue(text(R.id.code_btn).endsWith("s后重新获取"));
        // Picks a code sure to differ from the issued one: "111111" when the server issued
        // "000000", otherwise "000000".
        type(R.id.code_input, "000000".equals(server.lastCode("13800000009")) ? "111111" : "000000");
        tap(R.id.login_btn);
        assertEquals("验证码错误", lastToast());
        assertNull(BaseConfig.getUser(1));
        page(LoginPage.class);
    }

    // ---- job 2: WeChat and QQ ----

    @Test
    public void wechatLoginBindsNewAccount() {
        startApp();
        tap(R.id.tab_user);
        tap(R.id.wx);
        // No WeChat screen runs here: wechatAnswers builds the entry activity and hands it the
        // reply directly; with this code the test expects the bind page, not an account.
        WXEntryActivity wx = wechatAnswers(BaseResp.ErrCode.ERR_OK, "first-time");
        // The entry activity must finish itself once it has passed the answer on.
        assertTrue(wx.isFinishing());
        page(LoginBindPage.class);
        assertNotNull(findText("微信绑定登录"));
        logInBySms("13800000021");
        assertEquals("绑定成功", lastToast());
        page(AccountPage.class);
        assertNotNull(findText("13800000021"));
        // A newly bound account shows the phone as its name and the default signature.
        assertNotNull(findText("这个人很懒，什么都没留下"));
    }

    /** QQ: a new openid binds a phone, sending QQ's openid and token. */
    @Test
    public void qqLoginBindsNewAccount() {
        startApp();
        tap(R.id.tab_user);
        tap(R.id.qq);
        // qqAnswers replies to the request that the tap made MainActivity start for QQ's
        // LoginActivity.
        qqAnswers(Activity.RESULT_OK, "qq-first-time");
        page(LoginBindPage.class);
        assertNotNull(findText("QQ绑定登录"));
        logInBySms("13800000022");
        assertEquals("绑定成功", lastToast());
        page(AccountPage.class);
        assertNotNull(findText("13800000022"));
    }

    /** Refused or cancelled authorisations change nothing; a bound QQ or WeChat account logs straight in. */
    @Test
    public void boundAccountsLogStraightIn() {
        startApp();
        tap(R.id.tab_user);
        // handled() counts the requests the server has answered; comparing it at 783 shows the
        // refusals sent nothing.
        int before = server.handled();
        // The WeChat reply is delivered without a tap on its button first, as a refusal arriving
        // from outside would be.
        WXEntryActivity wx = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(wx.isFinishing());
        tap(R.id.qq);
        qqAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(before, server.handled());
        page(LoginPage.class);
        assertNull(BaseConfig.getUser(1));

        tap(R.id.qq);
        // This openid belongs to an existing account, so there is no bind page.
        qqAnswers(Activity.RESULT_OK, "qq-doudou");
        page(AccountPage.class);
        assertNotNull(findText("豆豆妈"));
        assertNotNull(BaseConfig.getUser(1));
    }

    /** The bind page checks the phone and code, and the server's word on a wrong code keeps it open. */
    @Test
    public void bindPageChecksThenBoundWechatLogsStraightIn() {
        startApp();
        tap(R.id.tab_user);
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "checks");
        page(LoginBindPage.class);
        tap(R.id.code_btn);
        assertEquals("手机号不能为空", lastToast());
        // Eleven digits but starting with 2, so the mobile pattern rejects it.
        type(R.id.mobile_input, "23800000023");
        tap(R.id.login_btn);
        assertEquals("手机号格式不正确", lastToast());
        type(R.id.mobile_input, "13800000023");
        tap(R.id.login_btn);
        assertEquals("验证码不能为空", lastToast());
        tap(R.id.code_btn);
        type(R.id.code_input, "000000".equals(server.lastCode("13800000023")) ? "111111" : "000000");
        tap(R.id.login_btn);
        assertEquals("验证码错误", lastToast());
        // A wrong code leaves the bind page open and stores no user.
        page(LoginBindPage.class);
        assertNull(BaseConfig.getUser(1));

        tap(R.id.uiBackIcon);
        page(LoginPage.class);
        // the countdown the sent code started would have run out by now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // This code belongs to a bound account, so the app goes straight to the account page.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "doudou");
        page(AccountPage.class);
        assertNotNull(findText("豆豆妈"));
    }

    // ---- job 3: info pages ----

    @Test
    public void infoPagesFromLoginAndSettings() {
        startApp();
        tap(R.id.tab_user);
        tap(R.id.ys);
        page(SinglePage.class);
        assertNotNull(findText("用户协议"));
        // The agreement body loads asynchronously, so the screen text is polled until it appears.
        waitFor("agreement", () -> screenText().toString().contains("欢迎使用本应用"));
        tap(R.id.uiBackIcon);
        page(LoginPage.class);

        login("13800000001");
        tap(R.id.setting);
        tap(R.id.about);
        assertNotNull(findText("关于我们"));
        waitFor("about", () -> screenText().toString().contains("关爱宠物健康"));
        tap(R.id.uiBackIcon);
        // Back on the settings page, this row opens the privacy text.
        tap(R.id.zc);
        waitFor("privacy", () -> screenText().toString().contains("仅收集提供服务所必需的信息"));
    }

    // ---- job 4: account summary ----

    @Test
    public void accountSummaryShowsCounts() {
        startApp();
        tap(R.id.tab_user);
        login("13800000002");
        page(AccountPage.class);
        assertNotNull(findText("喵星人日记"));
        // Nickname, id line, signature and counts all come from the server's data for this phone.
        assertNotNull(findText("爱秀号：2"));
        assertNotNull(findText("记录三只猫的日常"));
        assertEquals("0", text(R.id.goods_fav));
        assertEquals("1", text(R.id.fav));
        assertEquals("2", text(R.id.fans));
        // Read from the page's own view because view() skips hidden views and would fail on a GONE
        // badge.
        assertEquals(View.GONE, page(AccountPage.class).getView().findViewById(R.id.order_1_number).getVisibility());
    }

    /** A count that drops to zero hides its badge when the page shows again. */
    @Test
    public void orderBadgeGoesWhenItsCountDropsToZero() {
        startApp();
        tap(R.id.tab_user);
        login("13800000001");
        // A reference is kept because view() could not find the badge once hidden, and the same
        // view must be checked after the page shows again.
        TextView unpaid = page(AccountPage.class).getView().findViewById(R.id.order_1_number);
        assertEquals(View.VISIBLE, unpaid.getVisibility());
        // Orders 3 to 5 are marked paid on the server so that this user's unpaid count drops to
        // zero.
        for (int order = 3; order <= 5; order++) server.markPaid(order);
        tap(R.id.setting);
        // Going to settings and back makes AccountPage show again and reload its counts.
        tap(R.id.uiBackIcon);
        page(AccountPage.class);
        assertEquals(View.GONE, unpaid.getVisibility());
    }

    // ---- job 5: profile ----

    @Test
    public void profileEditIsSavedAndShownOnAccount() throws Exception {
        startApp();
        tap(R.id.tab_user);
        login("13800000003");
        tap(R.id.user_info);
        page(ProfilePage.class);
        assertEquals("13800000003", text(R.id.user_mobile));

        editText(R.id.nick, "小白主人");
        editText(R.id.realName, "王小白");
        // The '&' checks that the text survives the save request and comes back unchanged.
        editText(R.id.memo, "养了一只萨摩耶&一只猫");

        tap(R.id.sex);
        // The sex row opens a dialog; find() walks its window to reach the wheel.
        NumberPicker wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        // Wheel value 2 is shown as "DD" and saved as sex 2, per the assertions below.
        wheel.setValue(2);
        submitDialog();
        assertEquals("DD", text(R.id.sexText));

        tap(R.id.birthday);
        // DatePicker months count from zero, so month 2 is March and the row shows "2001-03-09".
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2001, 2, 9);
        submitDialog();
        assertEquals("2001-03-09", text(R.id.birthdayText));

        // The avatar is picked before saving; its bytes are kept to compare with the server's
        // copy.
        byte[] avatar = pickAvatar();

        tap(R.id.uiActions);
        assertEquals("保存成功", lastToast());
        page(AccountPage.class);
        assertNotNull(findText("小白主人"));
        assertNotNull(findText("养了一只萨摩耶&一只猫"));

        // Read from the server rather than the app, so these checks prove the save reached the
        // backend.
        JSONObject saved = serverUserInfo();
        assertEquals("王小白", saved.getString("true_name"));
        assertEquals(2, saved.getIntValue("sex"));
        assertEquals("2001-03-09", saved.getString("birthday"));
        assertTrue(saved.getString("user_img").startsWith(server.baseUrl() + "upload/"));
        // The uploaded file must be byte-for-byte the picked picture.
        assertTrue(java.util.Arrays.equals(avatar, bytes(saved.getString("user_img"))));

        // Reopening the profile shows the saved values loaded back.
        tap(R.id.user_info);
        assertEquals("王小白", text(R.id.realNameText));
        assertEquals("DD", text(R.id.sexText));
    }

    /** Empty input is refused; refused permissions give their toast; leaving unsaved changes nothing. */
    @Test
    public void profileChecks() throws Exception {
        startApp();
        tap(R.id.tab_user);
        login("13800000001");
        tap(R.id.user_info);
        tap(R.id.nick);
        page(CommonInput.class);
        // Spaces alone count as empty input.
        type(R.id.inputView, "   ");
        tap(R.id.submit);
        assertEquals("输入不能为空", lastToast());
        page(CommonInput.class);
        tap(R.id.uiBackIcon);
        // Backing out of the input page leaves the old nickname.
        assertEquals("豆豆妈", text(R.id.nickText));

        // refused, then only the camera refused: no picker either way
        for (boolean storage : new boolean[]{false, true}) {
            tap(R.id.avatar);
            // answerStorageOnly grants storage in the app first, then answers the dialog with a
            // refusal, leaving only the camera refused.
            if (storage) answerStorageOnly(); else answerPermissions(false);
            assertEquals("未获的相关权限，相关功能将无法使用", lastToast());
            // Drains every activity start recorded so far; none may open PictureSelector.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                assertTrue(started.getComponent() == null
                        || !PictureSelectorActivity.class.getName().equals(started.getComponent().getClassName()));
            }
        }

        editText(R.id.nick, "不保存");
        tap(R.id.uiBackIcon);
        page(AccountPage.class);
        assertNotNull(findText("豆豆妈"));
        // The server still holds the old nickname, so leaving without saving sent nothing.
        assertEquals("豆豆妈", serverUserInfo().getString("user_nick"));
    }

    // ---- job 6: logout ----

    @Test
    public void logoutShowsCommunity() {
        startApp();
        tap(R.id.tab_user);
        login("13800000001");
        tap(R.id.setting);
        page(SettingPage.class);
        tap(R.id.loginOut);
        // button2 is the dialog's negative button: cancelling keeps the user logged in.
        tap(android.R.id.button2);
        assertNotNull(BaseConfig.getUser(1));
        page(SettingPage.class);

        tap(R.id.loginOut);
        assertNotNull(findText("您确认要退出该账号？"));
        // button1 is the positive button, which confirms the logout.
        tap(android.R.id.button1);
        assertEquals("退出成功", lastToast());
        assertNull(BaseConfig.getUser(1));
        // After logout the app returns to the community page, and the account tab leads to login
        // again.
        page(IndexPage.class);
        tap(R.id.tab_user);
        page(LoginPage.class);
    }

    // ---- helpers ----

    /** On LoginPage: SMS code, then login. */
    private void login(String phone) {
        page(LoginPage.class);
        logInBySms(phone);
        page(AccountPage.class);
    }

    /** WeChat hands its auth answer to the app's entry activity, as the SDK does. */
    private WXEntryActivity wechatAnswers(int errCode, String code) {
        // The entry activity is built and given the reply through onResp, as the WeChat SDK would
        // call it.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        wx.onResp(resp);
        // Settling waits for the requests that an accepted code starts.
        settle();
        return wx;
    }

    /** The QQ sign-in screen answers MainActivity's request. */
    private void qqAnswers(int resultCode, String openid) {
        // Takes MainActivity's pending startActivityForResult and checks that it targets QQ's
        // LoginActivity with the login request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_LOGIN, started.requestCode);
        // A cancelled sign-in returns no data; an accepted one returns the openid and a token made
        // from it.
        Intent data = openid == null ? null
                : new Intent().putExtra("openid", openid).putExtra("access_token", "token-" + openid);
        // receiveResult delivers the answer to MainActivity's onActivityResult as the QQ screen
        // would.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        settle();
    }

    /** Opens a CommonInput from the profile row and submits the text. */
    private void editText(int row, String value) {
        tap(row);
        page(CommonInput.class);
        type(R.id.inputView, value);
        tap(R.id.submit);
        // Submitting must return to the profile page, which every caller relies on for its next
        // tap.
        page(ProfilePage.class);
    }

    private void submitDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Grants the permissions, then picks the phone's one picture in PictureSelector's own gallery. Returns its bytes. */
    private byte[] pickAvatar() throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same 64 by 64 pixels on every run.
        Random random = new Random(8);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, random.nextInt());
            }
        }
        // The file is written to the app's cache directory before the gallery is asked to pick it.
        File picture = new File(activity.getCacheDir(), "IMG_0001.png");
        ImageIO.write(img, "png", picture);
        tap(R.id.avatar);
        answerPermissions(true);
        // The upload is known to be sent once the server has answered at least one more request.
        int before = server.handled();
        PhoneGallery.pick(activity, picture, "image/png");
        waitFor("upload", () -> server.handled() > before);
        settle();
        // The bytes on disk are what the server's stored avatar is compared against.
        return Files.readAllBytes(picture.toPath());
    }

    private String text(int id) {
        // The explicit type argument tells the generic view() to return a TextView.
        return this.<android.widget.TextView>view(id).getText().toString();
    }

    /** What the server holds for the stored client session. */
    private JSONObject serverUserInfo() throws Exception {
        User u = BaseConfig.getUser(1);
        // The stored session's user_id and log_id identify the user; only the "user_info" object
        // of the response is kept.
        return JSON.parseObject(get("api/users/users_info?user_id=" + u.getUserId() + "&log_id=" + u.getLogId()))
                .getJSONObject("user_info");
    }

    private static String get(String path) throws Exception {
        // The response is decoded as UTF-8 because the saved fields hold Chinese text.
        return new String(bytes(server.baseUrl() + path), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String url) throws Exception {
        // readAllBytes reads the whole body, and the stream is closed when the block ends.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

}
