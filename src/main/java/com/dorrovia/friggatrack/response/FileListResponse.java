/*
 * Wraps a list of file entries that getFileList returns, null when the field was never filled.
 */
package com.dorrovia.friggatrack.response;

import com.dorrovia.friggatrack.response.tag.QueryTagDetailResponse;

import java.util.List;

//自定义封装实体类

public class FileListResponse {
    private List<QueryTagDetailResponse.FileInfo> list = null;

    public List<QueryTagDetailResponse.FileInfo> getFileList() {
        return list;
    }
}
