/*
 * Exercises the merchant side of the app. Each test logs a merchant in through the login page's
 * switch, drives pages by taps, and checks both the screen and what the server then holds. State
 * that other parties would leave, such as client orders, payments, checks from another device and
 * reports, is built directly over HTTP by the static helpers; most of them log in afresh with the
 * SMS code read back from the server. Scans and image picks are completed by hand, scan() feeding
 * ScanActivity's result back and pickImage() handing a downloaded photo to PhoneGallery.
 * clientOrder returns the newest row of the client's list, so each order is created before the
 * merchant side reads it.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.HomePage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.modules.common.ReportPage;
import com.jalbeno.aigene.modules.merchant.MerchantLoginPage;
import com.jalbeno.aigene.modules.merchant.MerchantPage;
import com.jalbeno.aigene.modules.merchant.order.MerchantHomePage;
import com.jalbeno.aigene.modules.merchant.order.MerchantOrderDetailPage;
import com.jalbeno.aigene.modules.merchant.order.MerchantOrderListTabPage;
import com.jalbeno.aigene.modules.merchant.report.ReportListPage;
import com.jalbeno.aigene.modules.merchant.report.ReportOrderListPage;
import com.jalbeno.aigene.modules.merchant.report.UploadReport;
import com.jalbeno.aigene.modules.merchant.user.MerchantAccountPage;
import com.jalbeno.aigene.modules.merchant.user.MerchantProfilePage;
import com.jalbeno.aigene.ui.page.CommonInput;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** The merchant side (jobs 36-42), driven from MainActivity against the stand-in server. */
public class MerchantTest extends AppTestCase {
    /**
     * The merchant account logged in on the app and on the second session alike.
     */
    private static final String MERCHANT = "13900000001";
    /**
     * The client who places every order; the order detail shows this number as its sn.
     */
    private static final String CLIENT = "13800000002";
    /**
     * Order matters: Arrays.copyOf(MEDIA, 2) grants the two storage permissions and leaves CAMERA
     * denied.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    // ---- one test per job ----

    @Test
    public void job36MerchantLogsInAndStartsOnMerchantSideNextTime() {
        merchantLogin();
        assertEquals("登录成功", lastToast());
        assertEquals("爱宠宠物医院", text(R.id.pageTitle));
        // A fresh start with the merchant user still stored opens MerchantPage directly.
        startApp();
        page(MerchantPage.class);
        assertEquals("爱宠宠物医院", text(R.id.pageTitle));
    }

    @Test
    public void job37MerchantSeesInProgressOrdersAndOpensOne() throws Exception {
        // Goods 3, spec 4 at store 1, paid: an in-progress order for the merchant.
        JSONObject og = clientOrder(3, 4, 1, true);
        merchantLogin();
        // sn() adds the label under which list rows show the order number.
        assertNotNull(findText(sn(og)));
        tap(R.id.order);
        page(MerchantOrderListTabPage.class);
        tapText(sn(og));
        page(MerchantOrderDetailPage.class);
        assertEquals("订单进行中", text(R.id.status_name));
        assertEquals("【狗狗洗护】狗狗精致洗护", text(R.id.name));
        assertEquals(CLIENT, text(R.id.sn));
        // The confirm (check) button shows only while the order is in progress.
        assertTrue(view(R.id.confirm).isShown());
    }

    @Test
    public void job38MerchantScansClientQrAndChecksTheOrder() throws Exception {
        // Earlier in-progress orders are checked from another session, so the account badge counts
        // this one order alone.
        checkAllByOtherSession();
        JSONObject og = clientOrder(3, 4, 1, true);
        // The QR image is decoded here, so the scanner returns exactly the text a real camera
        // would read.
        String url = decodeQr(og.getString("qrcode_url"));
        merchantLogin();
        // the account tab's badge follows the in-progress count, down to none
        tap(R.id.tab_user);
        assertEquals("1", text(R.id.order_1_number));
        tap(R.id.tab_merchant_order);
        scan(R.id.tab_scan, url);
        page(MerchantOrderDetailPage.class);
        assertEquals("订单编号：" + og.getString("order_sn"), text(R.id.order_sn));
        tap(R.id.confirm);
        assertEquals("核销成功", lastToast());
        // After the check the page returns to the merchant home, where the order is no longer in
        // progress.
        page(MerchantHomePage.class);
        assertNull(findText(sn(og)));
        JSONObject row = clientCall("api/users/order_list", "page=1").getJSONArray("order_list").getJSONObject(0);
        assertEquals(og.getString("order_goods_id"), row.getString("order_goods_id"));
        // The client's list shows the same order with status 2 after the merchant's check.
        assertEquals(2, row.getIntValue("order_status"));
        tap(R.id.tab_user);
        // With no order left in progress the badge is hidden, not shown as 0.
        assertFalse(shows(R.id.order_1_number));
    }

    @Test
    public void job39MerchantEditsShopProfile() throws Exception {
        merchantLogin();
        tap(R.id.tab_user);
        page(MerchantAccountPage.class);
        assertEquals("爱秀号：1", text(R.id.user_id));
        tap(R.id.user_info);
        page(MerchantProfilePage.class);
        tap(R.id.memo);
        // The memo row opens CommonInput; submit returns to the profile with the text shown.
        type(R.id.inputView, "周末不休息");
        tap(R.id.submit);
        assertEquals("周末不休息", text(R.id.memoText));
        tap(R.id.birthday);
        // The date dialog is found anywhere on screen by type.
        DatePicker picker = (DatePicker) first(screen(), v -> v instanceof DatePicker);
        // DatePicker months count from 0, so 4 is May and the row shows 2020-05-01.
        picker.updateDate(2020, 4, 1);
        tap(android.R.id.button1);
        assertEquals("2020-05-01", text(R.id.birthdayText));
        pickImage(view(R.id.avatar));
        tapText("保存");
        assertEquals("保存成功", lastToast());
        page(MerchantAccountPage.class);
        assertEquals("周末不休息", text(R.id.user_sign));
        // Read back from the server with the app's own session: the save sent the new date, and
        // shop_name stayed as it was.
        JSONObject info = merchantCall("api/Userssupplier/users_info", "").getJSONObject("user_info");
        assertEquals("2020-05-01", info.getString("open_time"));
        assertEquals("爱宠宠物医院（朝阳店）", info.getString("shop_name"));
        // The picked avatar was uploaded, so its URL points into the server's upload folder.
        assertTrue(info.getString("user_img").startsWith(server.baseUrl() + "upload/"));
    }

    @Test
    public void job40MerchantUploadsReportForCheckedOrder() throws Exception {
        JSONObject og = clientOrder(1, 1, 1, true);
        // The order is checked first; only then does the report list offer it.
        openUploadReport(og);
        page(UploadReport.class);
        assertEquals(og.getString("order_sn"), text(R.id.orderSn));
        tap(R.id.name);
        type(R.id.inputView, "基础体检报告");
        tap(R.id.submit);
        // Cell 0 is the strip's add cell; picking through it adds one image.
        pickImage(uploadCell(0, R.id.thumb));
        tapText("保存");
        assertEquals("上传成功", lastToast());
        JSONObject report = merchantCall("api/Userssupplier/report_list", "page=1").getJSONArray("data").getJSONObject(0);
        assertEquals("基础体检报告", report.getString("name"));
        assertEquals(og.getString("order_sn"), report.getString("order_sn"));
        // One image: imgs holds a single upload URL with a numeric file name.
        assertTrue(report.getString("imgs").matches(server.baseUrl() + "upload/\\d+\\.png"));
    }

    @Test
    public void job41MerchantReadsUploadedReport() throws Exception {
        JSONObject og = clientOrder(4, 6, 1, true);
        // The report is written by another session, so the merchant app only reads it.
        String img = reportByOtherSession(og, "猫咪体检报告");
        merchantLogin();
        tap(R.id.report);
        page(ReportListPage.class);
        tapText("猫咪体检报告");
        ReportPage report = page(ReportPage.class);
        Spanned content = (Spanned) ((TextView) report.getView().findViewById(R.id.content)).getText();
        // The report text is rendered as a Spanned whose single ImageSpan must point at the
        // uploaded image.
        ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(img, images[0].getSource());
    }

    @Test
    public void job42MerchantLogsOutToClientSide() throws Exception {
        merchantLogin();
        // The session is read before logout, because logging out removes the stored merchant user.
        String session = session();
        tap(R.id.tab_user);
        tap(R.id.setting);
        tap(R.id.loginOut);
        tap(android.R.id.button1);
        assertEquals("退出成功", lastToast());
        page(HomePage.class);
        assertNull(BaseConfig.getUser(2));
        // The old session is refused with code 101, so logout ended it on the server too.
        assertEquals(101, call("api/Userssupplier/users_info", session).getIntValue("code"));
        startApp();
        page(HomePage.class);
    }

    // ---- the checks and error paths the jobs rest on ----

    @Test
    public void merchantLoginChecksPhoneAndCode() {
        startApp();
        tap(R.id.tab_user);
        tap(R.id.switchToMerchant);
        // Asking for a code with no phone is refused before any request.
        tap(R.id.code_btn);
        assertEquals("手机号不能为空", lastToast());
        // Seven digits fail the format check before the code check.
        type(R.id.mobile_input, "1390000");
        tap(R.id.login_btn);
        assertEquals("手机号格式不正确", lastToast());
        type(R.id.mobile_input, MERCHANT);
        tap(R.id.login_btn);
        assertEquals("验证码不能为空", lastToast());
        // A wrong code is rejected by the server and the page stays.
        type(R.id.code_input, "12345");
        tap(R.id.login_btn);
        assertEquals("验证码错误", lastToast());
        page(MerchantLoginPage.class);
        assertNull(BaseConfig.getUser(2));
        // the countdown outlives the page it ran on; a login left before its answer is given up
        tap(R.id.code_btn);
        assertEquals("发送成功", lastToast());
        tap(R.id.login_back);
        page(LoginPage.class);
        // Idling the main looper 61 seconds lets the countdown that outlived its page finish
        // before code_btn is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tap(R.id.switchToMerchant);
        type(R.id.mobile_input, MERCHANT);
        tap(R.id.code_btn);
        type(R.id.code_input, server.lastCode(MERCHANT));
        // The login request is sent and abandoned; no merchant user may be stored.
        leaveBeforeTheAnswer(view(R.id.login_btn), R.id.login_back);
        page(LoginPage.class);
        assertNull(BaseConfig.getUser(2));
    }

    @Test
    public void orderTabsFollowTheOrderStatus() throws Exception {
        JSONObject used = clientOrder(2, 3, 1, true);
        JSONObject refunded = clientOrder(2, 3, 1, true);
        // The refund moves the second order out of the in-progress tab into 退款/关闭.
        clientCall("api/users/order_refund", "order_goods_id=" + refunded.getString("order_goods_id")
                + "&refund_payid=1&refund_account=alipay-1&refund_memo=x");
        merchantLogin();
        tap(R.id.more);
        // The first tab lists both orders regardless of status.
        assertTrue(inTab(sn(used)) && inTab(sn(refunded)));
        tapText("退款/关闭");
        assertTrue(inTab(sn(refunded)) && !inTab(sn(used)));
        tapText("进行中");
        assertFalse(inTab(sn(refunded)));
        // tapInTab climbs to the clickable row, since the order-number TextView itself is not
        // clickable.
        tapInTab(sn(used));
        tap(R.id.confirm);
        page(MerchantOrderListTabPage.class);
        assertFalse(inTab(sn(used)));
        tapText("已完成");
        tapInTab(sn(used));
        assertEquals("订单已完成", text(R.id.status_name));
        // A completed order shows no 确认核销 button.
        assertNull(findText("确认核销"));
    }

    @Test
    public void scanFailuresAreToldAndScanNeedsPermission() throws Exception {
        JSONObject unpaid = clientOrder(3, 5, 1, false);
        merchantLogin();
        // null makes the scanner return no text, which the page reports as a failed parse.
        scan(R.id.scan, null);
        assertEquals("解析二维码失败", lastToast());
        // Toasts are reset so the next assertion cannot pass on the previous toast with the same
        // text.
        ShadowToast.reset();
        int asked = server.handled();
        scan(R.id.scan, "https://www.example.org/shop/");
        assertEquals("解析二维码失败", lastToast());
        // An unrelated URL is refused without a request, so handled() is unchanged.
        assertEquals("another site's QR is not asked with the merchant's session", asked, server.handled());
        // Scanning an unpaid order's QR reaches the server and is refused as unpaid.
        scan(R.id.tab_scan, decodeQr(unpaid.getString("qrcode_url")));
        assertEquals("订单尚未支付", lastToast());
        page(MerchantHomePage.class);
        for (int button : new int[]{R.id.tab_scan, R.id.scan}) {
            // none granted, then storage granted and the camera refused
            for (int granted = 0; granted <= 2; granted += 2) {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MEDIA);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(MEDIA, granted));
                ShadowToast.reset();
                tap(button);
                answerPermissions(false);
                assertEquals("未获的相关权限，相关功能将无法使用", lastToast());
                // Denied permissions must not start the scanner.
                assertNull(shadowOf(activity).getNextStartedActivityForResult());
            }
        }
    }

    @Test
    public void profileInputMustNotBeEmptyAndAvatarNeedsPermission() {
        merchantLogin();
        // a profile that never loaded: the settings and profile rows open nothing
        offline();
        startApp();
        tap(R.id.setting);
        page(MerchantHomePage.class);
        tap(R.id.tab_user);
        tap(R.id.user_info);
        page(MerchantAccountPage.class);
        online();
        startApp();
        tap(R.id.tab_user);
        tap(R.id.user_info);
        tap(R.id.realName);
        // Whitespace only counts as empty, and the input page stays open.
        type(R.id.inputView, "   ");
        tap(R.id.submit);
        assertEquals("输入不能为空", lastToast());
        page(CommonInput.class);
        // Leaving the input page unsaved keeps the old value on the profile.
        tap(R.id.uiBackIcon);
        assertEquals("爱宠宠物医院（朝阳店）", text(R.id.realNameText));
        // none granted, then storage granted and the camera refused
        for (int granted = 0; granted <= 2; granted += 2) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MEDIA);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(MEDIA, granted));
            ShadowToast.reset();
            tap(R.id.avatar);
            answerPermissions(false);
            assertEquals("未获的相关权限，相关功能将无法使用", lastToast());
            // Without permissions no gallery or camera activity is started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void reportSaveNeedsNameAndAnImage() throws Exception {
        JSONObject og = clientOrder(6, 9, 1, true);
        openUploadReport(og);
        // With nothing entered the name is checked first.
        tapText("保存");
        assertEquals("报告名称不能为空", lastToast());
        tap(R.id.name);
        type(R.id.inputView, "药浴记录");
        tap(R.id.submit);
        pickImage(uploadCell(0, R.id.thumb));
        // After one pick, cell 1 holds the image; deleting it leaves no image to save.
        uploadCell(1, R.id.del).performClick();
        settle();
        tapText("保存");
        assertEquals("必须上传至少一张报告图片", lastToast());
        page(UploadReport.class);
        for (int i = 0; i < 4; i++) {
            pickImage(uploadCell(0, R.id.thumb));
        }
        // the strip scrolled to its end and its last image deleted: the cells are bound again
        RecyclerView strip = view(R.id.uploadList);
        strip.scrollBy(1000, 0);
        settle();
        strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.del).performClick();
        settle();
        View add = strip.findViewHolderForAdapterPosition(0).itemView;
        // Back at position 0 the rebound add cell must hide its delete button.
        assertNotEquals(View.VISIBLE, add.findViewById(R.id.del).getVisibility());
        tap(R.id.remark);
        type(R.id.inputView, "皮肤正常");
        tap(R.id.submit);
        // The save is abandoned on the page, yet the upload still completes and the app shows the
        // report order list.
        leaveBeforeTheAnswer(findText("保存"), R.id.uiBackIcon);
        assertEquals("上传成功", lastToast());
        page(ReportOrderListPage.class);
        JSONObject report = merchantCall("api/Userssupplier/report_list", "page=1").getJSONArray("data").getJSONObject(0);
        assertEquals("皮肤正常", report.getString("memo"));
        String[] imgs = report.getString("imgs").split(";");
        // Four picks minus one deletion leave three images, joined by ';'.
        assertEquals(3, imgs.length);
        assertTrue(imgs[0].startsWith(server.baseUrl() + "upload/"));
    }

    @Test
    public void failedListRequestsStopAndCanBeAskedAgain() throws Exception {
        // Eleven rows, enough that scrolling to the end asks the server for another page.
        clientOrderOfMany(11);
        merchantLogin();
        tap(R.id.report);
        pullFailsThenWorks(view(R.id.swipeRefreshLayout));
        tap(R.id.uiBackIcon);
        tap(R.id.more);
        pullFailsThenWorks(currentTab().findViewById(R.id.swipeRefreshLayout));
        RecyclerView list = currentTab().findViewById(R.id.recyclerview);
        offline();
        // Scrolling to the last item offline makes that next-page request fail, leaving the retry
        // footer.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        online();
        tapText("加载失败，点击重试");
        // After the retry the list holds more than the first page.
        assertTrue(list.getAdapter().getItemCount() > 11);
        tap(R.id.uiBackIcon);
        tap(R.id.tab_user);
        tap(R.id.uploadReport);
        pullFailsThenWorks(view(R.id.swipeRefreshLayout));
    }

    // ---- helpers ----

    /** Logs the merchant in through LoginPage's switch to MerchantLoginPage; ends on the merchant home. */
    private void merchantLogin() {
        // Logs in from a fresh start, so any earlier stored user is replaced.
        startApp();
        tap(R.id.tab_user);
        tap(R.id.switchToMerchant);
        logInBySms(MERCHANT);
        page(MerchantHomePage.class);
    }

    /** Logs in, checks the order on its detail page, and opens its report form from the account tab. */
    private void openUploadReport(JSONObject og) {
        merchantLogin();
        // Confirm on the detail page checks the order; only checked orders are listed under
        // uploadReport.
        tapText(sn(og));
        tap(R.id.confirm);
        tap(R.id.tab_user);
        tap(R.id.uploadReport);
        tapText(sn(og));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String sn(JSONObject og) {
        // The label prefix matches how order rows show the number.
        return "订单号" + og.getString("order_sn");
    }

    /** Taps a scan button; the stand-in scanner reads text (null: nothing readable) and its result goes back. */
    private void scan(int button, String text) {
        // Permissions are granted first so no request dialog interrupts the scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        tap(button);
        // The started intent must target ScanActivity; it is copied so the extra does not alter
        // it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        Intent in = new Intent(started);
        if (text != null) {
            in.putExtra(CaptureActivity.SCAN_TEXT, text);
        }
        // setup() runs ScanActivity's lifecycle; its result code and intent are then delivered to
        // the app's activity.
        Activity scanner = Robolectric.buildActivity(ScanActivity.class, in).setup().get();
        shadowOf(activity).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    /** Taps a picture button and picks the server's photo in PictureSelector's own gallery. */
    private void pickImage(View button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        button.performClick();
        settle();
        // The server's photo is copied into a temp file in the app cache, where PhoneGallery can
        // pick it.
        File photo = File.createTempFile("photo", ".png", activity.getCacheDir());
        try (InputStream in = new URL(server.baseUrl() + "static/photo.png").openStream()) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        PhoneGallery.pick(activity, photo, "image/png");
        settle();
    }

    /** Taps a button that asks the server, and leaves the page (its loading dialog, then back) before the answer. */
    private void leaveBeforeTheAnswer(View button, int back) {
        button.performClick();
        // Canceling the loading dialog lets back reach the page while the request is still
        // pending.
        ShadowDialog.getLatestDialog().cancel();
        view(back).performClick();
        settle();
    }

    /** A view of the upload strip's cell at index. */
    private View uploadCell(int index, int id) {
        RecyclerView list = view(R.id.uploadList);
        // getChildAt counts attached children, so index is a position on screen, not in the
        // adapter.
        return list.getChildAt(index).findViewById(id);
    }

    /** The order list tab page's current tab (the only resumed one). */
    private View currentTab() {
        // Only the shown tab is resumed, so its view is the one the tests read.
        for (Fragment f : page(MerchantOrderListTabPage.class).getChildFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return f.getView();
            }
        }
        throw new AssertionError("no current tab");
    }

    private boolean inTab(String text) {
        // Exact text match anywhere in the current tab, found by first().
        return first(currentTab(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null;
    }

    private void tapInTab(String text) {
        View v = first(currentTab(), t -> t instanceof TextView && ((TextView) t).getText().toString().equals(text));
        // Climbs from the matching TextView to the first clickable ancestor, the row itself.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static View first(View v, Predicate<View> test) {
        // Pre-order depth-first search; null when no view below v passes the test.
        if (test.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String decodeQr(String pngUrl) throws Exception {
        BufferedImage img = ImageIO.read(new URL(pngUrl));
        int w = img.getWidth();
        int h = img.getHeight();
        // Pixels come out as packed ARGB ints, the form RGBLuminanceSource takes; QRCodeReader
        // throws if no code is found.
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    // ---- the server's data, as other parties leave it ----

    private static JSONObject call(String path, String query) throws Exception {
        // POSTs a form body in UTF-8 and parses the JSON reply; getInputStream throws on an HTTP
        // error status.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String login(String phone, int type, String path) throws Exception {
        // Sends a code of the given type, then logs in with the code the server last issued;
        // returns the user_id and log_id query part.
        call("api/common/sendCode", "mobile=" + phone + "&type=" + type);
        JSONObject u = call(path, "mobile=" + phone + "&code=" + server.lastCode(phone));
        return "user_id=" + u.getString("user_id") + "&log_id=" + u.getString("log_id");
    }

    private static JSONObject clientCall(String path, String query) throws Exception {
        JSONObject o = call(path, login(CLIENT, 1, "api/users/clogin_action") + "&" + query);
        // Fails with the server's msg whenever code is not 0.
        assertEquals(o.getString("msg"), 0, o.getIntValue("code"));
        return o;
    }

    /**
     * A client buys goods/spec at a store, as the shop pages would; paid = the payment provider's callback
     * came. Returns the order's row as the client's order list shows it (with its QR image).
     */
    private static JSONObject clientOrder(int goods, int spec, int store, boolean paid) throws Exception {
        String cart = clientCall("api/cart/add_to_cart", "goods_id=" + goods + "&spc_id=" + spec + "&store_id=" + store
                + "&number=1").getString("cart_id");
        JSONObject order = clientCall("api/cart/order_done", "cart_ids=" + cart + "&mobile=" + CLIENT
                + "&memo=" + URLEncoder.encode("上午到店", "UTF-8"));
        if (paid) {
            // markPaid stands in for the payment callback and must report success.
            assertTrue(server.markPaid(order.getIntValue("order_id")));
        }
        // The order list's first row is taken as the order just placed.
        return clientCall("api/users/order_list", "page=1").getJSONArray("order_list").getJSONObject(0);
    }

    /** A client buys n goods in one paid order: n rows on the merchant's order lists. */
    private static void clientOrderOfMany(int n) throws Exception {
        String client = login(CLIENT, 1, "api/users/clogin_action");
        StringBuilder carts = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // One login is reused for all n carts; their ids are comma-joined, e.g. n = 3 gives
            // "a,b,c".
            carts.append(i == 0 ? "" : ",").append(call("api/cart/add_to_cart", client
                    + "&goods_id=2&spc_id=3&store_id=1&number=1").getString("cart_id"));
        }
        JSONObject order = call("api/cart/order_done", client + "&cart_ids=" + carts + "&mobile=" + CLIENT + "&memo=");
        assertTrue(server.markPaid(order.getIntValue("order_id")));
    }

    /** The app's merchant session, read from the app's own store. */
    private static String session() {
        // Read from the app's store, so it is the session the app itself uses.
        User user = BaseConfig.getUser(2);
        return "user_id=" + user.getUserId() + "&log_id=" + user.getLogId();
    }

    private static JSONObject merchantCall(String path, String query) throws Exception {
        return call(path, session() + "&" + query);
    }

    /** The merchant, signed in on another device, checks every order still in progress. */
    private static void checkAllByOtherSession() throws Exception {
        String other = login(MERCHANT, 2, "api/userssupplier/clogin_action");
        // Keeps taking the first in-progress row and checking it until page 1 of status 1 comes
        // back empty.
        for (Object row; (row = call("api/Userssupplier/order_list", other + "&page=1&order_status=1")
                .getJSONArray("data").stream().findFirst().orElse(null)) != null; ) {
            call("api/Userssupplier/order_goods_check_action", other + "&order_goods_id=" + ((JSONObject) row).getString("order_goods_id"));
        }
    }

    /** The merchant, signed in on another device, checks the order and adds a one-image report to it. */
    private static String reportByOtherSession(JSONObject og, String name) throws Exception {
        String other = login(MERCHANT, 2, "api/userssupplier/clogin_action");
        String id = "&order_goods_id=" + og.getString("order_goods_id");
        assertEquals(0, call("api/Userssupplier/order_goods_check_action", other + id).getIntValue("code"));
        // The report image is the server's static file named after the order_goods_id, which is
        // what the report must point at.
        String img = server.baseUrl() + "static/report-" + og.getString("order_goods_id") + ".png";
        JSONObject added = call("api/Userssupplier/order_goods_report_add", other + id + "&name=" + URLEncoder.encode(name, "UTF-8")
                + "&memo=&imgs=" + URLEncoder.encode(img, "UTF-8"));
        assertEquals(0, added.getIntValue("code"));
        return img;
    }
}
