/*
 * Drives the app's points features through its screens against the shared test server, checking
 * the texts shown and counting the requests it handles. Each test logs in by SMS from the life
 * tab, then taps and waits on views, because answers come in asynchronously and a loading dialog
 * can cover a view for a while. Lost requests are made with offline() and online() around a single
 * step, or with a FailingBackend that lasts only for its try block. The helpers at the end wrap
 * the base class's tap, type and waitFor calls into the page steps the tests repeat.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalbeno.aigene.modules.client.life.JFGoodsDetailPage;
import com.jalbeno.aigene.modules.client.life.JFGoodsListPage;
import com.jalbeno.aigene.modules.client.life.JFHistoryPage;
import com.jalbeno.aigene.modules.client.life.LifeTabPage;
import com.jalbeno.aigene.modules.client.order.JFConfirmOrderPage;
import com.jalbeno.aigene.modules.client.sign.IndexPage;
import com.jalbeno.aigene.modules.client.sign.SignHistoryPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The points jobs (32-35): the mall, the daily sign-in and its log, exchanges and their history. */
public class PointsTest extends AppTestCase {
    /**
     * Every test logs in with this one account, so all of them read the same account's points and
     * exchange log.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void mallShowsBannersMyPointsCategoriesAndHotExchangesPaged() {
        login();
        press(R.id.tab_life);
        // Only the label's form is checked: any run of digits after "可兑换积分 " passes.
        assertTrue(text(R.id.jf_text).matches("可兑换积分 \\d+"));
        // The banner view is a ViewGroup whose first child is the ViewPager, which has one adapter
        // page per banner.
        ViewPager banner = (ViewPager) ((ViewGroup) view(R.id.homeBanner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // the first category's second page (its 11th goods) came in by load-more
        waitFor("page 2 of 宠物用品", () -> findText("宠物窝垫") != null);
        // The second category's goods are not shown until its tab is tapped, so the list holds one
        // category at a time.
        assertNull(findText("鸡肉冻干"));
        tapText("宠物零食");
        waitFor("goods of 宠物零食", () -> findText("鸡肉冻干") != null);

        press(R.id.hot_jf);
        page(JFGoodsListPage.class);
        assertNotNull(findText("热门兑换"));
        waitFor("hot goods", () -> findText("鸡肉冻干") != null);
        // 宠物餐碗 is left out of the hot list, so this page shows a filtered set and not the whole
        // mall.
        assertNull("only hot goods", findText("宠物餐碗"));
        RecyclerView hot = page(JFGoodsListPage.class).getView().findViewById(R.id.recyclerview);
        // page 2 is lost on the way: its footer offers to try again, and the tap brings it
        offline();
        scrollUntil(hot, "加载失败，点击重试");
        // The network is back before the tap, so the retried request gets an answer.
        online();
        tapText("加载失败，点击重试");
        scrollUntil(hot, "宠物窝垫");
        assertNull(findText("磨牙洁齿棒"));
    }

    @Test
    public void mallRecoversFromFailedRequestsByAPullOrARetry() throws Exception {
        login();
        // the first visit gets nothing; a pull brings the whole mall
        offline();
        // The tab opens while offline, so its first load gets nothing; online() follows before the
        // pull.
        press(R.id.tab_life);
        online();
        LifeTabPage mall = page(LifeTabPage.class);
        SwipeRefreshLayout swipe = mall.getView().findViewById(R.id.swipeRefreshLayout);
        RecyclerView rows = mall.getView().findViewById(R.id.layout_frame);
        // The pull reloads everything at once, and the first category's page 2 arrives again by
        // load-more.
        pull(swipe);
        waitFor("page 2 of 宠物用品", () -> findText("宠物窝垫") != null);

        // no banners: the spinner stops and the rows stay, also through the next layout
        offline();
        // Offline only for this pull, so the banner request fails while the rows already loaded
        // stay.
        pull(swipe);
        online();
        assertFalse(swipe.isRefreshing());
        // A fresh layout pass must not clear the rows that are kept after a failed refresh.
        rows.requestLayout();
        settle();
        assertNotNull(findText("宠物牵引绳"));

        // banners but no points: the same
        try (FailingBackend backend = new FailingBackend(server.baseUrl(), "api/Signin/index")) {
            pull(swipe);
        }
        assertFalse(swipe.isRefreshing());
        assertNotNull(findText("宠物牵引绳"));

        // the refreshed category's page 2 is lost: its footer offers to try again, and the tap brings it
        try (FailingBackend backend = new FailingBackend(server.baseUrl(), "api/Goodsintegral/index", "page=2")) {
            pull(swipe);
            waitFor("failed footer", () -> findText("加载失败，点击重试") != null);
        }
        // Once the try block has closed, page 2 still stays missing until the footer is tapped.
        assertNull(findText("宠物窝垫"));
        tapText("加载失败，点击重试");
        waitFor("page 2 again", () -> findText("宠物窝垫") != null);
    }

    @Test
    public void signingAddsTodaysPointsOnceAndShowsInTheLog() {
        login();
        press(R.id.tab_life);
        press(R.id.goToSign);
        page(IndexPage.class);
        // Both the button label and the count text come from the sign-in answer, so the test waits
        // for both.
        waitFor("sign data", () -> text(R.id.sign_btn).equals("点击签到") && !text(R.id.sign_count).isEmpty());
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January reads 0 and shows as "1月".
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(R.id.year));
        // The balance is read before signing, and later checks are relative to it: a balance of 40
        // must become 45.
        int points = Integer.parseInt(text(R.id.jf_value));
        assertEquals("您已累计签到0天，继续加油！", text(R.id.sign_count));

        press(R.id.sign_btn);
        assertEquals("签到成功，积分+5", lastToast());
        assertEquals("已签到", text(R.id.sign_btn));
        assertEquals(String.valueOf(points + 5), text(R.id.jf_value));
        assertEquals("您已累计签到1天，继续加油！", text(R.id.sign_count));
        // server.handled() counts requests, so an equal count after the second tap means the tap
        // sent nothing.
        int calls = server.handled();
        press(R.id.sign_btn);
        assertEquals("a second tap sends nothing", calls, server.handled());

        // opened again, the page has today's sign-in from the server and still sends nothing
        press(R.id.uiBackIcon);
        press(R.id.goToSign);
        waitFor("signed state", () -> text(R.id.sign_btn).equals("已签到"));
        assertEquals(String.valueOf(points + 5), text(R.id.jf_value));
        calls = server.handled();
        press(R.id.sign_btn);
        assertEquals(calls, server.handled());
        // The calendar draws its day numbers onto a canvas, not into TextViews, so they are
        // collected with drawnTexts.
        List<String> drawn = drawnTexts(view(R.id.calendarView));
        assertTrue(drawn.contains(String.valueOf(now.get(Calendar.DAY_OF_MONTH))));
        // getActualMaximum gives the last day of this month, for example 31 for January, so the
        // whole month is drawn.
        assertTrue(drawn.contains(String.valueOf(now.getActualMaximum(Calendar.DAY_OF_MONTH))));
        press(R.id.jf_rule);
        waitFor("points rules", () -> String.join("", screenText()).contains("每日签到可获得积分"));
        press(R.id.uiBackIcon);

        tapText("积分明细");
        page(SignHistoryPage.class);
        assertEquals(String.valueOf(points + 5), text(R.id.jf_value));
        waitFor("log row", () -> findText("每日签到") != null);
        // The label sits two levels below its row, and that row holds the value view.
        View row = (View) findText("每日签到").getParent().getParent();
        assertEquals("+5", ((TextView) row.findViewById(R.id.value)).getText().toString());
        press(R.id.goto_life);
        // After going back to the mall, its balance matches the sign-in page.
        assertEquals(points + 5, myPoints());
    }

    @Test
    public void exchangingGoodsLowersMyPoints() {
        login();
        press(R.id.tab_life);
        // The balance is read in the mall before the exchange, so the later check can expect it
        // minus the price of 100.
        int points = myPoints();
        openGoods("宠物零食", "鸡肉冻干");
        // The first submit opens a sheet with the balance and the cost; the second submit there
        // leads to the order page.
        press(R.id.submit);
        assertEquals("您目前共有" + points + "积分", text(R.id.jf_value));
        assertEquals("100", text(R.id.jf_use_value));
        press(R.id.submit);
        page(JFConfirmOrderPage.class);
        fillOrder();
        press(R.id.submit);
        assertEquals("兑换成功", lastToast());
        page(JFGoodsDetailPage.class);
        press(R.id.uiBackIcon);
        // The mall reloads after the return, so the test waits until the new balance shows.
        waitFor("points after the exchange", () -> myPoints() == points - 100);
    }

    @Test
    public void historyListsMyExchangesNewestFirstPaged() {
        login();
        press(R.id.tab_life);
        press(R.id.jf_list);
        JFHistoryPage history = page(JFHistoryPage.class);
        assertNotNull(findText("兑换记录"));
        // The newest seeded exchange is on page 1; the oldest only arrives after paging.
        waitFor("newest seeded exchange", () -> findText("订单号JF2025011212") != null);
        assertNull(findText("订单号JF202501011"));
        RecyclerView list = history.getView().findViewById(R.id.recyclerview);
        SwipeRefreshLayout swipe = history.getView().findViewById(R.id.swipeRefreshLayout);
        // with the network gone a pull stops its spinner, and the next page offers to try again
        offline();
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        scrollUntil(list, "加载失败，点击重试");
        online();
        tapText("加载失败，点击重试");
        scrollUntil(list, "订单号JF202501011");
        assertNotNull(findText("共1件"));
    }

    @Test
    public void orderPageChecksItsFieldsInOrderAndInputsRejectBadValues() {
        login();
        press(R.id.tab_life);
        openGoods("宠物零食", "鸡肉冻干");
        // The first submit opens the sheet and close dismisses it, back to the detail; then two
        // submits reach the order page.
        press(R.id.submit);
        press(R.id.close);
        page(JFGoodsDetailPage.class);
        press(R.id.submit);
        press(R.id.submit);
        JFConfirmOrderPage order = page(JFConfirmOrderPage.class);
        // Request count kept so the end can show that no refused form sent an order.
        int calls = server.handled();

        // Each submit names only the first empty field, in the order name, phone, area, address.
        press(R.id.submit);
        assertEquals("收货人姓名不能为空", lastToast());
        // The name input refuses an empty submit with its own toast before any value is typed.
        press(R.id.user);
        press(R.id.submit);
        assertEquals("输入不能为空", lastToast());
        input("王五");

        press(R.id.submit);
        assertEquals("预留手机号不能为空", lastToast());
        press(R.id.mobile);
        // Seven digits are refused as a phone number, while the 11-digit number below is accepted.
        type(R.id.inputView, "1370000");
        press(R.id.submit);
        assertEquals("手机号格式不正确", lastToast());
        input("13700000000");
        assertEquals("13700000000", text(R.id.mobile_text));

        press(R.id.submit);
        assertEquals("请先选择区域", lastToast());
        // Cancelling the picker leaves the area unset, so the same toast comes back.
        pickArea(DialogInterface.BUTTON_NEGATIVE);
        press(R.id.submit);
        assertEquals("请先选择区域", lastToast());
        pickArea(DialogInterface.BUTTON_POSITIVE);
        // The area text joins province, city and district without separators.
        assertEquals("北京市北京市东城区", text(R.id.area_text));

        press(R.id.submit);
        assertEquals("请填写详细地址", lastToast());
        assertEquals("no order sent", calls, server.handled());
        // After the refusals the order page is still on screen.
        assertTrue(order.isVisible());
    }

    @Test
    public void exchangeButtonFollowsTheServerAndItsRefusalKeepsTheOrderPage() {
        login();
        press(R.id.tab_life);
        // 500 points are more than this user has
        openGoods("宠物零食", "磨牙洁齿棒");
        // When the price is above the balance, the button reads 暂不可兑换 rather than the price.
        assertNotNull(findText("暂不可兑换"));
        assertNull(findText("500积分兑换"));
        press(R.id.uiBackIcon);

        // the last one in stock: the first exchange takes it, the page still offers it, the server refuses
        openGoods("宠物用品", "宠物围巾");
        // The first pass exchanges the last scarf; the second goes through the same steps and the
        // server refuses it.
        for (int i = 0; i < 2; i++) {
            press(R.id.submit);
            press(R.id.submit);
            page(JFConfirmOrderPage.class);
            fillOrder();
            press(R.id.submit);
        }
        assertEquals("库存不足", lastToast());
        page(JFConfirmOrderPage.class);

        // back in the mall, the category on show is loaded anew from its first page
        press(R.id.uiBackIcon);
        press(R.id.uiBackIcon);
        waitFor("the scarf sold out", () -> findText("宠物围巾") != null && stockOf("宠物围巾").equals("还剩0件"));
        waitFor("page 2 of 宠物用品", () -> findText("宠物窝垫") != null);
    }

    // --- helpers ---

    private void login() {
        // The login toast comes after an asynchronous answer, so the helper waits for it.
        startApp();
        press(R.id.tab_life);
        logInBySms(PHONE);
        waitFor("logged in", () -> "登录成功".equals(lastToast()));
    }

    /** Taps the view once it is shown (a loading dialog may still cover it). */
    private void press(int id) {
        // The resource entry name only labels the wait's failure message.
        waitFor("view " + activity.getResources().getResourceEntryName(id), () -> shows(id));
        tap(id);
    }

    /** The "还剩N件" of the goods card with this name. */
    private String stockOf(String name) {
        // The text must lie inside an R.id.item card; the loop climbs parents until it reaches
        // that card.
        View card = findText(name);
        while (card.getId() != R.id.item) card = (View) card.getParent();
        return ((TextView) card.findViewById(R.id.goods_sale)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The points the mall shows ("可兑换积分 N"). */
    private int myPoints() {
        waitFor("my points", () -> shows(R.id.jf_text) && text(R.id.jf_text).matches("可兑换积分 \\d+"));
        // "可兑换积分 " is five characters plus a space, so substring(6) of "可兑换积分 120" gives "120".
        return Integer.parseInt(text(R.id.jf_text).substring(6));
    }

    private void openGoods(String category, String name) {
        tapText(category);
        tapText(name);
        page(JFGoodsDetailPage.class);
        waitFor("goods detail", () -> findText(name) != null);
    }

    /** Scrolls to the list's end (which asks for the next page) until the text shows. */
    private void scrollUntil(RecyclerView list, String text) {
        // Each try scrolls to the last adapter item, the footer, lets the list settle, then looks
        // for the text.
        waitFor(text, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
            return findText(text) != null;
        });
    }

    /** Types into the CommonInput page and confirms it. */
    private void input(String value) {
        type(R.id.inputView, value);
        press(R.id.submit);
    }

    private void pickArea(int button) {
        // The area is clicked only while no AlertDialog is showing, so a retry doesn't open a
        // second picker.
        waitFor("city picker", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog && d.isShowing())) {
                view(R.id.area).performClick();
                settle();
            }
            d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing();
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Fills the four fields in the order the page checks them, leaving a form that can be
     * submitted.
     */
    private void fillOrder() {
        press(R.id.user);
        input("王五");
        press(R.id.mobile);
        input("13700000000");
        pickArea(DialogInterface.BUTTON_POSITIVE);
        press(R.id.address);
        input("望京街2号");
    }

    /** The texts a view draws, recorded on a canvas. */
    private static List<String> drawnTexts(View v) {
        // Only drawText(String, float, float, Paint) is overridden, so text drawn through other
        // overloads is not recorded.
        List<String> texts = new ArrayList<>();
        // Math.max gives a bitmap of at least 1×1, since createBitmap rejects a zero width or
        // height, as an unlaid view has.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        v.draw(canvas);
        return texts;
    }
}
