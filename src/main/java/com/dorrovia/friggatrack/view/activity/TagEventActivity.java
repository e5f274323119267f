package com.dorrovia.friggatrack.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.adapter.EventListItemAdapter;
import com.dorrovia.friggatrack.bean.EventBean;
import com.dorrovia.friggatrack.bean.TagEventBean;
import com.dorrovia.friggatrack.callback.ITagEventClick;
import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.presenter.ITagEventPresenter;
import com.dorrovia.friggatrack.presenter.impl.TagEventPresenterImpl;
import com.dorrovia.friggatrack.view.ITagEventView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

/**
 * Lists the events (start, parameters, read, stop) recorded for a tag's order.
 */
public class TagEventActivity extends BaseActivity implements ITagEventView, ITagEventClick {
    private EventListItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_event);

        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.commonTitleBar);
        titleBar.setTitle(getString(R.string.tag_event_title));

        ListView listEvents = (ListView) findViewById(R.id.listEvents);
        listEvents.setEmptyView(findViewById(R.id.tvNoResult));
        mAdapter = new EventListItemAdapter(this, this);
        listEvents.setAdapter(mAdapter);

        ITagEventPresenter tagEventPresenter = new TagEventPresenterImpl(this);
        tagEventPresenter.getEvents(getIntent().getStringExtra(KEY.DEVICE_ID), getIntent().getStringExtra(KEY.ORDER_ID));
    }

    @Override
    public void updateViews(TagEventBean bean) {
        mAdapter.notifyDataSetChanged(bean.getEvents());
    }

    @Override
    public void clickCallback(EventBean event) {
        // Only rows with a description are clickable; the full text may not fit in the row.
        new AlertDialog.Builder(this)
                .setMessage(event.getDesc())
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
