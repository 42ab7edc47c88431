/*
 * Shows a popup that lists payment choices as rows in layout_paytype, added top to bottom as the
 * balance row, an optional isSupportAliPay row, one row per bound card, then an add-card row.
 * Tapping any row goes through MyOnClickListener, which dismisses the popup and reports a
 * (paytype, tag) pair to the registered OnClickListener. The pairs are 0/0 for balance, 2/0 for
 * isSupportAliPay, 1/index for a bound card and 4/0 for adding a card. The exit text dismisses the
 * popup and calls onDismisss instead. setIcon records each card's icon in iconCache so that
 * getIcon can return it after a card is picked.
 */
package com.velnetor.walletpaylib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.meltario.im.model.AccountModel;
import com.velnetor.walletpaylib.model.WalletPayInfoModel;
import com.velnetor.walletpaylib.utils.ScreenUtil;

import java.util.HashMap;
import java.util.List;

public class BasePayTypeCheckPopWindow extends PopupWindow {

    private View mMenuView;
    private Context context;
    private TextView tv_exit;
    private LinearLayout layout_paytype;
    /**
     * This field is read at tap time, so a listener set after construction still receives every
     * tap.
     */
    private OnClickListener onClickListener = null;
    /**
     * This map is filled only by setIcon while the card rows are built, keyed by bankNo. Two cards
     * with the same bankNo share one entry, and the later card's icon wins.
     */
    HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

    /**
     * sendSingleEnvelopesVO must not be null, because the isSupportAliPay and add-card rows read
     * its fields directly. flag chooses whether the balance row can be tapped, and blance is only
     * shown as text.
     */
    public BasePayTypeCheckPopWindow(final Activity context, WalletPayInfoModel sendSingleEnvelopesVO, String blance, boolean flag) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.wp_dialog_paytype, null);


        tv_exit = (TextView) mMenuView.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback, so it closes even when no listener
                // is set.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onDismisss();
                }
            }
        });
        layout_paytype = (LinearLayout) mMenuView.findViewById(R.id.layout_paytype);

        //零钱
        addChangeView(inflater, flag, blance);
        //支付宝
        addAlipayView(inflater, sendSingleEnvelopesVO);

        //添加旧卡
        addOldCardView(inflater, sendSingleEnvelopesVO);
        //添加银行卡
        addMulCardView(inflater, sendSingleEnvelopesVO);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ScreenUtil.getScreenWidth(context) / 5 * 4);
        // 设置弹出窗体的高
        this.setHeight(ScreenUtil.getScreenHeight(context) / 5 * 2);
        // 设置弹出窗体不获取焦点
        this.setFocusable(false);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听，消费所有触摸事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                    }
                }
                // The listener returns true for every event, so touches that reach the root view
                // itself go no further.
                return true;
            }
        });

    }

    /**
     * 添加零钱
     *
     * @param inflater
     */
    @SuppressLint("NewApi")
    private void addChangeView(LayoutInflater inflater, boolean flag, String blance) {
        // Every row, whatever its kind, reuses the old-card item layout and differs only in its
        // icon, text and click code.
        LinearLayout includeView = (LinearLayout) inflater.inflate(R.layout.wp_dialog_paytype_old_card_item, null);
        LinearLayout layout1 = (LinearLayout) includeView.findViewById(R.id.bank_layout);
        // The balance row reports paytype 0 with tag 0.
        layout1.setOnClickListener(new MyOnClickListener(0, 0));
        ImageView bankIcon = (ImageView) includeView.findViewById(R.id.iv_bank_icon);
        TextView bankName = (TextView) includeView.findViewById(R.id.tv_bank_name);
        bankIcon.setBackgroundResource(R.drawable._ic_charge);
        // When flag is false the row is dimmed to alpha 100 of 255, grayed and disabled, so its
        // MyOnClickListener never fires.
        if (flag) {
            bankName.setText("零钱支付（ 余额 ￥ " + blance + " ）");
            // mutate gives this row its own drawable state, so the alpha change does not spread to
            // other views using the same resource.
            bankIcon.getBackground().mutate().setAlpha(255);
            bankName.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            bankIcon.getBackground().mutate().setAlpha(100);
            bankName.setText("零钱不足（ 余额 ￥ " + blance + " ）");
            bankName.setTextColor(context.getResources().getColor(R.color.gray));
        }
        layout1.setEnabled(flag);
        layout_paytype.addView(includeView);
    }

    /**
     * 添加支付宝支付
     *
     * @param inflater
     */
    private void addAlipayView(LayoutInflater inflater, WalletPayInfoModel sendSinglePeakVO) {
        Log.i("===========", sendSinglePeakVO.toString() + "  " + sendSinglePeakVO.isSupportAliPay);
        // Only the exact string "1" shows this row; null or any other value adds nothing.
        if (sendSinglePeakVO.isSupportAliPay == null || !sendSinglePeakVO.isSupportAliPay.equals("1")) {
            return;
        }
        LinearLayout includeView = (LinearLayout) inflater.inflate(R.layout.wp_dialog_paytype_old_card_item, null);
        LinearLayout layout1 = (LinearLayout) includeView.findViewById(R.id.bank_layout);
        // This row reports paytype 2 with tag 0.
        layout1.setOnClickListener(new MyOnClickListener(2, 0));
        ImageView bankIcon = (ImageView) includeView.findViewById(R.id.iv_bank_icon);
        TextView bankName = (TextView) includeView.findViewById(R.id.tv_bank_name);
        bankIcon.setBackgroundResource(R.drawable._ic_alipay);
        bankName.setText("支付宝支付");
        layout_paytype.addView(includeView);
    }

    /**
     * 添加旧卡
     *
     * @param inflater
     */
    private void addOldCardView(LayoutInflater inflater, WalletPayInfoModel sendSinglePeakVO) {
        // A null model, or a null or empty myBankcards list, adds no card rows.
        if (sendSinglePeakVO == null) {
            return;
        }
        List<AccountModel> accountVOs = sendSinglePeakVO.myBankcards;
        if (accountVOs == null || accountVOs.size() <= 0) {
            return;
        }

        for (int i = 0; i < accountVOs.size(); i++) {

            LinearLayout includeView = (LinearLayout) inflater.inflate(R.layout.wp_dialog_paytype_old_card_item, null);
            LinearLayout layout1 = (LinearLayout) includeView.findViewById(R.id.bank_layout);
            // The tag is the card's index in myBankcards, so the caller can look up which card was
            // picked.
            layout1.setOnClickListener(new MyOnClickListener(1, i));
            ImageView bankIcon = (ImageView) includeView.findViewById(R.id.iv_bank_icon);
            TextView bankName = (TextView) includeView.findViewById(R.id.tv_bank_name);
            // The label is the bank name followed by bankCardNoDesc in full-width brackets.
            bankName.setText(accountVOs.get(i).bankName + "（" + accountVOs.get(i).bankCardNoDesc + "）");
            setIcon(bankIcon, accountVOs.get(i).bankNo);
            layout_paytype.addView(includeView);
        }
    }

    /**
     * bankno is matched against a fixed set of codes, each with a drawable named after it. If the
     * code is empty, null or not in the set, the view keeps whatever background the layout gave
     * it.
     */
    private void setIcon(ImageView iv, String bankno) {
        if (bankno != null && bankno.length() > 0) {
            if (bankno.equals("102")) {
                iv.setBackgroundResource(R.drawable._102);
            } else if (bankno.equals("103")) {
                iv.setBackgroundResource(R.drawable._103);
            } else if (bankno.equals("104")) {
                iv.setBackgroundResource(R.drawable._104);
            } else if (bankno.equals("105")) {
                iv.setBackgroundResource(R.drawable._105);
            } else if (bankno.equals("106")) {
                iv.setBackgroundResource(R.drawable._106);
            } else if (bankno.equals("302")) {
                iv.setBackgroundResource(R.drawable._302);
            } else if (bankno.equals("303")) {
                iv.setBackgroundResource(R.drawable._303);
            } else if (bankno.equals("304")) {
                iv.setBackgroundResource(R.drawable._304);
            } else if (bankno.equals("305")) {
                iv.setBackgroundResource(R.drawable._305);
            } else if (bankno.equals("306")) {
                iv.setBackgroundResource(R.drawable._306);
            } else if (bankno.equals("307")) {
                iv.setBackgroundResource(R.drawable._307);
            } else if (bankno.equals("308")) {
                iv.setBackgroundResource(R.drawable._308);
            } else if (bankno.equals("403")) {
                iv.setBackgroundResource(R.drawable._403);
            } else if (bankno.equals("405")) {
                iv.setBackgroundResource(R.drawable._405);
            }
        }
        // The background is cached whatever it ended up as, even when no code matched. HashMap
        // also accepts a null bankno as a key.
        iconCache.put(bankno, iv.getBackground());
    }

    /**
     * 添加微信支付
     *
     * @param inflater
     */
    private void addWechatView(LayoutInflater inflater, WalletPayInfoModel sendSinglePeakVO) {
    }

    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Both fields start at -1 and are overwritten by the constructor used.
         */
        private int paytype = -1;

        private int tag = -1;

        private MyOnClickListener(int paytype) {
            this.paytype = paytype;
        }

        private MyOnClickListener(int paytype, int tag) {
            this.paytype = paytype;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so a row tap always closes it even when no listener is
            // set.
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(paytype, tag);
            }
        }
    }

    /**
     * 添加银行卡
     *
     * @param inflater
     */
    private void addMulCardView(LayoutInflater inflater, WalletPayInfoModel sendSinglePeakVO) {
        //是否绑定过银行卡
        boolean isHasBind = (sendSinglePeakVO.myBankcards != null && sendSinglePeakVO.myBankcards.size() > 0);
        //是否支持个人网银  
        boolean isSupport = (sendSinglePeakVO.isSupportMulCard != null && sendSinglePeakVO.isSupportMulCard.equals("1"));
        //绑定过并且支持，或者从未绑定过，显示"添加银行卡支付"
        if ((isHasBind && isSupport) || !isHasBind) {
            // Taken together, this row appears when no card is bound, or when isSupportMulCard is
            // "1". With two bound cards and isSupportMulCard "0" it is hidden.
            LinearLayout includeView = (LinearLayout) inflater.inflate(R.layout.wp_dialog_paytype_old_card_item, null);
            LinearLayout layout1 = (LinearLayout) includeView.findViewById(R.id.bank_layout);
            // The add-card row reports paytype 4 with tag 0.
            layout1.setOnClickListener(new MyOnClickListener(4, 0));
            ImageView bankIcon = (ImageView) includeView.findViewById(R.id.iv_bank_icon);
            TextView bankName = (TextView) includeView.findViewById(R.id.tv_bank_name);
            bankIcon.setBackgroundResource(R.drawable._ic_card);
            bankName.setText("添加银行卡支付");
            layout_paytype.addView(includeView);
        }

    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * onClick receives the paytype and tag codes listed above. onDismisss fires only for the exit
     * text, not when a row tap closes the popup.
     */
    public interface OnClickListener {
        public void onClick(int paytype, int tag);

        public void onDismisss();
    }

    /**
     * Returns null for any bank number that setIcon never saw while this popup was built.
     */
    public Drawable getIcon(String bankNo) {
        return iconCache.get(bankNo);
    }
}
