/*
 * Drives the client app under Robolectric against a local test server, covering orders, refunds,
 * favourites, examination reports and pets from screen to screen. Each test logs in by SMS from
 * the user tab, moves through screens with the inherited tap, tapText, page, waitFor and settle
 * helpers, and then asserts on texts, visibility, toasts and server-driven list contents. Some
 * tests change server state before logging in with server.markPaid. Others add records through
 * call, which reuses the session that BaseConfig holds after login. The helpers turn RecyclerView
 * rows into text lists, drive picker dialogs, and can block the main thread on the OkHttp
 * dispatcher so that an answer is queued before layout.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalbeno.aigene.config.BaseConfig;
import com.jalbeno.aigene.db.User;
import com.jalbeno.aigene.modules.client.community.ArticleDetailPage;
import com.jalbeno.aigene.modules.client.order.OrderDetailPage;
import com.jalbeno.aigene.modules.client.order.OrderListPage;
import com.jalbeno.aigene.modules.client.order.OrderListTabPage;
import com.jalbeno.aigene.modules.client.order.OrderPayPage;
import com.jalbeno.aigene.modules.client.order.RefundPage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsDetailPage;
import com.jalbeno.aigene.modules.client.user.AccountPage;
import com.jalbeno.aigene.modules.client.user.collect.ArticleListPage;
import com.jalbeno.aigene.modules.client.user.collect.CollectListPage;
import com.jalbeno.aigene.modules.client.user.collect.CollectTabPage;
import com.jalbeno.aigene.modules.client.user.pets.PetsAddOrEditPage;
import com.jalbeno.aigene.modules.client.user.pets.PetsListPage;
import com.jalbeno.aigene.modules.client.user.report.ReportListPage;
import com.jalbeno.aigene.modules.common.ReportPage;
import com.jalbeno.aigene.net.Http;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Jobs 26-31: orders, refunds, favourites, examination reports and pets of the client 13800000001. */
public class OrdersAndPetsTest extends AppTestCase {
    /**
     * Account used by the parameterless login(); the paging tests log in with other numbers and
     * add their own records.
     */
    private static final String PHONE = "13800000001";
    // seed.json: order 3 unpaid (猫咪全面体检套餐), 4 and 5 unpaid until a test marks them paid, 2 used, 1 refunded
    private static final String CAT_CHECKUP = "【猫咪体检】猫咪全面体检套餐", DOG_VACCINE = "【狗狗疫苗】犬四联疫苗",
            CAT_BATH = "【猫咪洗护】猫咪药浴";

    // ---- job 26 ----

    @Test
    public void unpaidOrderDetailShowsQrAndPayingLeavesItUnpaid() {
        login();
        // The order_N buttons on the account page open the order tabs, and order_1 leads to the
        // tab that tabRows(1) reads.
        tap(R.id.order_1);
        tapText(CAT_CHECKUP);
        page(OrderDetailPage.class);
        assertEquals("待付款", this.<TextView>view(R.id.status).getText().toString());
        assertNotNull(findText("萌宠健康中心（浦东店）"));
        assertNotNull(findText("下单时间：2024-03-01 10:00:00"));
        assertNotNull(findText("周末上午到店"));
        ImageView qr = view(R.id.qr);
        // The QR image arrives asynchronously, so the test waits for a drawable instead of
        // asserting at once.
        waitFor("the order's QR image", () -> qr.getDrawable() != null);
        // An unpaid order offers payment but no refund.
        assertEquals(View.GONE, page(OrderDetailPage.class).getView().findViewById(R.id.refund).getVisibility());

        tap(R.id.pay);
        page(OrderPayPage.class);
        assertEquals("299.00", this.<TextView>view(R.id.money).getText().toString());
        tap(R.id.wx_view);
        tap(R.id.submit);
        // Submitting leaves the app on the pay page, and the list below still shows the order as
        // unpaid.
        page(OrderPayPage.class);

        // Three back taps leave the pay, detail and order tab pages, so order_1 on the account
        // page can be tapped again.
        tap(R.id.uiBackIcon);
        tap(R.id.uiBackIcon);
        tap(R.id.uiBackIcon);
        tap(R.id.order_1);
        assertTrue(tabRows(1).contains("订单号20240301100000003-1"));
    }

    /** Each status tab lists its own statuses; a used order offers neither pay nor refund; a failed refresh stops its spinner. */
    @Test
    public void orderTabsListTheirStatuses() {
        login();
        tap(R.id.order_3);
        // only keeps order numbers and the 已使用 label in row order, so the tab must hold exactly
        // this one used order.
        assertEquals(List.of("订单号20240215090000002-1", "已使用"), only(tabRows(3), "订单号", "已使用"));
        tapText("【狗狗体检】犬类基础体检套餐");
        assertEquals(View.GONE, page(OrderDetailPage.class).getView().findViewById(R.id.pay).getVisibility());
        assertEquals(View.GONE, page(OrderDetailPage.class).getView().findViewById(R.id.refund).getVisibility());
        tap(R.id.uiBackIcon);

        // Tabs are switched by their title text; tabRows then reads the page the switch created.
        tapText("退款/关闭");
        List<String> closed = tabRows(4);
        assertTrue(closed.contains("订单号20240110150000001-1"));
        assertTrue(closed.contains("已退款"));
        assertFalse(closed.contains("订单号20240301100000003-1"));
        tapText("待付款");
        List<String> unpaid = tabRows(1);
        assertTrue(unpaid.contains("订单号20240301100000003-1"));
        assertFalse(unpaid.contains("已使用") || unpaid.contains("已退款"));
        tapText("全部");
        List<String> all = tabRows(0);
        assertTrue(all.containsAll(List.of("订单号20240301100000003-1", "订单号20240215090000002-1", "订单号20240110150000001-1")));

        // Pull to refresh only starts when the list is at its top, so the all-orders list is
        // scrolled back first.
        View allTab = visible(OrderListPage.class).getView();
        allTab.<RecyclerView>findViewById(R.id.recyclerview).scrollToPosition(0);
        settle();
        SwipeRefreshLayout swipe = allTab.findViewById(R.id.swipeRefreshLayout);
        // The app is offline only around the pull, so that refresh fails and nothing else does.
        offline();
        pull(swipe);
        online();
        assertFalse("a failed refresh stops its spinner", swipe.isRefreshing());
    }

    /** The orders are asked for before the pager lays out its pages; an answer that comes first shows with no error. */
    @Test
    public void ordersShowWhenTheAnswerComesBeforeTheLayout() {
        login();
        // The last argument true makes the callbacks fire for fragments in child managers as well,
        // where OrderListTabPage may live.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (!(f instanceof OrderListTabPage)) return;
                // Its view exists and has asked for the first tab, but is not in the window yet.
                f.getViewLifecycleOwnerLiveData().observeForever(owner -> {
                    if (owner != null) awaitHttpCalls();
                });
            }
        }, true);
        tap(R.id.order_0);
        assertTrue(tabRows(0).contains("订单号20240301100000003-1"));
        // That error toast would mean the early answer could not be shown.
        assertNotEquals("解析返回数据出错", lastToast());
    }

    // ---- job 27 ----

    @Test
    public void refundIsAppliedForAndTheOrderMovesToRefunds() {
        // Order 4 must be paid before login, so that it sits in the 待使用 tab and offers a refund
        // instead of payment.
        server.markPaid(4);
        login();
        tap(R.id.order_2);
        tapText(DOG_VACCINE);
        assertEquals(View.GONE, page(OrderDetailPage.class).getView().findViewById(R.id.pay).getVisibility());
        tap(R.id.refund);
        page(RefundPage.class);
        input(R.id.memo, "行程有变");
        // accountType opens the option picker dialog, and pick(0) confirms its first row.
        tap(R.id.accountType);
        pick(0);
        input(R.id.account, "13800000001");
        tap(R.id.submit);

        // The toast comes with the server's answer, after which the app returns to the order tabs.
        toast("退款申请已提交");
        page(OrderListTabPage.class);
        // The tab reloads asynchronously, so the test waits until the refunded row leaves it.
        waitFor("the row to leave 待使用", () -> !tabRows(2).contains("订单号20240302110000004-1"));
        tapText("退款/关闭");
        List<String> refunds = tabRows(4);
        assertTrue(refunds.contains("订单号20240302110000004-1"));
        assertTrue(refunds.contains("退款中"));
    }

    /** Reason, then account type, then account; the input page refuses an empty reason; a cancelled picker picks nothing. */
    @Test
    public void refundChecksInOrder() {
        // Order 5 is marked paid here, while the refund test above uses order 4.
        server.markPaid(5);
        login();
        tap(R.id.order_2);
        tapText(CAT_BATH);
        tap(R.id.refund);
        // With every field empty, the reason is the first check to fire.
        tap(R.id.submit);
        assertEquals("请输入退款原因", lastToast());

        // The memo field opens the common input page; an empty submit there is refused and stays
        // on that page, so the type below still works.
        tap(R.id.memo);
        tap(R.id.submit);
        assertEquals("输入不能为空", lastToast());
        type(R.id.inputView, "不想去了");
        tap(R.id.submit);
        // The typed reason comes back to the refund page's memoText.
        assertEquals("不想去了", this.<TextView>view(R.id.memoText).getText().toString());
        tap(R.id.submit);
        assertEquals("请选择退款账号类型", lastToast());

        // Cancelling the picker leaves the account type unset, so the same toast repeats.
        tap(R.id.accountType);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        tap(R.id.submit);
        assertEquals("请选择退款账号类型", lastToast());
        tap(R.id.accountType);
        // Row 1 of the picker shows as 微信.
        pick(1);
        assertEquals("微信", this.<TextView>view(R.id.accountTypeText).getText().toString());
        tap(R.id.submit);
        assertEquals("请输入退款账号", lastToast());
        // A missing account keeps the user on the refund page.
        page(RefundPage.class);
    }

    // ---- job 28 ----

    @Test
    public void favouriteGoodsAreDeletedAndGoodsAndArticlesOpen() {
        login();
        tap(R.id.fav_goods_view);
        waitFor("favourite goods", () -> findText("猫咪药浴") != null);
        // Edit mode shows each row's radio and the delete button.
        tapText("编辑");
        radio("猫咪药浴").performClick();
        tap(R.id.deleteBtn);
        toast("删除成功");
        // The row is removed only after the server's answer, hence the wait.
        waitFor("the deleted row to go", () -> findText("猫咪药浴") == null);
        assertNotNull(findText("狗狗精致洗护"));
        // The edit mode is left before rows are opened, so a tap opens the goods instead of
        // selecting them.
        tapText("完成");

        tapText("狗狗精致洗护");
        page(GoodsDetailPage.class);
        waitFor("goods detail", () -> screenText().toString().contains("温和香波，全程约一小时。"));
        tap(R.id.uiBackIcon);
        tapText("文章");
        tapText("猫咪为什么喜欢踩奶");
        page(ArticleDetailPage.class);
        assertTrue(screenText().toString().contains("踩奶是猫咪放松和信任的表现。"));
    }

    /** Select-all follows the rows, toggles them all, and edit mode shows and hides the checkboxes. */
    @Test
    public void favouriteSelectionFollowsTheRows() {
        login();
        tap(R.id.fav_goods_view);
        waitFor("favourite goods", () -> findText("狗狗精致洗护") != null);
        // Radios stay hidden until 编辑 is tapped.
        assertEquals(View.GONE, radio("狗狗精致洗护").getVisibility());
        tapText("编辑");
        RecyclerView list = page(CollectListPage.class).getView().findViewById(R.id.recyclerview);
        // The adapter's data holds only the favourites, without any footer.
        int rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
        assertTrue(rows >= 2);
        // select_all must stay off until the last row is picked, so its state is checked before
        // each click; after the loop it must be on.
        for (int i = 0; i < rows; i++) {
            assertFalse(view(R.id.select_all).isSelected());
            radioAt(list, i).performClick();
            settle();
        }
        assertTrue(view(R.id.select_all).isSelected());
        // Tapping select_all then clears every row and a second tap selects every row again.
        tap(R.id.select_all);
        assertFalse(view(R.id.select_all).isSelected());
        for (int i = 0; i < rows; i++) assertFalse(radioAt(list, i).isSelected());
        tap(R.id.select_all);
        for (int i = 0; i < rows; i++) assertTrue(radioAt(list, i).isSelected());

        tapText("完成");
        // Leaving edit mode hides the radios and the delete button, and the articles tab shows no
        // 编辑 action at all.
        assertEquals(View.GONE, radioAt(list, 0).getVisibility());
        assertNull(findText("删除"));
        tapText("文章");
        assertNull(findText("编辑"));
    }

    /** The list is asked for before its page is laid out; an answer that comes first is shown once it is. */
    @Test
    public void favouriteGoodsShowWhenTheAnswerComesBeforeTheLayout() {
        login();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                if (!(f instanceof CollectTabPage)) return;
                // Its view exists and has asked for the list, but is not in the window yet: hold the
                // main thread until the answer is queued, ahead of the layout.
                f.getViewLifecycleOwnerLiveData().observeForever(owner -> {
                    if (owner != null) awaitHttpCalls();
                });
            }
        }, true);
        tap(R.id.fav_goods_view);
        // The early answer must still appear once the page is laid out.
        waitFor("favourite goods", () -> findText("狗狗精致洗护") != null);
    }

    /**
     * A failed next page of favourites is asked for again from the footer and comes once; a refresh
     * keeps the edit mode and a failed one stops its spinner; a delete shows the list from its start.
     */
    @Test
    public void favouritesPageThroughFailuresRefreshesAndDeletes() throws Exception {
        login("13800000041");
        // call needs the session that login stored. With eleven favourites, page 1 holds 10 rows
        // and page 2 holds the eleventh.
        for (int goods = 1; goods <= 11; goods++) call("api/users/goods_fav_add", "goods_id=" + goods);
        tap(R.id.fav_goods_view);
        RecyclerView list = page(CollectListPage.class).getView().findViewById(R.id.recyclerview);
        waitFor("page 1", () -> rows(list) == 10);
        // Offline, the footer's request for page 2 fails and shows its retry text.
        offline();
        nextPage(list);
        online();
        tapText("加载失败，点击重试");
        waitFor("page 2", () -> rows(list) > 10);
        // Exactly 11 rows means page 2 arrived once, not twice.
        assertEquals(11, rows(list));

        tapText("编辑");
        list.scrollToPosition(0);
        settle();
        SwipeRefreshLayout swipe = page(CollectListPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        // After the refresh the radios are still visible, so edit mode survived it.
        assertEquals(View.VISIBLE, radioAt(list, 0).getVisibility());
        offline();
        pull(swipe);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        online();

        // The refresh brought the list back to page 1, so scrolling to its end loads page 2 again:
        // 10 rows, then 11.
        list.scrollToPosition(10);
        settle();
        waitFor("page 2", () -> rows(list) == 11);
        // Deleting one of the 11 leaves 10. The list reloads from page 1, so it shows exactly 10.
        radioAt(list, 0).performClick();
        tap(R.id.deleteBtn);
        toast("删除成功");
        waitFor("the rows from page 1", () -> rows(list) == 10);

        tapText("文章");
        SwipeRefreshLayout articles = visible(ArticleListPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        // The articles tab gets its own failed refresh, and its spinner must stop too.
        offline();
        pull(articles);
        waitFor("the spinner to stop", () -> !articles.isRefreshing());
        online();
    }

    // ---- job 29 ----

    @Test
    public void reportOpensWithItsImages() {
        login();
        tap(R.id.report);
        SwipeRefreshLayout swipe = page(ReportListPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        // A failed refresh comes first; the report list must still open the report afterwards.
        offline();
        pull(swipe);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        online();
        tapText("豆豆年度体检报告");
        page(ReportPage.class);
        CharSequence content = this.<TextView>view(R.id.content).getText();
        List<String> sources = new ArrayList<>();
        // The report content is a Spanned whose ImageSpans carry the image sources in document
        // order.
        for (ImageSpan span : ((Spanned) content).getSpans(0, content.length(), ImageSpan.class)) sources.add(span.getSource());
        // Both sources are absolute URLs under the test server's base URL, in this order.
        assertEquals(List.of(server.baseUrl() + "static/report-1a.png", server.baseUrl() + "static/report-1b.png"), sources);
    }

    // ---- job 30 ----

    @Test
    public void petIsAddedWithPickedAvatar() throws Exception {
        login();
        tap(R.id.my_pet);
        tapText("添加宠物");
        tap(R.id.cat_icon);
        // The cat icon is chosen before the avatar; pickAvatar grants the permissions it needs.
        pickAvatar();
        input(R.id.nick_input, "咪咪");
        tap(R.id.cat_select);
        tapText("布偶猫");
        tap(R.id.sex_select);
        tap(R.id.sex_mm);
        tap(R.id.birthday_select);
        // The date picker lives inside the latest dialog's decor view.
        DatePicker date = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        // Months are 0-based, so month 4 is May and the field reads <year>-05-20. Subtracting two
        // years from the current year keeps the birthday in the past.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        date.updateDate(year, 4, 20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(year + "-05-20", this.<TextView>view(R.id.birthday_select_text).getText().toString());
        tapText("保存");

        toast("添加成功");
        page(PetsListPage.class);
        // row climbs from the nick text to the list row, whose other fields are then read.
        View pet = row("咪咪");
        assertEquals("布偶猫", ((TextView) pet.findViewById(R.id.pet_type)).getText().toString());
        assertEquals("MM", ((TextView) pet.findViewById(R.id.pet_sex_text)).getText().toString());
        assertEquals("生日：" + year + "-05-20", ((TextView) pet.findViewById(R.id.birthday)).getText().toString());
    }

    /** Avatar, nick, breed, sex, birthday: each check speaks only once those before it pass. */
    @Test
    public void petSaveChecksInOrder() throws Exception {
        login();
        tap(R.id.my_pet);
        tapText("添加宠物");
        tap(R.id.dog_icon);
        input(R.id.nick_input, "旺财");
        tapText("保存");
        assertEquals("请上传宠物头像", lastToast());
        tap(R.id.avatar);
        // With storage granted but the camera not, the denial toast shows and no picker may start.
        answerStorageOnly();
        assertEquals("未获的相关权限，相关功能将无法使用", lastToast());
        // Drains every started activity so that none of them, even an earlier one, is
        // PictureSelector.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse("no picker without the camera", started.getComponent() != null
                    && started.getComponent().getClassName().contains("PictureSelector"));
        }
        pickAvatar();
        // An empty nick is refused on the input page; backing out keeps 旺财, so the next save gets
        // past the nick to the breed.
        input(R.id.nick_input, "");
        assertEquals("输入不能为空", lastToast());
        tap(R.id.uiBackIcon);
        tapText("保存");
        assertEquals("请选择萌宠品种", lastToast());
        tap(R.id.cat_select);
        tapText("柴犬");
        assertEquals("柴犬", this.<TextView>view(R.id.cat_select_text).getText().toString());
        tapText("保存");
        assertEquals("请选择萌宠性别", lastToast());
        tap(R.id.sex_select);
        // Closing the sex dialog picks nothing, so the same toast repeats.
        tap(R.id.close);
        tapText("保存");
        assertEquals("请选择萌宠性别", lastToast());
        tap(R.id.sex_select);
        tap(R.id.sex_gg);
        assertEquals("GG", this.<TextView>view(R.id.sex_select_text).getText().toString());
        tapText("保存");
        assertEquals("请选择萌宠生日", lastToast());
        // Without a birthday the save goes nowhere and the add page stays.
        page(PetsAddOrEditPage.class);
    }

    /** A failed next page of pets is asked for again from the footer, and no page is skipped. */
    @Test
    public void petsPageThroughAFailedNextPage() throws Exception {
        login("13800000042");
        for (int i = 1; i <= 11; i++) {
            // Eleven pets make page 1 hold 10 rows and page 2 hold pet11.
            call("api/pet/add", "cat_id=101&parent_id=1&sex=1&birthday=2020-01-01&nick=pet" + i);
        }
        tap(R.id.my_pet);
        RecyclerView list = page(PetsListPage.class).getView().findViewById(R.id.recyclerview);
        waitFor("page 1", () -> rows(list) == 10);
        offline();
        nextPage(list);
        online();
        tapText("加载失败，点击重试");
        // Exactly 11 rows with pet11 present means page 2 came once and was not skipped.
        waitFor("page 2", () -> rows(list) == 11);
        assertNotNull(row("pet11"));
    }

    // ---- job 31 ----

    @Test
    public void petIsEditedThenDeletedAfterConfirm() {
        login();
        tap(R.id.my_pet);
        tapText("豆豆");
        page(PetsAddOrEditPage.class);
        // Opening an existing pet fills the editor with its stored breed and birthday.
        assertEquals("柯基", this.<TextView>view(R.id.cat_select_text).getText().toString());
        assertEquals("2021-03-15", this.<TextView>view(R.id.birthday_select_text).getText().toString());
        input(R.id.nick_input, "豆豆二世");
        tapText("保存");
        toast("修改成功");
        page(PetsListPage.class);
        // findText matches the whole text, so the old nick is gone while 豆豆二世 can remain.
        waitFor("the old nick to go", () -> findText("豆豆") == null);

        tapText("豆豆二世");
        tap(R.id.delete);
        assertNotNull(findText("是否确定要删除该宠物？"));
        // button2 is the dialog's negative button, so the pet stays; button1 below confirms the
        // delete.
        tap(android.R.id.button2);
        page(PetsAddOrEditPage.class);
        tap(R.id.delete);
        tap(android.R.id.button1);
        toast("删除成功");
        page(PetsListPage.class);
        waitFor("the deleted pet to go", () -> findText("豆豆二世") == null);
    }

    // ---- helpers ----

    /** SMS login through LoginPage from the "我的" tab. */
    private void login() {
        login(PHONE);
        // The account page shows the client's name once the logged-in profile has loaded.
        waitFor("the account page", () -> findText("豆豆妈") != null);
    }

    private void login(String phone) {
        startApp();
        waitFor("the home page", () -> findText("我的") != null);
        tap(R.id.tab_user);
        logInBySms(phone);
        page(AccountPage.class);
    }

    /** What another screen of the logged-in client would send: a call to the server with its session. */
    private static void call(String path, String query) throws Exception {
        // Reads the session saved by login, so a test must log in before calling this.
        User u = BaseConfig.getUser(1);
        // openStream sends a GET request and the body is discarded. An HTTP error status or a
        // refused connection throws, which fails the test. For example, call("api/pet/add",
        // "nick=pet1") requests baseUrl + api/pet/add?user_id=…&log_id=…&nick=pet1.
        new URL(server.baseUrl() + path + "?user_id=" + u.getUserId() + "&log_id=" + u.getLogId() + "&" + query)
                .openStream().close();
    }

    /** The rows the list holds. */
    private static int rows(RecyclerView list) {
        // Counts data only; getItemCount can also include the load-more footer.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Scrolls to the list's footer, which asks for the next page, and waits for it to report the page failed. */
    private void nextPage(RecyclerView list) {
        // The last adapter position is the footer row, and binding it triggers the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        waitFor("the footer's retry", () -> findText("加载失败，点击重试") != null);
    }

    /** Blocks until the app's HTTP client has no call left, each answer handed to the main looper. */
    private static void awaitHttpCalls() {
        try {
            // mOkHttpClient is static, hence get(null) below.
            Field client = Http.class.getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
            // Polls every 10 ms for up to 15 s and returns quietly once the time runs out, even
            // with calls left.
            long end = System.currentTimeMillis() + 15000;
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // Turns reflection or interruption failures into a failed test.
            throw new AssertionError(e);
        }
    }

    /** Waits for the toast a server answer brings. */
    private void toast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /** Taps a field that opens the common input page, types the value and submits it. */
    private void input(int field, String value) {
        tap(field);
        type(R.id.inputView, value);
        tap(R.id.submit);
    }

    /** Chooses the given row of the option picker dialog and confirms. */
    private void pick(int index) {
        // setValue takes the index as the picker's value, so the picker's values must start at 0.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the avatar with storage and camera allowed and picks a picture in PictureSelector's own gallery. */
    private void pickAvatar() throws Exception {
        // Permissions are granted before the tap, so the request passes straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(R.id.avatar);
        // Writes an 8×8 PNG to the cache directory for the gallery to return.
        File file = new File(activity.getCacheDir(), "pet.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhoneGallery.pick(activity, file, "image/png");
        settle();
        // The avatar only gets a drawable after the upload finishes.
        waitFor("the uploaded avatar", () -> this.<ImageView>view(R.id.avatar).getDrawable() != null);
    }

    /** The texts of every row of the order list in the given tab, scrolling through it. */
    private List<String> tabRows(int tab) {
        OrderListTabPage tabs = page(OrderListTabPage.class);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
        // waits until that tab's page exists.
        waitFor("order tab " + tab, () -> tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_view_pager + ":" + tab) != null);
        OrderListPage listPage = (OrderListPage) tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_view_pager + ":" + tab);
        // Waits until the page's getLoadingStatus reports true before reading rows.
        waitFor("order rows", listPage::getLoadingStatus);
        RecyclerView list = listPage.getView().findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        // Each position is scrolled to and settled so the RecyclerView binds it. A holder that
        // still is not bound is skipped, and a footer's texts are collected like a row's.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) collectTexts(holder.itemView, texts);
        }
        return texts;
    }

    /**
     * For example, ["订单号X", "套餐名", "已使用"] with ("订单号", "已使用") gives ["订单号X", "已使用"], keeping order
     * and duplicates.
     */
    private static List<String> only(List<String> texts, String prefix, String label) {
        List<String> out = new ArrayList<>();
        for (String t : texts) if (t.startsWith(prefix) || t.equals(label)) out.add(t);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        // Depth-first in child order; empty TextViews are skipped, and labels of buttons count
        // because they are TextViews.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The list row that shows the given text. */
    private View row(String text) {
        // The text must sit inside a RecyclerView row; the walk stops at the view whose parent is
        // the list, which is the row's item view.
        waitFor(text, () -> findText(text) != null);
        View v = findText(text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private View radioAt(RecyclerView list, int position) {
        // Scrolling and settling binds the row so its holder can be found.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radio);
    }

    private View radio(String goods) {
        // Finds the row by its goods name and returns its selection radio.
        return row(goods).findViewById(R.id.radio);
    }

}
