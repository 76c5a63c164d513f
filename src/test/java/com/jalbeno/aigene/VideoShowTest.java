/*
 * These Robolectric tests drive the app's video community screens the way a user would, tapping
 * the tab bar, list cards, buttons and dialogs, and then checking shown texts, toasts, player
 * state and started activities. A row is found by walking up from one of its texts to the direct
 * child of its RecyclerView, so ids that repeat on every row are looked up inside that row only.
 * Most tests log in by SMS first and then open the show tab, which waits until a known card has
 * loaded. Several tests switch the network off and on around a scroll, which puts a paging footer
 * into its retry state so that a tap on it can be checked.
 */
package com.jalbeno.aigene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.jalbeno.aigene.modules.client.show.PublishPage;
import com.jalbeno.aigene.modules.client.show.VideoDetailPage;
import com.jalbeno.aigene.modules.client.show.user.CenterPage;
import com.jalbeno.aigene.modules.client.show.user.UserVideoTabContentPage;
import com.jalbeno.aigene.modules.client.user.LoginPage;
import com.jalbeno.aigene.util.MediaController;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The video community ("爱秀"): watching, likes, comments, follows, show centres and publishing. */
public class VideoShowTest extends AppTestCase {
    /**
     * The account every logged-in test uses; in other users' fan lists, its row is the one whose
     * follow button is hidden.
     */
    private static final String PHONE = "13800000001";

    /**
     * Switches to the user tab before the SMS login, so tests that need the video list open the
     * show tab afterwards.
     */
    private void login() {
        tap(R.id.tab_user);
        logInBySms(PHONE);
    }

    /** The list row (card) that shows this text. */
    private View card(String text) {
        // The wait comes first because a card's text may appear only after its page has loaded;
        // without it, v could be null and the walk below would fail.
        waitFor("card " + text, () -> findText(text) != null);
        View v = findText(text);
        // Stops at the view whose parent is the RecyclerView, so the result is the whole row and
        // findViewById on it reaches that row's own buttons and texts.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * The id is looked up inside the given row rather than on the whole screen, because every row
     * carries the same ids.
     */
    private void tapIn(View card, int id) {
        card.findViewById(id).performClick();
        settle();
    }

    private static int rowCount(RecyclerView rows) {
        // Counts the adapter's data list, not getItemCount, so a load-more footer row is left out;
        // after both comment pages this gives 12.
        return ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads from inside one row, since the same id repeats on each row.
     */
    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** A finger tap (down, up) on the view. */
    private void touch(View v) {
        // Both events share the down time t, and the up event comes 50 ms later at the same point
        // (5, 5), which is well under the long-press timeout, so the view sees a short tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    private void openShowTab() {
        tap(R.id.tab_show);
        // Waits for one known card so that the first page of the list has arrived before a test
        // looks for other cards.
        waitFor("video cards", () -> findText("哈士奇拆家实录") != null);
    }

    @Test
    public void watchVideoFromShowTab() {
        startApp();
        login();
        openShowTab();
        tapIn(card("橘猫第一次见雪"), R.id.video_thumb);
        page(VideoDetailPage.class);
        assertEquals("喵星人日记", text(R.id.user_name));
        assertEquals("橘猫第一次见雪", text(R.id.desc));
        // num1 holds the comment count and num3 the like count, as the comment and like tests
        // below show.
        assertEquals("1", text(R.id.num1));
        assertEquals("1", text(R.id.num3));
        // The author already appears among the logged-in account's follows, so the detail opens as
        // followed.
        assertEquals("已关注", text(R.id.fav_btn));
        PLVideoView video = view(R.id.videoView);
        // The player is given a file served by the test server, so the path is built from its base
        // URL.
        assertEquals(server.baseUrl() + "static/show-1.mp4", video.getVideoPath());
        assertTrue(video.isPlaying());
        // a tap on the picture shows the controls; their button pauses and plays again
        touch(video);
        // The controls are found by scanning the player's direct children for a MediaController;
        // if none is attached, controls stays null and the next assertion fails.
        MediaController controls = null;
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof MediaController) controls = (MediaController) video.getChildAt(i);
        }
        assertNotNull(controls);
        assertTrue(controls.isShown());
        ((ViewGroup) controls).getChildAt(0).performClick();
        assertFalse(video.isPlaying());
        ((ViewGroup) controls).getChildAt(0).performClick();
        assertTrue(video.isPlaying());
        // back: the player stops and the list is there again
        tap(R.id.btn_back);
        assertFalse(video.isPlaying());
        assertNotNull(findText("三只猫抢一个纸箱"));
    }

    @Test
    public void guestIsSentToLoginFromCards() {
        startApp();
        openShowTab();
        // A guest's like only shows the login message and stays on the list, while the thumbnail,
        // the author row and publish each open LoginPage; login_back returns to the list between
        // them.
        tapIn(card("三只猫抢一个纸箱"), R.id.zan);
        assertEquals("请先登录账号", lastToast());
        tapIn(card("三只猫抢一个纸箱"), R.id.video_thumb);
        page(LoginPage.class);
        tap(R.id.login_back);
        tapIn(card("三只猫抢一个纸箱"), R.id.user_item);
        page(LoginPage.class);
        tap(R.id.login_back);
        tap(R.id.publish);
        page(LoginPage.class);
    }

    @Test
    public void likeWorkFromCardAndDetail() {
        startApp();
        login();
        openShowTab();
        View c = card("三只猫抢一个纸箱");
        assertEquals("0", text(c, R.id.zan));
        tapIn(c, R.id.zan);
        assertEquals("点赞成功", lastToast());
        assertEquals("1", text(c, R.id.zan));
        // the list scrolls on to page 2 (asked for again from the footer after a failure without a
        // network) and back: the card is bound anew and still shows the like
        RecyclerView rows = (RecyclerView) c.getParent();
        // Going offline before the scroll makes the page-2 request fail so the footer shows its
        // retry text; going back online before the tap lets the retry succeed.
        offline();
        scrollToEnd(rows);
        online();
        tapText("加载失败，点击重试");
        // The second scroll reaches the new end once page two has been added.
        scrollToEnd(rows);
        assertNotNull(findText("柯基短腿冲刺"));
        rows.scrollToPosition(0);
        settle();
        // After scrolling back to the top the row is bound again, so the card is looked up anew
        // instead of reusing the old view.
        c = card("三只猫抢一个纸箱");
        assertEquals("1", text(c, R.id.zan));
        tapIn(c, R.id.zan);
        assertEquals("已取消点赞", lastToast());
        assertEquals("0", text(c, R.id.zan));

        tapIn(c, R.id.video_thumb);
        // The like was withdrawn on the card just above, so the detail starts from 0.
        assertEquals("0", text(R.id.num3));
        tap(R.id.show_fav);
        assertEquals("点赞成功", lastToast());
        assertEquals("1", text(R.id.num3));
        // the detail only adds: a second tap is refused by the server and the count stays
        tap(R.id.show_fav);
        assertEquals("已经点赞过了", lastToast());
        assertEquals("1", text(R.id.num3));
    }

    @Test
    public void readAndPostCommentsPaged() {
        startApp();
        login();
        openShowTab();
        tapIn(card("哈士奇拆家实录"), R.id.video_thumb);
        assertEquals("12", text(R.id.num1));
        tap(R.id.showCommentPopup);
        waitFor("comment title", () -> findText("12条评论") != null);
        // Taken while the popup is showing, so its list and title are read from the popup rather
        // than from the page behind it.
        View popup = screen();
        RecyclerView rows = popup.findViewById(R.id.recyclerview);
        assertNotNull(findText("下次拆什么"));
        // The first page holds 10 of the 12 comments and the second page the remaining 2.
        assertEquals(10, rowCount(rows));
        // the second page comes when the end of the list is reached; asked for without a network,
        // the footer offers to ask again, and a tap on it does
        offline();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        online();
        tapText("加载失败，点击重试");
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
        assertEquals(12, rowCount(rows));
        assertNotNull(findText("我家的也这样"));
        assertNotNull(findText("没有更多了"));

        // Input made only of spaces counts as empty, so the first submit gives the empty-content
        // message.
        type(R.id.commentInput, "   ");
        tap(R.id.submit);
        assertEquals("评论内容不能为空", lastToast());
        type(R.id.commentInput, " 好大一只哈士奇 ");
        tap(R.id.submit);
        assertEquals("评论成功", lastToast());
        // only the message is shown; the popup keeps what it loaded until it is opened again
        assertEquals("12条评论", ((TextView) popup.findViewById(R.id.popupTitle)).getText().toString());
        popup.findViewById(R.id.close).performClick();
        settle();
        tap(R.id.icon_comment);
        waitFor("comment title", () -> findText("13条评论") != null);
        assertNotNull(findText("好大一只哈士奇"));
    }

    @Test
    public void pagesLeftBeforeTheirAnswersShowNoError() {
        startApp();
        login();
        openShowTab();
        // The toast count is taken before both visits; it must be unchanged afterwards, so a page
        // that is no longer shown displays no error or result message.
        int toasts = ShadowToast.shownToastCount();
        // Each page is opened and left inside whileServerWaits, so it is gone before its request
        // is answered.
        whileServerWaits(() -> {
            tapIn(card("橘猫第一次见雪"), R.id.video_thumb);
            page(VideoDetailPage.class);
            leave();
        });
        assertEquals("no message after the detail was left", toasts, ShadowToast.shownToastCount());
        whileServerWaits(() -> {
            tapIn(card("橘猫第一次见雪"), R.id.user_item);
            page(CenterPage.class);
            leave();
        });
        assertEquals("no message after the centre was left", toasts, ShadowToast.shownToastCount());
        assertNotNull(findText("三只猫抢一个纸箱"));
    }

    @Test
    public void followAndUnfollowAuthorFromDetail() {
        startApp();
        login();
        openShowTab();
        tapIn(card("哈士奇拆家实录"), R.id.video_thumb);
        assertEquals("关注", text(R.id.fav_btn));
        tap(R.id.fav_btn);
        assertEquals("关注成功", lastToast());
        assertEquals("已关注", text(R.id.fav_btn));
        tap(R.id.fav_btn);
        assertEquals("已取消关注", lastToast());
        assertEquals("关注", text(R.id.fav_btn));
    }

    @Test
    public void followRulesOnCentreAndListRows() {
        startApp();
        login();
        openShowTab();
        // CenterPage: following asks nothing, unfollowing asks first
        tapIn(card("哈士奇拆家实录"), R.id.user_item);
        // The header with this user's number shows the centre has loaded before its follow button
        // is read.
        waitFor("centre", () -> findText("爱秀号：3") != null);
        assertEquals("关注", text(R.id.is_fav));
        tap(R.id.is_fav);
        assertEquals("关注成功", lastToast());
        assertEquals("已关注", text(R.id.is_fav));
        tap(R.id.is_fav);
        assertNotNull(findText("是否取消关注该用户？"));
        // button2 is the confirm dialog's negative button, so cancelling keeps the follow; button1
        // below is the positive one and unfollows.
        tap(android.R.id.button2);
        assertEquals("已关注", text(R.id.is_fav));
        tap(R.id.is_fav);
        tap(android.R.id.button1);
        assertEquals("已取消关注", lastToast());
        assertEquals("关注", text(R.id.is_fav));
        tap(R.id.uiBackIcon);

        // another user's fans: the button shows whether I follow that fan, and follows back
        tapIn(card("橘猫第一次见雪"), R.id.user_item);
        waitFor("centre", () -> findText("爱秀号：2") != null);
        tap(R.id.fans_list);
        View fan = card("13800000003");
        assertEquals("关注", text(fan, R.id.favBtn));
        // The logged-in account's own row among the fans has no visible follow button.
        assertFalse(card("豆豆妈").findViewById(R.id.favBtn).isShown());
        tapIn(fan, R.id.favBtn);
        assertEquals("关注成功", lastToast());
        assertEquals("相互关注", text(fan, R.id.favBtn));
        tapIn(fan, R.id.favBtn);
        assertEquals("已取消关注", lastToast());
        assertEquals("关注", text(fan, R.id.favBtn));
        // Two back taps leave the fans list and then the centre, returning to the show list for
        // the next part.
        tap(R.id.uiBackIcon);
        tap(R.id.uiBackIcon);

        // my follows: every row starts followed; the button unfollows and follows again
        tap(R.id.tab_user);
        tap(R.id.fav_view);
        View row = card("喵星人日记");
        assertEquals("已关注", text(row, R.id.favBtn));
        tapIn(row, R.id.favBtn);
        assertEquals("已取消关注", lastToast());
        assertEquals("关注", text(row, R.id.favBtn));
        tapIn(row, R.id.favBtn);
        assertEquals("关注成功", lastToast());
        assertEquals("已关注", text(row, R.id.favBtn));
    }

    @Test
    public void showCentreOfAnotherUserAndOfMyself() {
        startApp();
        login();
        openShowTab();
        tapIn(card("橘猫第一次见雪"), R.id.user_item);
        waitFor("centre", () -> findText("爱秀号：2") != null);
        assertEquals("喵星人日记", text(R.id.username));
        assertEquals("记录三只猫的日常", text(R.id.user_sign));
        // fav_number is the count of users this one follows and fans_number the count of fans.
        assertEquals("1", text(R.id.fav_number));
        assertEquals("2", text(R.id.fans_number));
        assertEquals("已关注", text(R.id.is_fav));
        // works: approved ones with their likes
        View work = card("三只猫抢一个纸箱");
        // Approved works of another user show their like count; the user's own works show a review
        // status instead, as checked further down.
        assertTrue(work.findViewById(R.id.zan).isShown());
        assertNotNull(findText("橘猫第一次见雪"));
        // a pull without a network stops its spinner, and the next pull works
        SwipeRefreshLayout swipe = visible(UserVideoTabContentPage.class).getView().findViewById(R.id.swipeRefreshLayout);
        pullFailsThenWorks(swipe);
        assertNotNull(findText("三只猫抢一个纸箱"));
        // Tab 1 holds the works this user has liked.
        tapTab(1);
        View liked = card("哈士奇拆家实录");
        assertEquals("2", text(liked, R.id.zan));
        tapIn(liked, R.id.video_thumb);
        page(VideoDetailPage.class);
        assertEquals("哈士奇拆家实录", text(R.id.desc));
        tap(R.id.btn_back);

        // my own centre, from my row among the fans: no follow button, works with their review state
        tap(R.id.fans_list);
        // The row itself is clicked, not a view inside it, and that opens the centre of the user
        // in the row.
        card("豆豆妈").performClick();
        settle();
        waitFor("my centre", () -> findText("爱秀号：1") != null);
        assertEquals("豆豆妈", text(R.id.username));
        assertFalse(shows(R.id.is_fav));
        View mine = card("豆豆学握手");
        assertEquals("审核中", text(mine, R.id.status));
        assertFalse(mine.findViewById(R.id.zan).isShown());
        tapTab(1);
        View myLike = card("哈士奇拆家实录");
        assertFalse(myLike.findViewById(R.id.zan).isShown());
        RecyclerView likes = (RecyclerView) myLike.getParent();
        // Scrolling to the end of the liked list loads the next page, which brings in the second
        // liked work.
        likes.scrollToPosition(likes.getAdapter().getItemCount() - 1);
        settle();
        assertNotNull(findText("橘猫第一次见雪"));
    }

    @Test
    public void followsAndFansListsOfMineAndOfAnotherUser() {
        startApp();
        login();
        // mine, from the account page: whom I follow, and my fans (none)
        tap(R.id.fav_view);
        assertEquals("已关注", text(card("喵星人日记"), R.id.favBtn));
        tapTab(1);
        // Tab 1 lists my fans, and the logged-in account has none, so the empty-state text shows.
        assertTrue(screenText().contains("暂无数据"));
        tap(R.id.uiBackIcon);
        tap(R.id.fans_view);
        // Opened from fans_view, the same page starts on tab 1 instead of tab 0.
        assertEquals(1, ((TabLayout) view(R.id.tab)).getSelectedTabPosition());
        tapTab(0);
        card("喵星人日记").performClick();
        settle();
        // another user's: whom 喵星人日记 follows, then the fans of that one, a page at a time
        waitFor("centre", () -> findText("爱秀号：2") != null);
        tap(R.id.fav_list);
        card("13800000003").performClick();
        settle();
        waitFor("centre", () -> findText("爱秀号：3") != null);
        // Eleven fans with ten rows per page means page two holds a single row.
        assertEquals("11", text(R.id.fans_number));
        tap(R.id.fans_list);
        RecyclerView fans = (RecyclerView) card("哈士奇粉10号").getParent();
        assertEquals(10, rowCount(fans));
        // page 2 asked for without a network: the footer offers to ask again, and a tap on it does
        offline();
        fans.scrollToPosition(fans.getAdapter().getItemCount() - 1);
        settle();
        online();
        tapText("加载失败，点击重试");
        fans.scrollToPosition(fans.getAdapter().getItemCount() - 1);
        settle();
        assertEquals(11, rowCount(fans));
        assertNotNull(findText("喵星人日记"));
        assertNotNull(findText("没有更多了"));
    }

    @Test
    public void publishVideoAndFindItInMyWorks() throws Exception {
        startApp();
        login();
        openShowTab();
        tap(R.id.publish);
        page(PublishPage.class);
        tap(R.id.upload);
        // Granting both permissions lets the picker start; the config checks below read the
        // picker's shared selection settings.
        answerPermissions(true);
        // the page asks the picker for one video, and the user picks it in the picker's gallery
        assertEquals(PictureMimeType.ofVideo(), PictureSelectionConfig.getInstance().chooseMode);
        assertEquals(PictureConfig.SINGLE, PictureSelectionConfig.getInstance().selectionMode);
        File file = new File(activity.getCacheDir(), "swim.mp4");
        // The 33-character ASCII sentence repeated 40 times gives 1320 bytes, which are compared
        // with the uploaded file at the end.
        byte[] bytes = "a short clip of a corgi swimming ".repeat(40).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        PhoneGallery.pick(activity, file, "video/mp4");
        settle();
        type(R.id.title, "豆豆第一次游泳");
        tap(R.id.publish_btn);
        assertEquals("发布成功，等待审核", lastToast());
        // After a successful publish the publish button is no longer shown.
        assertFalse(shows(R.id.publish_btn));

        // my works: my own centre, reached from my row among another user's fans
        tapIn(card("橘猫第一次见雪"), R.id.user_item);
        tap(R.id.fans_list);
        card("豆豆妈").performClick();
        settle();
        View work = card("豆豆第一次游泳");
        assertEquals("审核中", text(work, R.id.status));
        tapIn(work, R.id.video_thumb);
        PLVideoView video = view(R.id.videoView);
        // The new work plays from a file under upload/ on the test server, not from the local
        // cache file.
        assertTrue(video.getVideoPath().startsWith(server.baseUrl() + "upload/"));
        // Downloading that URL and comparing bytes shows the file reached the server whole.
        try (InputStream in = new URL(video.getVideoPath()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void publishChecksTitleVideoAndPermissions() {
        startApp();
        login();
        openShowTab();
        tap(R.id.publish);
        // With no title at all, and then with spaces only, the title check fails before the video
        // check is reached.
        tap(R.id.publish_btn);
        assertEquals("标题不能为空", lastToast());
        type(R.id.title, "  ");
        tap(R.id.publish_btn);
        assertEquals("标题不能为空", lastToast());
        type(R.id.title, "豆豆");
        tap(R.id.publish_btn);
        assertEquals("上传视频不能为空", lastToast());
        tap(R.id.upload);
        // Denied permissions show a toast and start no picker.
        answerPermissions(false);
        assertEquals("未获的相关权限，相关功能将无法使用", lastToast());
        assertFalse(pickerStarted());
        tap(R.id.upload);
        // With storage granted but not the camera, the picker still does not start and the page
        // stays open.
        answerStorageOnly();
        assertFalse("no picker without the camera", pickerStarted());
        page(PublishPage.class);
    }

    /** The back key twice: it closes the loading dialog, then the page. */
    private void leave() {
        // The loading dialog is closed first, since the first back press goes to it; only the
        // second one closes the page.
        ShadowDialog.getLatestDialog().onBackPressed();
        activity.onBackPressed();
        settle();
    }

    private boolean pickerStarted() {
        boolean started = false;
        // Every queued started intent is drained, and |= keeps looking after a match so that no
        // intent is left over for later checks.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(PictureSelectorActivity.class.getName());
        }
        return started;
    }

    /** Selects a tab of the TabLayout on top. */
    private void tapTab(int index) {
        TabLayout tabs = view(R.id.tab);
        // The click is made on the tab's own view, the way a finger tap selects it.
        tabs.getTabAt(index).view.performClick();
        settle();
    }
}
