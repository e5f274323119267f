package com.dorrovia.friggatrack.presenter;

/**
 * This interface is used to manage the requests in the list page.
 */
public interface IBaseListPresenter {
    /**
     * Page size shared by all list presenters; page indexes are derived from it.
     */
    int PAGE_SIZE = 20;

    void refresh(final String keyword);

    void loadMore(final String keyword);

    void onItemClick(final int position);
}
