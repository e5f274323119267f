// Stand-in for SwipeRecyclerView's SwipeMenuCreator (not served here for androidx): fills the swipe menus of an item.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
