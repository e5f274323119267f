/*
 * Shows a bottom-anchored progress dialog for an NFC operation. Callers drive it in segments
 * through setProgressBar, and a Timer advances a shared counter by 1 every 300 ms. A second Timer
 * checks every 5 s whether that counter has moved and shows a retry hint if it has not. Timer
 * threads never touch views; they post numbered messages to the handler, which updates the bar and
 * text. When a segment ending at 100 finishes, the bar is hidden, the progress-end listener fires
 * once, and a success or failure icon and title replace the description.
 */
package com.dorrovia.friggatrack.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.callback.INfc;
import com.qmuiteam.qmui.widget.QMUIProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class NfcNoticeDialog extends Dialog {
    private final String TAG = "NfcNoticeDialog";

    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvNotice;
    private TextView tvCountSign;
    private Button btnCancel;
    private Button btnMore;

    private Button btnCount;
    private QMUIProgressBar progressBar;
    private ImageView imgStatus;

    /**
     * Applied in onCreate to both back-key and touch-outside cancelling.
     */
    private boolean canCancle;
    private Context context;
    private View.OnClickListener noticeOnClickListener;
    private View.OnClickListener onCancelClickListener;
    private View.OnClickListener onMoreClickListener;
    private INfc.OnProgressCountDownListener onProgressCountDownListener;
    private Timer timer;
    private TimerTask progressTimerTask;
    /**
     * Bound to the looper of the thread that builds the dialog, so the two timer threads reach the
     * views only through messages to it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String desc = bundle.getString("desc", "");
            Log.d(TAG, "handleMessage: msg.what = " + msg.what + " desc = " + desc);
            // Codes: 1 is a progress tick, 2 a new description, 3 the retry hint, 4 the no-need
            // hint (which also stops the stall check); code 0 from onCreate matches no case and is
            // only logged.
            switch (msg.what) {
                case 1: {
                    // Ticks arriving after the result has been shown find the bar gone and are
                    // dropped, so the result is resolved at most once per visible bar.
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    int progress = bundle.getInt("progress");
                    boolean success = bundle.getBoolean("success", true);
                    // The end only fires on exactly 100; for example, a tick of 101 after the
                    // final segment is clamped for display but finds the bar hidden anyway.
                    progressBar.setProgress(progress >= 100 ? 100 : progress);
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                        notifyProgressEnd();
                        resolveResult(success, desc);
                    }
                    break;
                }
                case 2:
                    setDesc(desc);
                    break;
                case 3:
                    setNotice(context.getString(R.string.nfc_retry_hint));
                    break;
                case 4:
                    deleteStatusCheckTimer();
                    setNotice(context.getString(R.string.nfc_no_need_hint));
                    break;
            }
        }
    };
    /**
     * Shared counter written by setProgressBar and the progress timer thread, and read by the
     * stall checker.
     */
    private int curProgress;
    private Timer checkTimer;
    private TimerTask progressStatusCheckTimerTask;
    /**
     * Stall-check baseline; 0 means no baseline yet, so the checker only records one instead of
     * comparing.
     */
    private int beforeProgress;
    /**
     * Read only when a segment ending at 100 finishes, to decide whether the More button appears.
     */
    private boolean needMore;

    public NfcNoticeDialog(Context context) {
        this(context, true);
    }

    /**
     * Views are looked up in onCreate, so the view setters below can only be used once the dialog
     * has been created or first shown.
     */
    public NfcNoticeDialog(Context context, boolean canCancle) {
        super(context, R.style.ShowCustomerDialog);
        Log.d(TAG, "NfcNoticeDialog: ");
        this.context = context;
        this.canCancle = canCancle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nfc_hint);
        Log.d(TAG, "onCreate: ");
        tvTitle = findViewById(R.id.tvTitle);
        tvDesc = findViewById(R.id.tvDesc);
        tvNotice = findViewById(R.id.tvNotice);
        tvCountSign = findViewById(R.id.tvCountSign);
        tvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noticeOnClickListener != null)
                    noticeOnClickListener.onClick(v);
            }
        });
        btnCancel = findViewById(R.id.btnCancel);
        btnMore = findViewById(R.id.btnMore);
        btnCount = findViewById(R.id.btnCount);
        progressBar = findViewById(R.id.progress_bar);
        imgStatus = findViewById(R.id.imgStatus);
        progressBar.setMaxValue(100);
        handler.sendEmptyMessage(0);

        // Both use the same flag, so a non-cancellable dialog can only be closed through its own
        // buttons or code.
        setCanceledOnTouchOutside(canCancle);
        setCancelable(canCancle);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams p = null;
        if (window != null) {
            p = window.getAttributes(); // 获取对话框当前的参数值
            Display d = this.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            // Width is 95% of the display width, for example 1080 px gives 1026 px; the height
            // wraps the content.
            p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
            window.setAttributes(p);

        }
        window.setWindowAnimations(R.style.main_menu_photo_anim);
        onWindowAttributesChanged(p);
        // hide() keeps the dialog instance for reuse instead of dismissing it; the cancel listener
        // is one-shot and must be set again before each use.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NfcNoticeDialog.this.hide();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(view);
                    onCancelClickListener = null;
                }
            }
        });
        // One-shot like the cancel listener: a second tap does nothing until
        // setOnMoreClickListener is called again.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoreClickListener != null) {
                    onMoreClickListener.onClick(view);
                    onMoreClickListener = null;
                }
            }
        });

    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        Log.d(TAG, "setOnDismissListener: ");
    }

    /**
     * Only takes effect at the end of a segment ending at 100, and only if a More listener is set
     * then.
     */
    public void nextTimeNeedMore(boolean need) {
        needMore = need;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        onCancelClickListener = listener;
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        onMoreClickListener = listener;

    }

    public void setMoreBtnContent(String text) {
        btnMore.setText(text);
    }

    /**
     * With More shown, the cancel button becomes a default-styled confirm; hidden, it reverts to a
     * primary-styled cancel.
     */
    public void setMoreBtnVisibility(boolean visibility) {
        btnMore.setVisibility(visibility ? View.VISIBLE : View.GONE);
        btnCancel.setText(visibility? R.string.text_confirm: R.string.text_cancel);
        btnCancel.setBackground(context.getDrawable(visibility? R.drawable.button_default_selector:R.drawable.button_primary_selector));
    }

    public void setCountBtnContent(String text) {
        btnCount.setText(text);
    }

    public void setCountBtnVisibility(boolean visibility) {
        btnCount.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the counter visible, for example complete 3 and all 5 show "(3/5)".
     */
    public void setCountSign(int complete, int all) {
        tvCountSign.setVisibility(View.VISIBLE);
        tvCountSign.setText("(" + complete + "/" + all + ")");
    }

    public void setNoticeOnClickListener(View.OnClickListener noticeOnClickListener) {
        this.noticeOnClickListener = noticeOnClickListener;
    }

    public void setOnProgressCountDownListener(INfc.OnProgressCountDownListener l) {
        onProgressCountDownListener = l;
        // Replaces any earlier checker; when one existed, this also resets the baseline to 0.
        deleteStatusCheckTimer();
        try {
            // Every 5 s: if progress has not moved since the last check, show the retry hint
            progressStatusCheckTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Worked case: check at 0 s records 40, check at 5 s still sees 40 and posts
                    // the hint; a moved counter just becomes the new baseline.
                    if (beforeProgress != 0 && curProgress == beforeProgress) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    } else {
                        beforeProgress = curProgress;
                    }
                }
            };
            checkTimer = new Timer();
            // The first check runs immediately with delay 0, then every 5000 ms on the checker's
            // own thread.
            checkTimer.schedule(progressStatusCheckTimerTask, 0, 5000);
        } catch (Exception ignored) {

        }
    }


    /**
     * One-shot: the listener is cleared after firing so a later 100 tick cannot call it twice.
     */
    private void notifyProgressEnd() {
        if (onProgressCountDownListener != null) {
            onProgressCountDownListener.progressEnd();
            onProgressCountDownListener = null;
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Also un-hides the description, which resolveResult makes invisible.
     */
    public void setDesc(String desc) {
        tvDesc.setVisibility(View.VISIBLE);
        tvDesc.setText(desc);
    }

    public void setNotice(String content) {
        tvNotice.setVisibility(View.VISIBLE);
        tvNotice.setText(content);
    }

    /**
     * INVISIBLE keeps the description's space so the layout does not shift; on failure the
     * caller's desc becomes the title.
     */
    private void resolveResult(boolean success, String desc) {
        tvDesc.setVisibility(View.INVISIBLE);
        tvNotice.setVisibility(View.GONE);
        if (success) {
            imgStatus.setImageResource(R.mipmap.nfc_success);
            setTitle(getContext().getString(R.string.msg_success));
        } else {
            imgStatus.setImageResource(R.mipmap.nfc_wrong);
            setTitle(desc);
        }
    }

    /**
     * Routed through the handler so stopping the stall check and showing the hint happen on the
     * handler's thread.
     */
    public void notifyNfcNoNeed() {
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * Example: setProgressBar(20, 50, true, "x") sets the counter to 20 and posts desc "x" at
     * once; the timer then posts 21 through 51 over about 9 s (31 ticks at 300 ms) and stops.
     */
    public synchronized void setProgressBar(int startProgress, final int endProgress, final boolean success, final String desc) {
        Log.i(TAG, "setProgressBar: " + startProgress + "  endProgress: " + endProgress + "  success:" + success + "  desc:" + desc);
        // When the caller's start differs from the running counter, it waits 100 ms before
        // overriding it; this blocks the calling thread and, being synchronized, any other caller.
        if (curProgress != startProgress) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Seeds the stall baseline only when none exists, before the counter jumps to the new
        // start.
        if (beforeProgress == 0) {
            beforeProgress = curProgress;
        }
        curProgress = startProgress;
        // Stops the previous segment's ticker so two timers never increment the counter together.
        deleteTimer();

        try {
            progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The <= test lets the counter run one past endProgress, so a segment ending
                    // at 100 does send a tick of exactly 100.
                    if (curProgress <= endProgress) {
                        curProgress += 1;
                        {
                            Message message = new Message();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("progress", curProgress);
                            // Result data is attached only to the 100 tick; the handler defaults
                            // success to true when it is absent.
                            if (curProgress == 100) {
                                bundle.putString("desc", desc);
                                bundle.putBoolean("success", success);
                            }
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }
            };
            timer = new Timer();
            // A cancelled Timer cannot be rescheduled, which is why deleteTimer nulls it and each
            // segment creates a new one.
            timer.schedule(progressTimerTask, 0, 300);
        } catch (Exception ignored) {

        }

        // Every segment makes sure the bar is visible. A segment that does not reach 100 also
        // updates the description.
        progressBar.setVisibility(View.VISIBLE);
        if (endProgress != 100) {
            Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("desc", desc);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // The final segment does not count up: after 200 ms it stops both timers and, if the
            // bar is still showing, sends 100 directly to resolve the result.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (needMore && onMoreClickListener != null) {
                        setMoreBtnVisibility(true);
                    }

                    deleteTimer();
                    deleteStatusCheckTimer();
                    // Skipped when a timer tick already reached 100 and hid the bar, so the result
                    // is not shown twice.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        Message message1 = new Message();
                        message1.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", 100);
                        bundle.putString("desc", desc);
                        bundle.putBoolean("success", success);
                        message1.setData(bundle);
                        handler.sendMessage(message1);
                    }
                }
            }, 200);
        }
    }

    /**
     * Synchronized with setProgressBar so a segment cannot start while the old timer is being torn
     * down; safe to call repeatedly.
     */
    private synchronized void deleteTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    /**
     * The baseline is reset only when a task existed, so the next checker starts without a stale
     * value.
     */
    private void deleteStatusCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer.purge();
            checkTimer = null;
        }
        if (progressStatusCheckTimerTask != null) {
            progressStatusCheckTimerTask.cancel();
            progressStatusCheckTimerTask = null;
            beforeProgress = 0;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        // Stops both timer threads so they do not keep posting messages after the window is gone.
        deleteTimer();
        deleteStatusCheckTimer();
    }
}
