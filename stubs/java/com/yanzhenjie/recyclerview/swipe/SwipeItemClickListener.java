// Stand-in for SwipeRecyclerView's SwipeItemClickListener (not served here for androidx): a click on a list item.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
