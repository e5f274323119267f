/*
 * Holds a generated PDF's file name and a primary and a backup download link. getDownLoadLink
 * returns the backup link instead of the primary one whenever Storage reports the vendor network
 * as "test".
 */
package com.dorrovia.friggatrack.response;

import com.dorrovia.friggatrack.utils.Storage;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

//自定义封装实体类

@Data
public class DownloadPdfResponse implements Serializable {
    @Expose
    private String fileName;
    private String downLoadLink;
    private String downLoadLinkBak;

    public String getDownLoadLinkBak() {
        return downLoadLinkBak;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownLoadLink() {
        if ("test".equals(Storage.getVendorNet()))
            return downLoadLinkBak;
        return downLoadLink;
    }

}
