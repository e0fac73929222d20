/*
 * Screen listing the books, driven by a paged-list base class that asks for the first page through
 * onRequestFirstPageData. The book data comes from a bundled asset rather than the network. It is
 * decoded off the main thread, merged with each book's locally stored purchase state, and handed
 * to BookListAdapter on the main thread. The toolbar gets a menu whose gold item opens the coin
 * dialog.
 */
package com.dramenix.dragonmap.ui.book;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import app.support.AppUtils;
import app.util.file.AssetFileReader;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.BookList;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BookFragment extends BasePagedListFragment {

    private View mRootView;
    private Toolbar mToolbar;
    private BookListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the gold menu item is added.
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_book, container, false);

        // Records a screen-shown analytics event each time the view is created.
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_BOOK, AnalyzeUtil.KEY_ACTION, "show");
        initToolbar();
        initRecyclerView();
        return mRootView;
    }

    private void initToolbar() {
        mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        ((CommonActivity) getActivity()).setSupportActionBar(mToolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(R.string.main_tab_book);
    }

    private void initRecyclerView() {
        // mRecyclerView is a field from the base class, assigned here so the base class can drive
        // the list.
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new BookListAdapter();
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 4dp gap below every row, including the header rows.
                outRect.bottom = AppUtils.dp2px(getContext(), 4);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the coin dialog with the "book" source tag, then still passes the item to the base
        // class.
        if (id == R.id.gold) {
            (new GetMoneyDialog()).show(getActivity(), "book");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRequestFirstPageData() {
        // Starts from one dummy value so the asset read and decode run on the io scheduler instead
        // of the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    String bookAssets = AssetFileReader.readAsset(App.getInstance(), "inter/jsaldfbookfds");
                    BookList bookList = null;
                    try {
                        // The asset text is Base64 that decodes to UTF-8 JSON for a BookList. On
                        // any exception the error is only logged, and bookList may be null or only
                        // partly merged.
                        bookList = GsonUtil.fromJson(new String(Base64.decode(bookAssets, Base64.DEFAULT), "UTF-8"), BookList.class);
                        for (Book book : bookList.getData()) {
                            // Restores each book's stored purchase flag and last topic before
                            // display, so lock state is right from the first bind.
                            book.copyFromLocal(App.getInstance());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // In RxJava 2, returning null from map raises NullPointerException, which
                    // lands in onError and marks the request as failed.
                    return bookList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BookList>() {
                    @Override
                    public void onNext(BookList bookList) {
                        // Passing false reports success to the base class before the adapter
                        // rebuilds its rows.
                        handleRequestComplete(false);
                        mAdapter.setBookList(bookList);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Passing true reports failure, so the adapter is not updated.
                        handleRequestComplete(true);
                    }
                });
    }

    public static BookFragment newInstance() {
        return new BookFragment();
    }
}
