/*
 * Shows the user's saved addresses in a pull-to-refresh, load-more list and lets them search, add,
 * edit, delete or pick one. User actions go to the address-book list presenter along with a key
 * from getSearchKey. The presenter answers through onListResult and onDelete, which feed the
 * adapter and stop the refresh and load-more indicators. Adding and editing open
 * AddressBookAddOrModifyActivity under one request code, and a RESULT_OK reply reloads the list.
 * Tapping an entry closes this screen and hands that entry back to the caller, while the searching
 * flag decides whether the typed text filters the list.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.AddressBookListItemAdapter;
import com.dorrovia.friggatrack.callback.IViewClick;
import com.dorrovia.friggatrack.presenter.IAddressBookListPresenter;
import com.dorrovia.friggatrack.presenter.impl.AddressBookListPresenterImpl;
import com.dorrovia.friggatrack.response.AddressBook;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.Utils;
import com.dorrovia.friggatrack.view.IAddressBookListView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class AddressBookActivity extends BaseActivity implements IViewClick.OnAddressDeleteClickListener,
        IViewClick.OnAddressEditClickListener, TextView.OnEditorActionListener,
        IViewClick.OnAddressClickListener, IAddressBookListView,
        SwipeItemClickListener {
    private final String TAG = AddressBookActivity.class.getSimpleName();
    /**
     * Request code shared by the add and edit launches; onActivityResult reloads only when it
     * matches and the child returned RESULT_OK.
     */
    private final int REQUEST_MODIFY_ADDRESS = 1;
    private EditText etSearch;
    private ImageView imgCancelSearch;
    private SwipeRefreshLayout mRefreshLayout;
    private SwipeMenuRecyclerView mRecyclerView;
    private AddressBookListItemAdapter addressBookListItemAdapter;
    private Button btnAddNew;
    private IAddressBookListPresenter addressBookListPresenter;
    /**
     * Set when a search starts from the keyboard and cleared by cancelSearch; while it is false,
     * getSearchKey ignores whatever is typed.
     */
    private boolean searching;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_select);
        initView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY_ADDRESS && resultCode == RESULT_OK) {
            // The child screen saved a change, so the list is reloaded with the current key to
            // include it.
            executeSearchInCurrentTab();
        }
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        // etSearch
        etSearch = findViewById(R.id.etSearch);
        imgCancelSearch = findViewById(R.id.imgCancelSearch);
        btnAddNew = findViewById(R.id.btnAddNew);

        imgCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also hides the icon through the text watcher, and getSearchKey
                // then gives an empty key whether or not searching is set, so the unfiltered list
                // is requested.
                etSearch.setText("");
                addressBookListPresenter.refresh(getSearchKey());
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the text has a non-blank character, e.g. "  "
                // hides it and " a" shows it.
                if (!editable.toString().trim().isEmpty())
                    imgCancelSearch.setVisibility(View.VISIBLE);
                else
                    imgCancelSearch.setVisibility(View.GONE);
            }
        });
        etSearch.setOnEditorActionListener(this);
        // refreshlayout
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // The listener fields are initialised during construction, before onCreate runs, so they
        // are already non-null when registered here.
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        // recyclerview
        mRecyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager manager = createLayoutManager();
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setSwipeItemClickListener(this);
        mRecyclerView.useDefaultLoadMore();
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);
        addressBookListItemAdapter = new AddressBookListItemAdapter(this, AddressBookActivity.this);
        // Delete and edit taps on a row come back to onAddressDeleteClick and onAddressEditClick.
        addressBookListItemAdapter.setOnDeleteClickListener(AddressBookActivity.this);
        addressBookListItemAdapter.setOnEditClickListener(AddressBookActivity.this);
        mRecyclerView.setAdapter(addressBookListItemAdapter);
        //presenter
        addressBookListPresenter = new AddressBookListPresenterImpl(this, AddressBookActivity.this);
        // First load uses an empty key, since searching starts false.
        addressBookListPresenter.refresh(getSearchKey());
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressBookActivity.this, AddressBookAddOrModifyActivity.class);
                // is_add true makes the form start blank and call the presenter's add on save.
                intent.putExtra("is_add", true);
                startActivityForResult(intent, REQUEST_MODIFY_ADDRESS);
            }
        });
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Pixel offsets for every row: 5 above and 50 on each side.
                outRect.top = 5;
                outRect.left = 50;
                outRect.right = 50;
            }
        };
    }

    private void initTitleBar() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void executeSearchInCurrentTab() {
        // Hands the adapter null before asking the presenter for the first page again with the
        // current key; runs after search changes, confirmed deletes and saved child screens.
        if (addressBookListItemAdapter != null)
            addressBookListItemAdapter.notifyDataSetChanged(null);
        addressBookListPresenter.refresh(getSearchKey());
    }

    private void startSearch() {
        // Repeated taps that Utils.isFastClick flags only show a toast and do not search.
        if (Utils.isFastClick()) {
            ErrorMsg.showToast(this, ErrorMsg.ERR_SYS_CLICK_TOO_OFTEN);
            return;
        }
        // Search mode is entered once; later searches keep the flag and just reload.
        if (!searching) {
            searching = true;
            imgCancelSearch.setVisibility(View.VISIBLE);
        }
        executeSearchInCurrentTab();
        hideKeyboard();
    }

    private void cancelSearch() {
        // With no active search there is nothing to undo, so no reload is made.
        if (!searching) {
            return;
        }

        searching = false;
        etSearch.setText("");
        imgCancelSearch.setVisibility(View.INVISIBLE);
        executeSearchInCurrentTab();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case hiding the keyboard is skipped.
        if (methodManager != null) {
            methodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private String getSearchKey() {
        if (searching) {
            return etSearch.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Refresh listener.
     */
    private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Posting runs the refresh on the UI thread as a queued task instead of inside the
            // refresh callback.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    addressBookListPresenter.refresh(getSearchKey());
                }
            });
        }
    };

    private final SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Loads the next page with the same key, so paging stays within the active search.
            addressBookListPresenter.loadMore(getSearchKey());
        }
    };

    @Override
    public void onItemClick(View itemView, int position) {
    }

    @Override
    public void onAddressEditClick(AddressBook addressBook) {
        Intent intent = new Intent(this, AddressBookAddOrModifyActivity.class);
        intent.putExtra("is_add", false);
        intent.putExtra("address_book", addressBook);
        startActivityForResult(intent, REQUEST_MODIFY_ADDRESS);
    }

    @Override
    public void onAddressDeleteClick(int id) {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.text_hint))
                .setMessage(getString(R.string.delete_confirm))
                .addAction(getString(R.string.text_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Deletion runs only after the user confirms; the presenter then calls
                        // onDelete, which reloads.
                        addressBookListPresenter.delete(id);
                    }
                }).create().show();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Reacts to the keyboard's search action or to an Enter key; the event can be null when
        // the action comes from the keyboard without a key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Consumes the key-down half of Enter so the search runs once, on key up.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_UP)
                return true;
            // Submitting blank text leaves search mode; any other text starts or repeats a search.
            if (etSearch.getText().toString().trim().isEmpty())
                cancelSearch();
            else
                startSearch();
            return true;
        }
        // Other editor actions are left to the default handling.
        return false;
    }

    @Override
    public void onAddressClick(AddressBook addressBook) {
        Intent intent = new Intent();
        intent.putExtra("address_book", addressBook);
        // Returns the picked entry to the caller under the address_book extra and closes this
        // screen.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onListResult(List<AddressBook> addressBooks, int totalSize) {
        final boolean isEmpty = addressBooks.isEmpty();
        // Only a count of exactly 20 reports more data, so a reply with 20 keeps load-more active
        // while one with 7 ends paging.
        final boolean hasMore = totalSize == 20;
        mRefreshLayout.setRefreshing(false);
        addressBookListItemAdapter.notifyDataSetChanged(addressBooks);
        // Passes the empty and more-data flags to the load-more footer so it knows whether to keep
        // paging.
        mRecyclerView.loadMoreFinish(isEmpty, hasMore);
    }

    @Override
    public void onDelete() {
        // Called once the presenter's delete completes; reloads the list with the current key.
        executeSearchInCurrentTab();
    }
}
