/*
 * Base for the RecyclerView adapters here: it creates one LayoutInflater from the constructor's
 * context and hands it to subclasses through getInflater for row inflation.
 */
package com.dorrovia.friggatrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final LayoutInflater mInflater;

    BaseAdapter(Context context) {
        mInflater=LayoutInflater.from(context);
    }

    LayoutInflater getInflater() {
        return mInflater;
    }
}
