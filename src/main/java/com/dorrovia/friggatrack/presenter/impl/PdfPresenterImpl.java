/*
 * Turns an order id, or a terminal number with a time range, into a downloaded PDF file and hands
 * its path to the view for display. Each of the four public methods checks its input and the
 * network, shows a progress dialog and asks the device model for a download link. The listener
 * then picks a storage folder, checks that the file name stays inside it, deletes any old copy,
 * downloads to a temporary ".dw" file, renames it into place and posts showPdf to the view's
 * handler. Progress text and closing the dialog go through mHandler messages, which read the
 * lazily set context field.
 */
package com.dorrovia.friggatrack.presenter.impl;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.model.DeviceModelImpl;
import com.dorrovia.friggatrack.model.IDeviceModel;
import com.dorrovia.friggatrack.presenter.INoAuthLogoutPresenter;
import com.dorrovia.friggatrack.presenter.IPdfPresenter;
import com.dorrovia.friggatrack.response.DownloadPdfResponse;
import com.dorrovia.friggatrack.utils.ErrorMsg;
import com.dorrovia.friggatrack.utils.HttpUtils;
import com.dorrovia.friggatrack.view.IPdfView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfPresenterImpl implements IPdfPresenter {
    private final String TAG = "FGA.PDF";
    private final IPdfView view;
    private final IDeviceModel deviceModel;
    /**
     * Set from the view on the first call to any public method rather than in the constructor.
     * mHandler's progress cases call context.getString, so each public method assigns this field
     * before it sends any message.
     */
    private Context context;

    /**
     * Receives the error code of a failed link request in getPdfDownloadLink and
     * getTagPdfDownloadLink. The time-range variants don't pass anything to it.
     */
    private INoAuthLogoutPresenter logout;

    /**
     * Message codes for mHandler, each mapped to one view update in handleMessage. A successful
     * download sends them in the order 2, 3, 4, 5, then 1. A failed request sends only 1.
     */
    private static final int CANCEL_PROGRESS_DIALOG = 1;
    private static final int PDF_GET_URL_COMPLETED = 2;
    private static final int PDF_DOWNLOAD_ING = 3;
    private static final int PDF_DOWNLOAD_COMPLETED = 4;
    private static final int PDF_RENDER_ING = 5;
    private static final int EMPTY_ORDER_ID = 6;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the presenter, so
     * these view updates run on that thread whatever thread the model's callback uses. Unknown
     * codes fall through the switch and are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_PROGRESS_DIALOG:
                    view.cancelProgressDialog();
                    break;
                case PDF_GET_URL_COMPLETED:
                    view.setProgressMsg(context.getString(R.string.note_get_pdf_url_completed));
                    break;
                case PDF_DOWNLOAD_ING:
                    view.setProgressMsg(context.getString(R.string.note_download_pdf_ing));
                    break;
                case PDF_DOWNLOAD_COMPLETED:
                    view.setProgressMsg(context.getString(R.string.note_download_pdf_completed));
                    break;
                case PDF_RENDER_ING:
                    view.setProgressMsg(context.getString(R.string.note_render_pdf_ing));
                    break;
                case EMPTY_ORDER_ID:
                    // Casts the view to Context directly, so this case doesn't depend on the
                    // context field being set.
                    Toast.makeText((Context) view, "Empty orderId", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The view must also be an Android Context. This cast, and the same cast in every public
     * method, throws ClassCastException otherwise.
     */
    public PdfPresenterImpl(IPdfView v) {
        view = v;
        deviceModel = new DeviceModelImpl();
        logout = new NoAuthLogoutImpl(v, (Context)v);
    }

    /**
     * Fetches the link for one order and downloads its PDF. An empty orderId only sends
     * EMPTY_ORDER_ID, and a missing network only shows a toast. Both return before the progress
     * dialog appears, so no dialog is left to cancel.
     */
    @Override
    public void getPdfDownloadLink(final String orderId) {
        if (context == null) {
            context = (Context) view;
        }
        if (TextUtils.isEmpty(orderId)) {
            mHandler.obtainMessage(EMPTY_ORDER_ID).sendToTarget();
            return;
        }

        if (!HttpUtils.isNetworkConnected(context)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        view.showProgressDialog();
        view.setProgressMsg(context.getString(R.string.note_get_pdf_url_ing));
        deviceModel.getPdfDownloadLink(orderId, new IDeviceModel.OnPdfDownloadLinkListener() {
            @Override
            public void onResult(boolean success, int errorCode, DownloadPdfResponse data) {
                // All success steps share one try block. Any exception, such as a file name
                // rejected by checkInFolder or an I/O error during the download, is logged and
                // skips the remaining steps including showPdf. The dialog is still cancelled,
                // because that message is sent outside the try.
                if (success) {
                    try {
                        mHandler.obtainMessage(PDF_GET_URL_COMPLETED).sendToTarget();
                        final String fileName = data.getFileName();
                        final String downLoadLink = data.getDownLoadLink();
                        // Below Android Q (API 29) the PDF goes to a FriggaTrack folder at the
                        // root of shared external storage. On Q and later it goes to a FriggaTrack
                        // folder inside the app's own external files directory.
                        String downLoadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FriggaTrack";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            downLoadFolder = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "FriggaTrack";
                        }
                        // Rejects a server-supplied file name that would resolve outside
                        // downLoadFolder before any file is touched, so the delete below can only
                        // remove a file inside that folder.
                        checkInFolder(downLoadFolder, fileName);
                        final String pdfPath = downLoadFolder + File.separator + fileName;
                        File examFile = new File(pdfPath);
                        // The old copy is removed because renameFile won't overwrite an existing
                        // destination. Without this delete the new download would stay under the
                        // ".dw" name and showPdf would open the older file.
                        if (examFile.exists()) {
                            examFile.delete();
                        }
                        mHandler.obtainMessage(PDF_DOWNLOAD_ING).sendToTarget();
                        // Runs synchronously and returns only after the whole file is written and
                        // renamed. The completion and render messages below are therefore sent
                        // only when the download threw nothing.
                        downLoadFromUrl(downLoadLink, fileName, downLoadFolder);
                        mHandler.obtainMessage(PDF_DOWNLOAD_COMPLETED).sendToTarget();
                        mHandler.obtainMessage(PDF_RENDER_ING).sendToTarget();
                        // showPdf is posted to the view's own handler instead of going through
                        // mHandler. It receives the final path, never the ".dw" temporary.
                        view.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.showPdf(pdfPath);
                            }
                        });


                    } catch(Exception e) {
                        Log.e(TAG, "onResult: ",e );
                    }
                } else {
                    // Passes the failure's error code to the logout presenter, which decides from
                    // it what to do. The dialog is cancelled below either way.
                    logout.checkLogout(errorCode);
                }
                // Reached on every path through the callback: success, failure or a caught
                // exception.
                mHandler.obtainMessage(CANCEL_PROGRESS_DIALOG).sendToTarget();
            }
        });
    }

    /**
     * Same validation, download and display steps as getPdfDownloadLink. Only the model request
     * differs, using the tag variant of the link lookup.
     */
    @Override
    public void getTagPdfDownloadLink(String orderId) {
        if (context == null) {
            context = (Context) view;
        }
        if (TextUtils.isEmpty(orderId)) {
            mHandler.obtainMessage(EMPTY_ORDER_ID).sendToTarget();
            return;
        }

        if (!HttpUtils.isNetworkConnected(context)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        view.showProgressDialog();
        view.setProgressMsg(context.getString(R.string.note_get_pdf_url_ing));
        deviceModel.getTagPdfDownloadLink(orderId, new IDeviceModel.OnPdfDownloadLinkListener() {
            @Override
            public void onResult(boolean success, int errorCode, DownloadPdfResponse data) {
                if (success) {
                    try {
                        mHandler.obtainMessage(PDF_GET_URL_COMPLETED).sendToTarget();
                        final String fileName = data.getFileName();
                        final String downLoadLink = data.getDownLoadLink();
                        String downLoadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FriggaTrack";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            downLoadFolder = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "FriggaTrack";
                        }
                        checkInFolder(downLoadFolder, fileName);
                        final String pdfPath = downLoadFolder + File.separator + fileName;
                        File examFile = new File(pdfPath);
                        if (examFile.exists()) {
                            examFile.delete();
                        }
                        mHandler.obtainMessage(PDF_DOWNLOAD_ING).sendToTarget();
                        downLoadFromUrl(downLoadLink, fileName, downLoadFolder);
                        mHandler.obtainMessage(PDF_DOWNLOAD_COMPLETED).sendToTarget();
                        mHandler.obtainMessage(PDF_RENDER_ING).sendToTarget();
                        view.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.showPdf(pdfPath);
                            }
                        });


                    } catch(Exception e) {
                        Log.e(TAG, "onResult: ",e );
                    }
                } else {
                    logout.checkLogout(errorCode);
                }
                mHandler.obtainMessage(CANCEL_PROGRESS_DIALOG).sendToTarget();
            }
        });
    }

    /**
     * Looks up a PDF by terminal number, passing from and to unchanged to the model. An empty
     * terNo shows a toast posted to the view's handler rather than through mHandler. A failed
     * result only cancels the dialog, with no logout check.
     */
    @Override
    public void getPdfDownloadLinkByTime(String terNo, long from, long to) {
        if (context == null) {
            context = (Context) view;
        }

        if (TextUtils.isEmpty(terNo)) {
            view.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText((Context) view, "Empty device id", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if (!HttpUtils.isNetworkConnected(context)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        view.showProgressDialog();
        view.setProgressMsg(context.getString(R.string.note_get_pdf_url_ing));
        deviceModel.getPdfDownloadLinkByTime(terNo, from, to, new IDeviceModel.OnPdfDownloadLinkListener() {
            @Override
            public void onResult(boolean success, int errorCode, DownloadPdfResponse data) {
                if (success) {
                    try {
                        mHandler.obtainMessage(PDF_GET_URL_COMPLETED).sendToTarget();
                        final String fileName = data.getFileName();
                        final String downLoadLink = data.getDownLoadLink();
                        String downLoadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FriggaTrack";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            downLoadFolder = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "FriggaTrack";
                        }
                        checkInFolder(downLoadFolder, fileName);
                        final String pdfPath = downLoadFolder + File.separator + fileName;
                        File examFile = new File(pdfPath);
                        if (examFile.exists()) {
                            examFile.delete();
                        }
                        mHandler.obtainMessage(PDF_DOWNLOAD_ING).sendToTarget();
                        downLoadFromUrl(downLoadLink, fileName, downLoadFolder);
                        mHandler.obtainMessage(PDF_DOWNLOAD_COMPLETED).sendToTarget();
                        mHandler.obtainMessage(PDF_RENDER_ING).sendToTarget();
                        view.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.showPdf(pdfPath);
                            }
                        });


                    } catch(Exception e) {
                        Log.e(TAG, "onResult: ",e );
                    }
                }
                mHandler.obtainMessage(CANCEL_PROGRESS_DIALOG).sendToTarget();
            }
        });
    }

    /**
     * Tag variant of the time-range lookup. It uses the same empty-terNo toast, network check and
     * download steps as getPdfDownloadLinkByTime, and also skips the logout check on failure.
     */
    @Override
    public void getTagPdfDownloadLinkByTime(String terNo, long from, long to) {
        if (context == null) {
            context = (Context) view;
        }

        if (TextUtils.isEmpty(terNo)) {
            view.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText((Context) view, "Empty device id", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        if (!HttpUtils.isNetworkConnected(context)) {
            ErrorMsg.showToast(context, ErrorMsg.ERR_SYS_NO_NETWORK);
            return;
        }

        view.showProgressDialog();
        view.setProgressMsg(context.getString(R.string.note_get_pdf_url_ing));
        deviceModel.getTagPdfDownloadLinkByTime(terNo, from, to, new IDeviceModel.OnPdfDownloadLinkListener() {
            @Override
            public void onResult(boolean success, int errorCode, DownloadPdfResponse data) {
                if (success) {
                    try {
                        mHandler.obtainMessage(PDF_GET_URL_COMPLETED).sendToTarget();
                        final String fileName = data.getFileName();
                        final String downLoadLink = data.getDownLoadLink();
                        String downLoadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FriggaTrack";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            downLoadFolder = context.getExternalFilesDir("").getAbsolutePath() + File.separator + "FriggaTrack";
                        }
                        checkInFolder(downLoadFolder, fileName);
                        final String pdfPath = downLoadFolder + File.separator + fileName;
                        File examFile = new File(pdfPath);
                        if (examFile.exists()) {
                            examFile.delete();
                        }
                        mHandler.obtainMessage(PDF_DOWNLOAD_ING).sendToTarget();
                        downLoadFromUrl(downLoadLink, fileName, downLoadFolder);
                        mHandler.obtainMessage(PDF_DOWNLOAD_COMPLETED).sendToTarget();
                        mHandler.obtainMessage(PDF_RENDER_ING).sendToTarget();
                        view.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.showPdf(pdfPath);
                            }
                        });


                    } catch(Exception e) {
                        Log.e(TAG, "onResult: ",e );
                    }
                }
                mHandler.obtainMessage(CANCEL_PROGRESS_DIALOG).sendToTarget();
            }
        });
    }

    /**
     * Canonicalizes both paths, resolving "." and ".." segments, then requires the target to lie
     * strictly below the folder, so that check includes the trailing separator. Example: folder
     * /data/FriggaTrack with name "../x.pdf" resolves to /data/x.pdf and is rejected. An empty
     * name resolves to the folder itself and fails because of the separator. A name reaching a
     * sibling such as /data/FriggaTrack2/x.pdf fails for the same reason.
     */
    private static void checkInFolder(String folder, String fileName) throws IOException {
        File base = new File(folder).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
    }

    /**
     * Downloads urlStr to savePath/fileName through a temporary file named with ".dw" appended.
     * The name is checked again here because this method builds its own path. The whole response
     * body is read into memory before the folder is created or any file is opened, so a failed
     * read writes nothing.
     */
    private void downLoadFromUrl(String urlStr, String fileName, String savePath) throws IOException {
        checkInFolder(savePath, fileName);
        String file = savePath + File.separator + fileName;
        String tempFile = file + ".dw";
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置超时间为3秒
        conn.setConnectTimeout(3 * 1000);

        //得到输入流
        InputStream inputStream = conn.getInputStream();
        //获取自己数组
        byte[] getData = readInputStream(inputStream);

        //文件保存位置
        File saveDir = new File(savePath);
        // mkdir creates only the last directory level, so the parent of savePath must already
        // exist for the file write below to succeed.
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File temp = new File(tempFile);
        // The bytes go to the ".dw" file first, so a write that throws midway leaves no file under
        // the final PDF name.
        FileOutputStream fos = new FileOutputStream(temp);
        fos.write(getData);
        fos.close();
        inputStream.close();
        // Moves the temporary file to the final name only when that name is free. The callers
        // ensure this by deleting any existing copy first.
        renameFile(tempFile, file);
        Log.i(TAG, "download success: " + file);
    }

    /**
     * 从输入流中获取字节数组
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Reads in 1024-byte chunks until read returns -1 and gathers them in memory. An empty
        // body yields an empty array. Closing inputStream is left to the caller.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Each guard returns silently: empty paths, identical paths, a missing source or an existing
     * destination all leave the files as they are. Example: oldPath "a.pdf.dw" with newPath
     * "a.pdf" where a.pdf already exists leaves both files untouched.
     */
    private void renameFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }
        if (oldPath.equals(newPath)) {
            return;
        }
        File oldF = new File(oldPath);
        File newF = new File(newPath);
        if (!oldF.exists()) {
            return;
        }
        if (newF.exists()) {
            return;
        }
        oldF.renameTo(new File(newPath));
    }
}
