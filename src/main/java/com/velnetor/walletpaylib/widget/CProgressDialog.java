/*
 * Wraps an indeterminate ProgressDialog, and subclasses supply responseCancel, which runs whenever
 * the dialog is cancelled. setTitle and setMessage store the new text in a field and post a
 * message to a Handler. The Handler then copies the latest field value into the dialog on the
 * thread that built this object. show, close and cancel act on the wrapped dialog directly. Only
 * cancellation, not close, reaches responseCancel.
 */
package com.velnetor.walletpaylib.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public abstract class CProgressDialog {
    /**
     * These are the two Handler message codes, telling the handler whether to refresh the title or
     * the message.
     */
    private final int CHANGE_TITLE = 1, CHANGE_MESSAGE = 2;

    private ProgressDialog dialog = null;
    private Context context = null;
    private String title = null, message = null;
    private boolean cancelable = true;
    /**
     * The Handler is created in initDialog with the constructing thread's Looper. That thread must
     * therefore have a Looper, and all updates are applied on it.
     */
    private Handler handler = null;

    public CProgressDialog(Context context) {
        // An empty message counts as no message, because initDialog skips empty text.
        this(context, "");
    }

    public CProgressDialog(Context context, boolean cancelable) {
        // With an empty message and a null title, the dialog shows neither.
        this(context, "", null, cancelable);
    }

    public CProgressDialog(Context context, String message) {
        this(context, null, message);
    }

    public CProgressDialog(Context context, String title, String message) {
        this(context, title, message, true);
    }

    public CProgressDialog(Context context, String title, String message, boolean cancelable) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        initDialog();
    }

    private void initDialog() {
        // The handler reads the fields when it dispatches, so two quick setMessage calls both end
        // up showing the second text.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case CHANGE_TITLE:
                        if (dialog != null) {
                            dialog.setTitle(title);
                        }
                        break;
                    case CHANGE_MESSAGE:
                        if (dialog != null) {
                            dialog.setMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        dialog = new ProgressDialog(context);
        // A null or empty title or message is left unset instead of being shown blank.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        // Outside touches never cancel the dialog; the back key cancels it only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        // The back key and cancel() both land here; dismissing through close() does not.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                responseCancel();
            }
        });
    }

    /**
     * 响应对话框取消时的处理方法
     */
    public abstract void responseCancel();

    public void setTitle(String title) {
        // Empty text is ignored, so the title cannot be cleared through this method; setMessage
        // behaves the same way.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            handler.sendEmptyMessage(CHANGE_TITLE);
        }
    }

    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
            handler.sendEmptyMessage(CHANGE_MESSAGE);
        }
    }

    public void setMessage(int id) {
        // The resource id is resolved to a string first, then handled like any other message,
        // including the empty-text rule.
        String msg = context.getResources().getString(id);
        this.setMessage(msg);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // Returns the dialog's own isShowing value when it is showing and false otherwise.
        return dialog != null && dialog.isShowing() ? dialog.isShowing() : false;
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            // dismiss closes the dialog without calling responseCancel.
            dialog.dismiss();
        }
    }

    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            // cancel goes through the OnCancelListener, so responseCancel runs. It does nothing if
            // the dialog is not showing.
            dialog.cancel();
        }
    }
}
