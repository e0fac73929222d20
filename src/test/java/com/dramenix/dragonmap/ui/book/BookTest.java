/*
 * Robolectric tests of book ratings and topics against a shared server reached through Accounts.
 * The discussions helper builds a DiscussFragment for a topic id, and CommonHost hosts it. Ratings
 * are sent either through the rating dialog or straight to the server with ApiClient, and the
 * server's stored discussions are checked afterwards. Paging is checked by posting 31 ratings and
 * scrolling past a first page of 30. The last test drives TopicPreviewFragment with a four-topic
 * book priced at 30 gold. It opens a free topic and a locked one from the topic dialog, and buys
 * the book once a logged-in user has gold.
 */
package com.dramenix.dragonmap.ui.book;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.db.BookDAO;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.user.UserProxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;
import app.text.TextConstants;
import login.Accounts;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topics and discussions (ui/book): ratings list and dialog, paging, a topic's list and buying a book. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * Book 5, priced at 30, with four topics. The preview test treats the first two as free and
     * the rest as locked.
     */
    private static final String BOOK = "{\"id\":5,\"title\":\"地理\",\"price\":30,\"topic\":["
            + "{\"id\":51,\"title\":\"山\",\"url\":\"https://book.example/51\"},"
            + "{\"id\":52,\"title\":\"河\",\"url\":\"https://book.example/52\"},"
            + "{\"id\":53,\"title\":\"海\",\"url\":\"https://book.example/53\"},"
            + "{\"id\":54,\"title\":\"湖\",\"url\":\"https://book.example/54\"}]}";

    /**
     * Kept so the tests can read the discussions the server has stored.
     */
    private static DragonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Accounts.server();
    }

    @Before
    public void fresh() throws Exception {
        // Each test starts from a fresh account state.
        Accounts.freshStart();
    }

    private static DiscussFragment discussions(int tid) {
        Bundle args = new Bundle();
        // Type 1 is also the first argument given to HttpParams.addDiscuss in the paging test.
        args.putInt("param_type", 1);
        args.putInt("param_tid", tid);
        return DiscussFragment.newInstance(args);
    }

    private static void tap(View view, float x) {
        // A single ACTION_UP at x on the given view. At x = 0 on the star view it sets the lowest
        // rating, which the server then stores as star 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void aRatingIsCheckedSentKeptAndListed() throws Exception {
        CommonHost host = CommonHost.host(discussions(7));
        Accounts.logInByPhone(host, "13800000071");
        // The fragment under test is read from CommonHost.next after login, not kept from
        // discussions(7).
        DiscussFragment fragment = (DiscussFragment) CommonHost.next;
        Accounts.waitFor(() -> fragment.getView().findViewById(R.id.emptyRate).getVisibility() == View.VISIBLE);

        fragment.getView().findViewById(R.id.emptyRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View send = dialog.findViewById(R.id.next);
        // Sending before any star is set gives the error1 toast.
        send.performClick();
        assertEquals(host.getString(R.string.book_rate_error1), ShadowToast.getTextOfLatestToast());
        tap(dialog.findViewById(R.id.starView), 0);
        ((EditText) dialog.findViewById(R.id.contentET)).setText("  很好 ");
        send.performClick();
        assertEquals(host.getString(R.string.book_rate_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.contentET)).setText("讲得清楚，图也好看");
        // The counter shows characters typed out of 140, and this nine-character text reads 9/140.
        assertEquals("9/140", ((TextView) dialog.findViewById(R.id.textCountTV)).getText().toString());
        send.performClick();
        Accounts.waitFor(() -> !dialog.isShowing());

        // Exactly one stored discussion with star 1, one list row, and the empty view hidden.
        assertEquals(1, server.getDiscusses().size());
        assertEquals(1, server.getDiscusses().get(0).get("star").getAsInt());
        assertEquals(1, fragment.getView().<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.emptyRate).getVisibility());

        // A new list of the same topic reads it back from the server.
        CommonHost again = CommonHost.host(discussions(7));
        RecyclerView list = again.findViewById(R.id.recyclerView);
        Accounts.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void signedOutRatingAsksToLogIn() throws Exception {
        CommonHost host = CommonHost.host(discussions(8));
        View empty = host.findViewById(R.id.emptyRate);
        Accounts.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        assertEquals(host.getString(R.string.logout_no), ShadowToast.getTextOfLatestToast());
        // The signed-out tap stores nothing for topic 8.
        assertTrue(server.getDiscusses().stream().noneMatch(d -> d.get("tid").getAsInt() == 8));
    }

    @Test
    public void aFullPageLoadsTheNextOneAtTheEnd() throws Exception {
        CommonHost host = CommonHost.host(discussions(9));
        Accounts.logInByPhone(host, "13800000072");
        // Posts 31 ratings straight to the server, one more than the 30 that fill a page.
        for (int i = 0; i < 31; i++) {
            ApiClient.getJson(TextConstants.PAY_URL, HttpParams.addDiscuss(1, 9, "第" + i + "条评论内容", 4), String.class);
        }
        CommonHost list = CommonHost.host(discussions(9));
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // 30 ratings and the load-more row.
        Accounts.waitFor(() -> recycler.getAdapter().getItemCount() == 31);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // Scrolling past the end loads the next page. The count is 31 both before (30 ratings plus
        // the load-more row) and after (31 ratings with no load-more row), so hasLoadMore tells
        // the two apart.
        recycler.scrollToPosition(30);
        recycler.scrollBy(0, 100000);
        Accounts.waitFor(() -> recycler.getAdapter().getItemCount() == 31
                && !((BookLoadMoreAdapter) recycler.getAdapter()).hasLoadMore());
    }

    @Test
    public void lockedTopicsAskToBuyAndGoldBuysTheBook() throws Exception {
        Bundle args = new Bundle();
        args.putString("book", BOOK);
        args.putString("topic", "{\"id\":51,\"title\":\"山\",\"url\":\"https://book.example/51\"}");
        CommonHost host = CommonHost.host(TopicPreviewFragment.newInstance(args));

        host.findViewById(R.id.fab).performClick();
        MaterialDialog topics = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = topics.getCustomView().findViewById(R.id.recyclerView);
        // Unspecified measure specs followed by a fixed layout bind the rows, so view holders
        // exist to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // 4 topics: the first 2 are free.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // The web view sits beside the fab, and its shadow records the last URL it loaded.
        WebView web = findWebView(host);
        assertEquals("https://book.example/52", shadowOf(web).getLastLoadedUrl());

        host.findViewById(R.id.fab).performClick();
        topics = (MaterialDialog) ShadowDialog.getLatestDialog();
        list = topics.getCustomView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 2 is the third topic, the first locked one. It shows the no-buy toast and a buy
        // dialog.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(host.getString(R.string.book_no_buy), ShadowToast.getTextOfLatestToast());
        MaterialDialog buy = (MaterialDialog) ShadowDialog.getLatestDialog();
        buy.getActionButton(DialogAction.POSITIVE).performClick();
        // A guest confirming the buy gets the no-gold toast.
        assertEquals(host.getString(R.string.tip_download_no_gold), ShadowToast.getTextOfLatestToast());
        // The book must not be stored as bought, whether or not a row for it exists.
        assertFalse(BookDAO.getInstance(App.getInstance()).findJsonByUrl(5) != null
                && BookDAO.getInstance(App.getInstance()).findJsonByUrl(5).isBuy());

        Accounts.logInByPhone(host, "13800000073");
        // Adds 40 gold before reading the balance, so the price of 30 is covered whatever the
        // account already held.
        UserProxy.getInstance().incrementGold(40);
        int gold = UserProxy.getInstance().getUser().getGold();
        // The buy dialog kept from the guest attempt is confirmed again, now logged in.
        buy.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(host.getString(R.string.buy_ok), ShadowToast.getTextOfLatestToast());
        // The balance falls by exactly the price of 30.
        assertEquals(gold - 30, UserProxy.getInstance().getUser().getGold());
        Book saved = BookDAO.getInstance(App.getInstance()).findJsonByUrl(5);
        assertTrue(saved.isBuy());
    }

    /**
     * Searches only the fab's direct parent, and fails with an AssertionError when none of its
     * children is a WebView.
     */
    private static WebView findWebView(CommonHost host) {
        android.view.ViewGroup root = (android.view.ViewGroup) host.findViewById(R.id.fab).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }
}
