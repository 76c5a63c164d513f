/*
 * Walks the shop from the home page through goods lists, detail, stores, favourites and cart to
 * order and payment, mostly by tapping views and waiting for texts. Before each test a new Server
 * is started, so carts, orders and favourites left by other tests are gone. Request counts from
 * server.handled() show where a guard sends nothing. Payment outcomes are played by building
 * WXPayEntryActivity and handing it a PayResp, and server.markPaid stands in for the server's side
 * of a payment. The city picker and the WeChat entry run in their own activities, built directly,
 * and their results are handed back by hand.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalbeno.aigene.modules.client.order.CartPage;
import com.jalbeno.aigene.modules.client.order.ConfirmOrderPage;
import com.jalbeno.aigene.modules.client.order.OrderListTabPage;
import com.jalbeno.aigene.modules.client.order.OrderPayPage;
import com.jalbeno.aigene.modules.client.order.PaySuccessPage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsDetailPage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsListPage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsTabViewPager;
import com.jalbeno.aigene.modules.client.physicalExamination.IndexPage;
import com.jalbeno.aigene.modules.client.physicalExamination.StorePage;
import com.jalbeno.aigene.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Server;

/** The shop: home, goods lists, detail and stores, favourites, cart, order and payment (jobs 18-25). */
public class ShopTest extends AppTestCase {
    /**
     * The account every logged-in test uses; it is also typed as the reserved phone on the order
     * pages.
     */
    private static final String PHONE = "13800000001";

    /** Every test starts from the seed: carts, orders and favourites of other tests are gone. */
    @Before
    public void freshServer() throws Exception {
        // The old server stops first; the property is set only after start, since only then is the
        // new base URL known.
        server.stop();
        server = Server.start(0);
        System.setProperty("aigene.backend", server.baseUrl());
    }

    @Test
    public void job18_shopHomeBannersIconsByPetAndRecommendedGoodsWithLoadMore() {
        startApp();
        tap(R.id.tab_physical_examination);
        RecyclerView rows = page(IndexPage.class).getView().findViewById(R.id.layout_frame);
        // The banner view wraps a ViewPager as its first child, with one adapter page per banner.
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) view(R.id.homeBanner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertTexts("狗狗", "体检报告", "预约体检", "狗狗体检", "狗狗疫苗", "狗狗洗护");
        // Adapter position 6 of the home rows is the recommended goods row, the same one
        // homeGoods() reads.
        rows.scrollToPosition(6);
        settle();
        // 13 dog goods: page 1 holds 10, the footer loads page 2
        assertTexts("为你推荐", "【狗狗体检】犬类基础体检套餐", "【狗狗洗护】狗狗精致洗护", "【狗狗体检】犬心电图检查", "没有更多了");
        // 13 goods plus the footer item give 14.
        assertEquals(13 + 1, homeGoods().getAdapter().getItemCount());
        // scrolled up to the top and back, the goods are not loaded again on top of themselves
        while (rows.canScrollVertically(-1)) rows.scrollBy(0, -100);
        settle();
        rows.scrollToPosition(6);
        settle();
        // Still 14: coming back to the row does not append the goods a second time.
        assertEquals(13 + 1, homeGoods().getAdapter().getItemCount());

        // Switching the pet to cat changes both the icon row and the recommended goods.
        tap(R.id.pet_select);
        tap(R.id.cat_icon);
        assertTexts("猫猫");
        rows.scrollToPosition(0);
        settle();
        assertTexts("猫咪体检", "猫咪疫苗", "猫咪洗护");
        assertNull(findText("狗狗疫苗"));
        rows.scrollToPosition(6);
        settle();
        assertTexts("【猫咪体检】猫咪全面体检套餐", "【猫咪洗护】猫咪药浴");
        assertNull(findText("【狗狗体检】犬类基础体检套餐"));
        // after scrolling the entry row back in, 预约体检 still lists cat goods
        rows.scrollToPosition(0);
        settle();
        tap(R.id.yuYue);
        assertTexts("猫猫", "猫咪体检", "【猫咪体检】猫咪全面体检套餐");
    }

    @Test
    public void job19_goodsListByCategoryTabAndByKeywordPaged() {
        startApp();
        tap(R.id.tab_physical_examination);
        // Opening 狗狗疫苗 and leaving before its answer must raise no error, and the same tap then
        // works normally.
        openAndLeaveBeforeTheAnswer("狗狗疫苗", R.id.page_back);
        tapText("狗狗疫苗");
        page(GoodsListPage.class);
        // The list opens on the tapped category's tab, here index 1.
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertTexts("【狗狗疫苗】犬四联疫苗");
        tapText("狗狗体检");
        RecyclerView list = currentTabList();
        // The first page holds 10 goods plus the footer item.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10 + 1);
        // Position 10 is the footer; showing it loads page 2, so the count becomes 11 goods plus
        // the footer.
        list.scrollToPosition(10);
        settle();
        assertEquals(11 + 1, list.getAdapter().getItemCount());
        // Kept so the test can check, after the pet switch, that the old dog tab (category 13)
        // loads nothing.
        GoodsTabViewPager dogWash = goodsTab(13);
        tap(R.id.pet_select);
        tap(R.id.cat_icon);
        assertTexts("猫猫", "猫咪体检", "猫咪疫苗", "【猫咪体检】猫咪全面体检套餐");
        tapText("猫咪洗护");
        assertTexts("【猫咪洗护】猫咪药浴");
        assertFalse("the dog tabs went with the switch and load nothing", dogWash.getLoadingStatus());

        tap(R.id.page_back);
        tap(R.id.searchView);
        // A keyword search for 检查 matches 6 goods, shown with one footer item.
        type(R.id.search, "检查");
        tap(R.id.action);
        assertTexts("检查", "【狗狗体检】犬心脏彩超检查", "【狗狗体检】犬眼科检查");
        assertNull(findText("【狗狗体检】犬类基础体检套餐"));
        assertEquals(6 + 1, currentTabList().getAdapter().getItemCount());
    }

    /** A failed request stops the refresh spinner; a failed next page offers a retry that loads it. */
    @Test
    public void failedShopRequestsStopTheSpinnerAndRetryTheNextPage() {
        startApp();
        tap(R.id.tab_physical_examination);
        SwipeRefreshLayout home = page(IndexPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        // A pull made while offline must still end with the spinner stopped.
        offline();
        pull(home);
        assertFalse("home spinner", home.isRefreshing());
        online();
        tapText("狗狗体检");
        RecyclerView list = currentTabList();
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10 + 1);
        // Offline while the footer comes into view, so page 2 fails and the retry text shows.
        offline();
        list.scrollToPosition(10);
        settle();
        assertTexts("加载失败，点击重试");
        online();
        tapText("加载失败，点击重试");
        waitFor("second page", () -> list.getAdapter().getItemCount() == 11 + 1);
        SwipeRefreshLayout swipe = visible(GoodsTabViewPager.class).getView().findViewById(R.id.swipeRefreshLayout);
        // The list is back at the top before the second pull on its own SwipeRefreshLayout.
        list.scrollToPosition(0);
        settle();
        offline();
        pull(swipe);
        online();
        assertFalse("goods list spinner", swipe.isRefreshing());
    }

    @Test
    public void job20_goodsDetailAndStoreByCity() {
        startApp();
        tap(R.id.tab_physical_examination);
        page(IndexPage.class).getView().<RecyclerView>findViewById(R.id.layout_frame).scrollToPosition(6);
        settle();
        // Leaving the detail before its answer must cause no error toast, and the same card is
        // then opened for real.
        openAndLeaveBeforeTheAnswer("【狗狗体检】犬类基础体检套餐", R.id.uiBackIcon);
        openGoods("【狗狗体检】犬类基础体检套餐");
        assertTexts("¥ 199.00", "已售128件", "狗狗体检", "血常规", "犬类基础体检套餐", "3家通用",
                "爱宠宠物医院（朝阳店）", "北京市朝阳区望京街10号", "犬四联疫苗");
        // detail_view_2 opens the store page, which starts on the city 北京 and its stores.
        tap(R.id.detail_view_2);
        page(StorePage.class);
        assertEquals("北京", ((TextView) view(R.id.store_city)).getText().toString());
        assertTexts("爱宠宠物医院（朝阳店）");
        assertNull(findText("萌宠健康中心（浦东店）"));

        tap(R.id.store_city_bar);
        // After picking 上海, only the Shanghai store is listed, and tapping it shows that store on
        // the detail.
        pickCity("上海");
        assertEquals("上海", ((TextView) view(R.id.store_city)).getText().toString());
        assertNull(findText("爱宠宠物医院（朝阳店）"));
        tapText("萌宠健康中心（浦东店）");
        page(GoodsDetailPage.class);
        assertTexts("萌宠健康中心（浦东店）", "上海市浦东新区张杨路88号");
    }

    @Test
    public void job21_favouriteAndUnfavouriteGoods() {
        login();
        openGoods("【狗狗疫苗】犬四联疫苗");
        tap(R.id.favGoods);
        assertEquals("收藏成功", lastToast());
        assertEquals("已收藏", ((TextView) view(R.id.favIcon)).getText().toString());
        tap(R.id.uiBackIcon);
        tapText("【狗狗疫苗】犬四联疫苗");
        // The favourite state is read from the server when the detail opens again, so the test
        // waits for it.
        waitFor("favourite state", () -> "已收藏".contentEquals(((TextView) view(R.id.favIcon)).getText()));
        tap(R.id.favGoods);
        assertEquals("取消收藏成功", lastToast());
        assertEquals("收藏", ((TextView) view(R.id.favIcon)).getText().toString());
    }

    @Test
    public void job22_addToCartWithSpecAndQuantityThenBuyNow() {
        login();
        openGoods("【狗狗体检】犬类基础体检套餐");
        tap(R.id.addToCart);
        tapText("大型犬");
        // Picking 大型犬 switches the sheet's price to 259.00.
        assertEquals("¥ 259.00", ((TextView) view(R.id.goods_price)).getText().toString());
        // The plus sets the quantity to two, so the cart totals 2 × 259 = 518 for two items.
        tap(R.id.jia);
        tap(R.id.buy);
        assertEquals("加入购物车成功", lastToast());
        page(CartPage.class);
        assertTexts("¥ 518.00", "结算（2）");
        RecyclerView rows = view(R.id.recyclerview);
        assertEquals("大型犬 ¥ 259.00 2", rowText(rows, 0, R.id.tag) + " " + rowText(rows, 0, R.id.price) + " " + rowText(rows, 0, R.id.number));

        // Buy now opens with 小型犬 and quantity two: 2 × 199 = 398, and 大型犬 does not appear.
        tap(R.id.uiBackIcon);
        tap(R.id.buyNow);
        tap(R.id.buy);
        page(ConfirmOrderPage.class);
        assertTexts("犬类基础体检套餐", "小型犬", "¥ 398.00");
        assertNull(findText("大型犬"));
    }

    @Test
    public void job23_cartQuantitySelectionTotalsDeleteAndSettle() {
        login();
        openGoods("【狗狗体检】犬类基础体检套餐");
        // Adding 小型犬 (199) and then 大型犬 (259) gives 458 for two items.
        addToCart("小型犬");
        tap(R.id.uiBackIcon);
        addToCart("大型犬");
        assertTexts("¥ 458.00", "结算（2）");
        RecyclerView rows = view(R.id.recyclerview);
        // rows: 0 大型犬 259, 1 小型犬 199
        tapIn(rows, 0, R.id.jia);
        // The plus on row 0 gives 2 × 259 + 199 = 717 for three items.
        assertTexts("¥ 717.00", "结算（3）");
        // Unchecking 小型犬 drops its 199: 518 for two items.
        tapIn(rows, 1, R.id.radio);
        assertTexts("¥ 518.00", "结算（2）");
        // All checks every row again, back to 717 for three.
        tap(R.id.all);
        assertTexts("¥ 717.00", "结算（3）");

        // uiActions switches the cart into its delete mode; after this radio tap, the delete
        // removes 小型犬 and keeps 大型犬, as checked below.
        tap(R.id.uiActions);
        tapIn(rows, 0, R.id.radio);
        tap(R.id.deleteBtn);
        assertEquals("删除成功", lastToast());
        // The list is reloaded after the delete, so the test waits until one row is left.
        waitFor("reload", () -> rows.getAdapter().getItemCount() == 1);
        // A second uiActions tap leaves delete mode and shows the settle totals again.
        tap(R.id.uiActions);
        // the kept row has the quantity sent by the + above
        assertTexts("¥ 518.00", "结算（2）");
        assertEquals("大型犬 2", rowText(rows, 0, R.id.tag) + " " + rowText(rows, 0, R.id.number));
        assertNull(findText("小型犬"));
        tap(R.id.submitBtn);
        page(ConfirmOrderPage.class);
        assertTexts("大型犬", "¥ 518.00");
    }

    @Test
    public void cartGuards_nothingSelectedToastsAndQuantityNeverBelowOne() {
        login();
        openGoods("【狗狗洗护】狗狗精致洗护");
        tap(R.id.addToCart);
        // The minus at a quantity of one leaves it at one, on the sheet and in the cart row.
        tap(R.id.jian);
        assertEquals("1", ((TextView) view(R.id.number)).getText().toString());
        tap(R.id.buy);
        RecyclerView rows = view(R.id.recyclerview);
        tapIn(rows, 0, R.id.jian);
        assertEquals("1", rowText(rows, 0, R.id.number));
        assertTexts("¥ 88.00", "结算（1）");
        // With every row already checked, All unchecks them all: ¥ 0 for zero items.
        tap(R.id.all);
        assertTexts("¥ 0", "结算（0）");
        tap(R.id.submitBtn);
        assertEquals("提交的商品不能为空", lastToast());
        // The confirm page never opens.
        assertNull(findText("确认订单"));
        tap(R.id.uiActions);
        // A delete with nothing selected only toasts, and the row stays.
        tap(R.id.deleteBtn);
        assertEquals("请先选择要删除的商品", lastToast());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void loggedOut_favouriteCartAndBuyAskForLogin() {
        startApp();
        openGoods("【狗狗疫苗】犬四联疫苗");
        // The request count before the taps; the same count after them shows that the logged-out
        // guards send nothing.
        int before = server.handled();
        tap(R.id.favGoods);
        assertEquals("请先登录账号", lastToast());
        tap(R.id.goToCart);
        assertEquals("请先登录账号", lastToast());
        tap(R.id.addToCart);
        tap(R.id.buy);
        // The buy guard's toast says 账户, while the other two say 账号.
        assertEquals("请先登录账户", lastToast());
        assertEquals(before, server.handled());
        page(GoodsDetailPage.class);
    }

    @Test
    public void job24_confirmOrderWithReservedPhoneAndNote() {
        login();
        buyNow("【狗狗疫苗】犬四联疫苗");
        assertTexts("犬四联疫苗", "单针", "¥ 120.00");
        input(R.id.mobile, PHONE);
        input(R.id.remark, "周六上午到店");
        assertTexts(PHONE, "周六上午到店");
        tap(R.id.submit);
        assertEquals("订单提交成功", lastToast());
        page(OrderPayPage.class);
        // The pay page shows the sum without the ¥ sign.
        assertEquals("120.00", ((TextView) view(R.id.money)).getText().toString());
    }

    @Test
    public void confirmOrderChecks_emptyPhoneBadPhoneEmptyInput() {
        login();
        buyNow("【狗狗疫苗】犬四联疫苗");
        // An empty reserved phone is refused on submit, and the page stays.
        tap(R.id.submit);
        assertEquals("请输入预留手机号", lastToast());
        page(ConfirmOrderPage.class);
        tap(R.id.mobile);
        // Seven digits are refused; an emptied field gets its own toast.
        type(R.id.inputView, "1380000");
        tap(R.id.submit);
        assertEquals("手机号格式不正确", lastToast());
        type(R.id.inputView, "");
        tap(R.id.submit);
        assertEquals("输入不能为空", lastToast());
        // Going back from the input page without a valid value leaves the phone still empty.
        tap(R.id.uiBackIcon);
        tap(R.id.submit);
        assertEquals("请输入预留手机号", lastToast());
    }

    @Test
    public void job25_payUnpaidThroughAlipayAndWeChatThenPaidAnswerOpensSuccessAndOrders() {
        login();
        buyNow("【狗狗洗护】狗狗精致洗护");
        input(R.id.mobile, PHONE);
        tap(R.id.submit);
        // The order number comes from the pay page's arguments and is used later to mark the order
        // paid on the server.
        String sn = page(OrderPayPage.class).getArguments().getString("order_sn");

        tap(R.id.submit); // Alipay, the default
        // the package takes several seconds to give up here
        long end = System.currentTimeMillis() + 60000;
        while ("订单提交成功".equals(lastToast()) && System.currentTimeMillis() < end) settle();
        // The Alipay attempt must end with some toast other than success, and the pay page stays.
        assertNotEquals("订单提交成功", lastToast());
        assertNotEquals("支付成功", lastToast());
        page(OrderPayPage.class);
        tap(R.id.wx_view);
        tap(R.id.submit);
        page(OrderPayPage.class);

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        wxPayAnswer(paid);
        // The server is marked paid after the OK answer; true means the order was still unpaid
        // until then, as in the cancel test.
        assertTrue(server.markPaid(sn));
        assertEquals("支付成功", lastToast());
        page(PaySuccessPage.class);
        tap(R.id.toToOrder);
        page(OrderListTabPage.class);
        assertTexts("【狗狗洗护】狗狗精致洗护", "待使用");
    }

    @Test
    public void payAnswers_cancelAndFailureKeepTheOrderUnpaid() {
        login();
        buyNow("【狗狗疫苗】犬四联疫苗");
        input(R.id.mobile, PHONE);
        tap(R.id.submit);
        String sn = page(OrderPayPage.class).getArguments().getString("order_sn");
        tap(R.id.wx_view);
        tap(R.id.submit);
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wxPayAnswer(cancel);
        assertEquals("取消支付", lastToast());
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        wxPayAnswer(failed);
        assertEquals("支付失败", lastToast());
        page(OrderPayPage.class);
        // After a cancel and a failure, markPaid still returns true, so the order was left unpaid.
        assertTrue("still unpaid", server.markPaid(sn));
    }

    // ---- helpers ----

    /** SMS login through LoginPage, reached from the bar's 我的 tab. */
    private void login() {
        // Reaches LoginPage through the 我的 tab and expects the success toast.
        startApp();
        tap(R.id.tab_user);
        logInBySms(PHONE);
        assertEquals("登录成功", lastToast());
    }

    /** The shop tab, its recommended goods, then the card with this title. */
    private void openGoods(String card) {
        tap(R.id.tab_physical_examination);
        RecyclerView rows = page(IndexPage.class).getView().findViewById(R.id.layout_frame);
        // Row 6 holds the recommended goods, so it is scrolled in before the card is tapped.
        rows.scrollToPosition(6);
        settle();
        tapText(card);
        page(GoodsDetailPage.class);
        // Waits until the detail's title has text, that is, until the goods answer has arrived.
        waitFor("detail", () -> ((TextView) view(R.id.goods_title)).getText().length() > 0);
    }

    /** Taps the shown text, then goes back (off the loading dialog, then off the page it opened) before any answer. */
    private void openAndLeaveBeforeTheAnswer(String text, int back) {
        waitFor(text, () -> findText(text) != null);
        View v = findText(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Back goes first to the loading dialog, then the given back button leaves the page before
        // any answer.
        ShadowDialog.getLatestDialog().onBackPressed();
        tap(back);
        // The late answer must not show an error toast once the page is gone.
        assertNull("no error once the page is left", lastToast());
    }

    /** On a goods detail: 加入购物车 with this spec, quantity as it stands; lands on the cart. */
    private void addToCart(String spec) {
        tap(R.id.addToCart);
        tapText(spec);
        tap(R.id.buy);
        page(CartPage.class);
    }

    private void buyNow(String card) {
        openGoods(card);
        tap(R.id.buyNow);
        tap(R.id.buy);
        page(ConfirmOrderPage.class);
        // The total has more than two characters once priced, as in "¥ 120.00".
        waitFor("order rows", () -> ((TextView) view(R.id.total)).getText().length() > 2);
    }

    /** Taps a row of the confirm page, types into the CommonInput it opens and submits. */
    private void input(int row, String text) {
        tap(row);
        type(R.id.inputView, text);
        tap(R.id.submit);
        // Submitting the input returns to the confirm page, which the helper asserts.
        page(ConfirmOrderPage.class);
    }

    private void tapIn(RecyclerView list, int position, int id) {
        // The row must be laid out: findViewHolderForAdapterPosition returns null for a row that
        // is off screen.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        settle();
    }

    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private RecyclerView homeGoods() {
        RecyclerView rows = page(IndexPage.class).getView().findViewById(R.id.layout_frame);
        // The goods are a RecyclerView nested in home row 6, so that row must be laid out.
        return rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.recyclerview);
    }

    /** The goods list of the GoodsListPage tab on screen (only that tab's page is resumed). */
    private RecyclerView currentTabList() {
        for (androidx.fragment.app.Fragment f : page(GoodsListPage.class).getChildFragmentManager().getFragments()) {
            // Of the tab pages kept by the pager, only the one on screen is resumed.
            if (f instanceof GoodsTabViewPager && f.isResumed()) return f.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no goods tab on screen");
    }

    /** The GoodsListPage tab page of this category. */
    private GoodsTabViewPager goodsTab(int catId) {
        for (androidx.fragment.app.Fragment f : page(GoodsListPage.class).getChildFragmentManager().getFragments()) {
            // Tabs are told apart by their CAT_ID argument, not by position.
            if (f instanceof GoodsTabViewPager && f.getArguments().getInt(GoodsTabViewPager.CAT_ID) == catId) return (GoodsTabViewPager) f;
        }
        throw new AssertionError("no goods tab " + catId);
    }

    /** The city picker runs in its own activity; its result goes back to the app's activity. */
    private void pickCity(String city) {
        // The next activity started for a result must be the CityPickerActivity; it is built from
        // the same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class, started.intent).setup().get();
        settle();
        tapText(city);
        // Tapping a city finishes the picker, whose result code and intent are then passed back to
        // the app's activity.
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** What the WeChat SDK does with the app's answer: WXPayEntryActivity gets the response. */
    private void wxPayAnswer(PayResp resp) {
        // Built with an empty intent, onResp is called directly; the entry must finish after
        // handling it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        entry.onResp(resp);
        settle();
        assertTrue(entry.isFinishing());
    }

    private void assertTexts(String... texts) {
        // Waits for each text in turn, so each text may appear at a different time.
        for (String t : texts) {
            waitFor(t, () -> findText(t) != null);
        }
    }
}
