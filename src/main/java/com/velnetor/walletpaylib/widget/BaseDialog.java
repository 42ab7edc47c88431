/*
 * Shows a centred two-button confirmation dialog built from the wp_base_dialog layout. The
 * constructor inflates the view and sets it as content, then initDialog sizes the window, fills in
 * the texts and routes both buttons to onClick. onClick forwards each tap to the registered
 * OnClickListener as leftBtn or rightBtn. The dialog ignores the back key and outside touches, and
 * a button tap does not close it, so the listener has to call dismiss itself.
 */
package com.velnetor.walletpaylib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.utils.ScreenUtil;

public class BaseDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Context context;  //上下文
    private String tipsStr;  //提示语
    public static final int WHAT_OK = 10;  //确认的状态码
    public static final int WHAT_Cancle = 110;  //取消的状态码
    private String btnLeftStr;  //左面按钮文字
    private String btnRightStr;  //右面按钮文字
    private View rootView;  //根布局
    private TextView tv_mess;
    private Button btnLeft, btnRight;
    private OnClickListener onClickListener;

    /**
     * @param context 上下文
     * @param mess    提示语
     */
    public BaseDialog(Context context, String mess) {
        // The short form puts the cancel text on the left button and the confirm text on the
        // right.
        this(context, mess, "取消", "确定");
    }

    /**
     * @param context  上下文
     * @param mess     提示语
     * @param leftBtn  左面按钮文字
     * @param rightBtn 右面按钮文字
     */
    public BaseDialog(Context context, String mess, String leftBtn, String rightBtn) {
        // The commondialog style can only be applied through the super constructor, so it is fixed
        // before any content exists.
        super(context, R.style.commondialog);
        this.context = context;
        this.tipsStr = mess;
        this.btnLeftStr = leftBtn;
        this.btnRightStr = rightBtn;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's XML layout params, so the window size is
        // set in initDialog instead.
        rootView = inflater.inflate(com.velnetor.walletpaylib.R.layout.wp_base_dialog, null);
        setContentView(rootView);
        initDialog();
    }

    // 初始化dialog
    private void initDialog() {
        // The window attributes are edited as a copy and only take effect when written back with
        // setAttributes below.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置宽度
        lp.width = ScreenUtil.dip2px(context, 320);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);

        //不响应手机后退键
        setCancelable(false);
        //点击框外不关闭
        setCanceledOnTouchOutside(false);

        tv_mess = (TextView) rootView
                .findViewById(com.velnetor.walletpaylib.R.id.tv_mess);
        // The view id cancle is the left button and confirm is the right one, which is the order
        // the two texts were passed in.
        btnLeft = (Button) rootView
                .findViewById(com.velnetor.walletpaylib.R.id.cancle);
        btnRight = (Button) rootView
                .findViewById(com.velnetor.walletpaylib.R.id.confirm);

        // 设置提示语
        tv_mess.setText(tipsStr);
        // 设置按钮文字
        btnLeft.setText(btnLeftStr);
        // 设置按钮文字
        btnRight.setText(btnRightStr);


        // Both buttons share this handler, and onClick tells them apart by object identity.
        btnRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);

    }

    public void setDialogHeight() {

    }

    @Override
    public void onClick(View v) {
        // If no listener is set, a tap does nothing and the dialog stays open.
        if (v == btnLeft) {
            if (null != onClickListener) {
                onClickListener.leftBtn();
            }
        } else if (v == btnRight) {
            if (null != onClickListener) {
                onClickListener.rightBtn();
            }
        }
    }

    /**
     * A new listener replaces the old one, and passing null turns off both buttons' callbacks.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * leftBtn belongs to the left (cancel) button and rightBtn to the right (confirm) button;
     * implementations decide whether to dismiss.
     */
    public interface OnClickListener {
        void leftBtn();

        void rightBtn();
    }
}
