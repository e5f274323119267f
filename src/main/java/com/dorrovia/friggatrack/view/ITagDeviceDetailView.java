/*
 * Tag device detail callbacks: one refreshes the screen from a tag detail query response, and the
 * other refreshes it from a file list response.
 */
package com.dorrovia.friggatrack.view;

import com.dorrovia.friggatrack.response.FileListResponse;
import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;

public interface ITagDeviceDetailView extends IBaseView {
    void updateViews(QueryTagDetailResponse tagDetailResponse);

    void updateFileList(FileListResponse fileListResponse);
}
