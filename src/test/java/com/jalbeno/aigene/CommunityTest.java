/*
 * Drives the app's community tab end to end under Robolectric. Each test starts the app, taps and
 * scrolls real views, and calls settle or waitFor before asserting on the text and counts the
 * screen shows. The home page is one RecyclerView of typed rows: banner, icons, sections and a
 * waterfall with a load-more footer. Tests therefore scroll it to a row position before reading,
 * and they find a card by walking up from its title to the RecyclerView's direct child. Tests
 * whose stars must succeed call login() first, and offline()/online() bracket a request so that
 * its failure path runs.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalbeno.aigene.modules.client.community.AQPage;
import com.jalbeno.aigene.modules.client.community.ArticleDetailPage;
import com.jalbeno.aigene.modules.client.community.ArticleListPage;
import com.jalbeno.aigene.modules.client.community.IndexPage;
import com.jalbeno.aigene.modules.client.community.KnowledgePage;
import com.jalbeno.aigene.modules.client.community.VideoListPage;
import com.jalbeno.aigene.modules.client.life.JFGoodsListPage;
import com.jalbeno.aigene.modules.client.physicalExamination.GoodsListPage;
import com.jalbeno.aigene.modules.client.show.IndexVideoTabPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.modules.client.user.pets.PetsListPage;
import com.jalbeno.aigene.modules.common.SearchPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7-10: the community home, the article lists, reading and favouriting articles, search. */
public class CommunityTest extends AppTestCase {
    /**
     * The client account that login() signs in by SMS; the test expects the server to answer with
     * the 登录成功 toast.
     */
    private static final String PHONE = "13800000001";

    // ---- job 7 -------------------------------------------------------------------------------

    @Test
    public void communityHomeShowsServerSectionsPagesTheWaterfallAndRefreshes() {
        startApp();
        RecyclerView rows = homeRows();
        // Row 0 holds the top banner; first() searches its view tree depth-first for the
        // ViewPager, whose adapter count must match the two banner items.
        ViewPager banner = first(rows.getChildAt(0), ViewPager.class);
        assertEquals(2, banner.getAdapter().getCount());
        // The icon label is also the assertion message, so a failure names the missing icon.
        for (String icon : new String[]{"知识库", "问诊", "爱秀", "体检"}) assertNotNull(icon, findText(icon));
        // RecyclerView lays out only rows near the viewport, so the list is scrolled to a position
        // before findText can see that row's text; position 4 brings the home articles into view.
        scrollHome(4);
        assertNotNull(findText("幼犬一天喂几次？"));
        assertNotNull(findText("教狗狗定点上厕所"));
        assertNull("not a home article", findText("狗狗呕吐怎么办？"));
        // Position 6 is the waterfall under 精选内容; its first page holds ten works, so the eleventh
        // only appears after the footer asks for more.
        scrollHome(6);
        assertNotNull(findText("精选内容"));
        assertNotNull(findText("哈士奇拆家实录"));
        // the eleventh work is on page 2, fetched by the load-more footer
        waitFor("page 2 of the waterfall", () -> findText("柯基短腿冲刺") != null);
        // After page 2 the footer switches to its end text, so no third page is requested.
        assertNotNull(findText("没有更多了"));
        // scrolled up to the top and back, the waterfall keeps both its pages
        while (rows.canScrollVertically(-1)) rows.scrollBy(0, -100);
        settle();
        scrollHome(6);
        assertNotNull(findText("哈士奇拆家实录"));
        assertNotNull(findText("柯基短腿冲刺"));

        scrollHome(0);
        // handled() counts the requests the server answered; a higher count afterwards proves the
        // pull reached the network rather than only ending the spinner.
        int before = server.handled();
        SwipeRefreshLayout swipe = page(IndexPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        assertTrue("pull sent the home requests", server.handled() > before);
        // isRefreshing false means the page stopped the spinner once the answers had arrived.
        assertFalse(swipe.isRefreshing());
        scrollHome(6);
        // The refreshed home still shows page 2's work at position 6.
        assertNotNull(findText("柯基短腿冲刺"));
        // a pull without a network stops its spinner too
        scrollHome(0);
        // online() comes before the assert, so the rest of the test runs with the network back and
        // only the pull itself fails.
        offline();
        pull(swipe);
        online();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void communityHomeButtonsOpenTheirPagesAndAskLoggedOutUsersToLogIn() {
        startApp();
        // Knowledge and question pages are pushed, so page_back closes them; the show and exam
        // destinations are tabs, so the way back is tapping tab_community.
        tapText("知识库");
        page(KnowledgePage.class);
        tap(R.id.page_back);
        tapText("问诊");
        page(AQPage.class);
        tap(R.id.page_back);
        tapText("爱秀");
        page(IndexVideoTabPage.class);
        tap(R.id.tab_community);
        tapText("体检");
        // Named in full because the imported IndexPage is the community home, not the exam tab's
        // page.
        page(com.jalbeno.aigene.modules.client.physicalExamination.IndexPage.class);
        tap(R.id.tab_community);
        tap(R.id.searchView);
        page(SearchPage.class);
        back();
        scrollHome(3);
        // tapMore finds the section title on screen, so position 3 must be scrolled in first.
        tapMore("养宠知识");
        page(KnowledgePage.class);
        back();
        scrollHome(5);
        tapMore("精选内容");
        // The 精选内容 more link switches to the show tab instead of pushing a page.
        page(IndexVideoTabPage.class);
        tap(R.id.tab_community);

        // logged out: check-in and the add-pet banner lead to the login page
        tap(R.id.goToSign);
        page(LoginPage.class);
        back();
        scrollHome(2);
        // middleBanner() only looks among attached rows, which is why position 2 is scrolled in
        // first; performClick skips touch dispatch, and settle lets the resulting navigation
        // finish.
        middleBanner().performClick();
        settle();
        page(LoginPage.class);
        back();

        // login() leaves the app on the user tab, so the community tab is tapped again before its
        // buttons are used.
        login();
        tap(R.id.tab_community);
        tap(R.id.goToSign);
        // Once logged in, check-in opens the sign module's IndexPage instead of LoginPage.
        page(com.jalbeno.aigene.modules.client.sign.IndexPage.class);
        back();
        scrollHome(2);
        middleBanner().performClick();
        settle();
        // The same banner now leads to the pet list instead of the login page.
        page(PetsListPage.class);
    }

    // ---- job 8 -------------------------------------------------------------------------------

    @Test
    public void knowledgeBaseListsArticlesByPetAndSubCategoryInPages() {
        startApp();
        tapText("知识库");
        // The knowledge page opens with the dog sub-categories and lists 训练's articles at once.
        assertNotNull(findText("训练"));
        assertNotNull(findText("护理"));
        assertNotNull(findText("教狗狗定点上厕所"));
        // The list is kept so scrollToEnd can reach its footer twice: once offline, once after the
        // retry.
        RecyclerView list = page(ArticleListPage.class).getView().findViewById(R.id.recyclerview);
        // the eleventh article of 训练 comes with page 2; asked for without a network, the footer
        // offers to ask again, and a tap on it does
        offline();
        scrollToEnd(list);
        online();
        // The retry tap asks for page 2 again; the second scrollToEnd brings the newly added row
        // into view.
        tapText("加载失败，点击重试");
        scrollToEnd(list);
        assertNotNull(findText("狗狗护食怎么改"));
        assertNotNull(findText("没有更多了"));
        tapText("护理");
        // Switching sub-category loads a new list asynchronously, so the test waits for one of its
        // titles.
        waitFor("护理 list", () -> findText("给狗狗刷牙的正确方法") != null);

        // Choosing the second pet swaps the whole category set: the cat categories replace the dog
        // ones, so 训练 disappears.
        pickSecondOption();
        assertEquals("猫猫", ((TextView) view(R.id.cate_name)).getText().toString());
        assertNotNull(findText("习性"));
        assertNotNull(findText("猫咪为什么喜欢踩奶"));
        assertNull(findText("训练"));
    }

    @Test
    public void questionPageHasItsOwnCategoriesAndItsListsRefreshByPull() {
        startApp();
        tapText("问诊");
        assertNotNull(findText("喂养"));
        assertNotNull(findText("疾病"));
        assertNotNull(findText("幼犬一天喂几次？"));
        // The question page reuses the list page but loads its own categories, so no knowledge
        // category may show.
        assertNull("knowledge categories stay on their page", findText("训练"));
        pickSecondOption();
        assertNotNull(findText("猫咪能喝牛奶吗？"));
        tapText("疾病");
        waitFor("疾病 list", () -> findText("猫咪打喷嚏是感冒了吗？") != null);

        // reading an article counts a view, and the list shows the new count on return
        TextView hits = hitsOf("猫咪打喷嚏是感冒了吗？");
        // The card's view-count TextView holds a bare number, so it parses as an int.
        int seen = Integer.parseInt(hits.getText().toString());
        tapText("猫咪打喷嚏是感冒了吗？");
        page(ArticleDetailPage.class);
        back();
        // Back from the detail, the card shows one more view, e.g. 12 becomes 13, so the list
        // refreshed that row on return.
        assertEquals(String.valueOf(seen + 1), hitsOf("猫咪打喷嚏是感冒了吗？").getText().toString());
        int before = server.handled();
        SwipeRefreshLayout swipe = visible(ArticleListPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        assertTrue("pull reloads the list", server.handled() > before);
        assertFalse(swipe.isRefreshing());
        // After a full reload the count is still seen + 1, so the server kept the counted view.
        assertEquals(String.valueOf(seen + 1), hitsOf("猫咪打喷嚏是感冒了吗？").getText().toString());
        // a pull without a network stops its spinner, and the next pull works
        pullFailsThenWorks(swipe);
        assertNotNull(findText("猫咪打喷嚏是感冒了吗？"));
    }

    // ---- job 9 -------------------------------------------------------------------------------

    @Test
    public void readingAnArticleCountsAViewAndItsStarFavouritesAndUnfavourites() {
        startApp();
        login();
        tap(R.id.tab_community);
        // 猫咪能喝牛奶吗？ is one of the home articles at position 4, read before the detail changes its
        // counts.
        scrollHome(4);
        int hits = Integer.parseInt(hitsOf("猫咪能喝牛奶吗？").getText().toString());
        int thumbs = Integer.parseInt(thumbsOf("猫咪能喝牛奶吗？").getText().toString());
        tapText("猫咪能喝牛奶吗？");
        page(ArticleDetailPage.class);
        assertTrue(shows("多数成年猫乳糖不耐受"));
        // Opening the article counts a view: a card showing 40 gives 41 on the detail page.
        assertEquals(String.valueOf(hits + 1), ((TextView) view(R.id.view)).getText().toString());
        // The zan field counts favourites, so reading alone leaves it unchanged.
        assertEquals(String.valueOf(thumbs), ((TextView) view(R.id.zan)).getText().toString());

        tap(R.id.fav);
        assertEquals("收藏成功", lastToast());
        // The favourite raises zan by one, e.g. 5 becomes 6.
        assertEquals(String.valueOf(thumbs + 1), ((TextView) view(R.id.zan)).getText().toString());
        tap(R.id.fav);
        assertEquals("已取消收藏", lastToast());
    }

    @Test
    public void favouriteStarsNeedALoginAndFollowTheServerState() {
        startApp();
        // No login here: both the card's star and the detail's star must refuse before asking the
        // server.
        scrollHome(4);
        starOf("幼犬一天喂几次？").performClick();
        settle();
        assertEquals("请先登录账号", lastToast());
        tapText("幼犬一天喂几次？");
        // tapText has just opened the detail page, whose own star gives the same login toast.
        tap(R.id.fav);
        assertEquals("请先登录账号", lastToast());
        back();

        login();
        tap(R.id.tab_community);
        // login() left the user tab shown; scrolling the home to 0 brings the 知识库 icon back into
        // view.
        scrollHome(0);
        tapText("知识库");
        // a card's star favourites the article and bumps its count
        String title = "教狗狗定点上厕所";
        // Read before the tap, so the assertion can expect exactly one more.
        int thumbs = Integer.parseInt(thumbsOf(title).getText().toString());
        starOf(title).performClick();
        settle();
        assertEquals("收藏成功", lastToast());
        assertEquals(String.valueOf(thumbs + 1), thumbsOf(title).getText().toString());
        // the detail opened from that card knows it is a favourite: its star removes it
        tapText(title);
        // The detail reads the favourite state, so its first star tap unfavourites instead of
        // adding.
        tap(R.id.fav);
        assertEquals("已取消收藏", lastToast());
        back();
        // the list reloaded after that change, so the card's star adds it again
        starOf(title).performClick();
        settle();
        assertEquals("收藏成功", lastToast());
        // and the home reloads when shown again, so its card's star removes it
        back();
        // The same article is also a home article at position 4, so the home card must reflect the
        // list's latest favourite.
        scrollHome(4);
        starOf(title).performClick();
        settle();
        assertEquals("已取消收藏", lastToast());
    }

    @Test
    public void anArticleLeftBeforeItsFavouriteIsAnsweredIsFavouritedAndItsListShowsIt() {
        startApp();
        login();
        tap(R.id.tab_community);
        tapText("知识库");
        String title = "如何让狗狗学会握手";
        int thumbs = Integer.parseInt(thumbsOf(title).getText().toString());
        tapText(title);
        page(ArticleDetailPage.class);
        // The favourite request is sent while the server holds its answers; the page is left
        // before any answer arrives.
        whileServerWaits(() -> {
            tap(R.id.fav);
            // the back key closes the loading dialog, then the page
            ShadowDialog.getLatestDialog().onBackPressed();
            back();
        });
        // The favourite still completes after its page is gone: the toast shows and the list card
        // counts one more thumb.
        assertEquals("收藏成功", lastToast());
        assertEquals(String.valueOf(thumbs + 1), thumbsOf(title).getText().toString());
    }

    // ---- job 10 ------------------------------------------------------------------------------

    @Test
    public void searchFindsVideosGoodsAndPointsGoods() {
        startApp();
        tap(R.id.searchView);
        // A search from the community home lists matching works (videos), not articles.
        search("猫");
        page(VideoListPage.class);
        assertNotNull(findText("橘猫第一次见雪"));
        assertNotNull(findText("三只猫抢一个纸箱"));
        assertNull(findText("哈士奇拆家实录"));
        // Two backs: one closes the result page, one closes the search page.
        back();
        back();

        tap(R.id.tab_physical_examination);
        tap(R.id.searchView);
        // The exam tab's search box leads to the goods list instead of works.
        search("疫苗");
        page(GoodsListPage.class);
        tapText("狗狗疫苗");
        // shows() matches substrings, since a goods row's text can hold more than the name.
        waitFor("vaccine goods", () -> shows("犬四联疫苗"));
        back();
        back();

        // The points-goods search is checked after login().
        login();
        tap(R.id.tab_life);
        tap(R.id.searchView);
        search("冻干");
        page(JFGoodsListPage.class);
        assertNotNull(findText("鸡肉冻干"));
        // A points good without the keyword must be filtered out.
        assertNull(findText("宠物牵引绳"));
    }

    @Test
    public void searchTakesAnyTextAndGoodsResultsLeadBackToTheSearchBox() {
        startApp();
        tap(R.id.searchView);
        // no input check: an empty search (by the keyboard's search key) lists every work, paged
        type(R.id.search, "");
        ((EditText) view(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        RecyclerView list = page(VideoListPage.class).getView().findViewById(R.id.recyclerview);
        assertNotNull(findText("哈士奇拆家实录"));
        // page 2 asked for without a network: the footer offers to ask again, and a tap on it does
        offline();
        scrollToEnd(list);
        online();
        tapText("加载失败，点击重试");
        scrollToEnd(list);
        assertNotNull(findText("柯基短腿冲刺"));
        // Back lands on the search page with its box, so the next search runs from there.
        back();
        search("不存在的关键词");
        // A query with no match shows the empty-state text instead of an empty list.
        assertNotNull(findText("暂无数据"));
        back();
        back();

        tap(R.id.tab_physical_examination);
        tap(R.id.searchView);
        search("洗护");
        page(GoodsListPage.class);
        // The goods list echoes the query in its own search field.
        assertEquals("洗护", ((TextView) view(R.id.searchText)).getText().toString());
        tap(R.id.searchView);
        page(SearchPage.class);
        // Tapping that field returns to SearchPage with the query already filled in.
        assertEquals("洗护", ((TextView) view(R.id.search)).getText().toString());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void login() {
        // Goes through the user tab, whose logged-out page is LoginPage; callers must switch back
        // to their own tab afterwards.
        tap(R.id.tab_user);
        page(LoginPage.class);
        logInBySms(PHONE);
        assertEquals("登录成功", lastToast());
    }

    private boolean shows(String part) {
        // Substring match over every text on screen, unlike findText's exact title lookup.
        for (String t : screenText()) if (t.contains(part)) return true;
        return false;
    }

    private void back() {
        // Back is sent to the activity, then settle lets the fragment transaction and any reload
        // finish.
        activity.onBackPressed();
        settle();
    }

    private void search(String text) {
        type(R.id.search, text);
        // Types into the search box and taps the action button rather than the keyboard key.
        tap(R.id.action);
    }

    private RecyclerView homeRows() {
        return page(IndexPage.class).getView().findViewById(R.id.layout_frame);
    }

    private void scrollHome(int position) {
        // scrollToPosition only requests a layout; settle lets it happen so the row's views exist.
        homeRows().scrollToPosition(position);
        settle();
    }

    /** The "更多 >" of the section title with this text. */
    private void tapMore(String title) {
        ((View) findText(title).getParent()).findViewById(R.id.goToMore).performClick();
        settle();
    }

    private View middleBanner() {
        RecyclerView rows = homeRows();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // View type 2 marks the middle banner row; only attached children are checked, so the
            // row must be on screen.
            if (rows.getChildViewHolder(rows.getChildAt(i)).getItemViewType() == 2) {
                return rows.getChildAt(i).findViewById(R.id.uiImage);
            }
        }
        throw new AssertionError("no middle banner on screen");
    }

    /** The card (list row) showing this title. */
    private View card(String title) {
        // Waits until the title appears, then climbs from its TextView to the direct child of the
        // RecyclerView, which is the card's root.
        waitFor(title, () -> findText(title) != null);
        View v = findText(title);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private View starOf(String title) {
        // Cards reuse the detail page's ids: fav for the star, zan for favourites, view for hits.
        return card(title).findViewById(R.id.fav);
    }

    private TextView thumbsOf(String title) {
        return card(title).findViewById(R.id.zan);
    }

    private TextView hitsOf(String title) {
        return card(title).findViewById(R.id.view);
    }

    /** Picks the second pet ("猫猫") in the page's pet picker. */
    private void pickSecondOption() {
        // The picker dialog's NumberPicker counts from 0, so setValue(1) is the second pet; the
        // positive button confirms, and settle lets the page reload its categories.
        tap(R.id.picker);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static <V extends View> V first(View v, Class<V> type) {
        // Pre-order depth-first search: v itself is tested first, and null means no view of that
        // type exists below it.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
