// Stand-in for SwipeRecyclerView's SwipeMenuItemClickListener (not served here for androidx): a click on a swipe menu button.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition);
}
