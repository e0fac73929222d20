/*
 * Robolectric test of the book list, hosted by CommonHost, and of the topic screen a book opens.
 * After a fresh account start it waits for the list adapter to hold five rows. It lays the list
 * out on a 1080×4000 area and clicks the row at position 2. It then builds CommonActivity from the
 * started intent and checks the action bar title and the two topic pages.
 */
package com.dramenix.dragonmap.ui.book;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dramenix.dragonmap.CommonHost;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import login.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The book list (no tag names it; books from the data asset) and a book's topic screen. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class, and the returned server is not kept.
        Accounts.server();
    }

    @Test
    public void theListShowsBooksAndABookOpensItsTopics() throws Exception {
        Accounts.freshStart();
        CommonHost books = CommonHost.host(BookFragment.newInstance());
        RecyclerView list = books.findViewById(R.id.recyclerView);
        // The quiz card, the title and the asset's three books.
        Accounts.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Without measure and layout no view holder is bound, and findViewHolderForAdapterPosition
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // Position 2 is the first book, after the quiz card at 0 and the title at 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(books).getNextStartedActivity();
        CommonActivity topic = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        // The title is read only once the action bar exists.
        Accounts.waitFor(() -> topic.getSupportActionBar() != null);
        assertEquals("中国的山脉", topic.getSupportActionBar().getTitle().toString());
        ViewPager pages = topic.findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
    }
}
