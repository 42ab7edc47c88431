/*
 * Shows the current organization's name, number and logo next to a QR code, and lets the user save
 * or share the framed card as an image. initView looks up the organization by the app-wide current
 * id and closes the screen if none is found. Otherwise it fills in the texts and logos, builds the
 * encoder and asks the server for the string to encode. DecodeTask encodes the server's reply on a
 * background thread and puts the bitmap in ivRQ. A long press renders the whole QR frame and
 * writes it to a PNG file, and the title's right button shares the same rendered image.
 */
package com.fennenor.ss.modules.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lanvetix.zxing.qrcode.Encoder;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.datastorage.file.PathUtil;
import com.sytevio.utils.view.CommonImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CoQRActivity extends SharedDetailTitleActivity {

    private FrameLayout flQR;
    private CommonImageView coIcon;
    private CommonImageView coIconQR;
    private TextView tvCoName;
    private TextView tvCoNo;

    /**
     * Null until initView looks it up; shareTo does nothing while it is null.
     */
    private CompanyInfoData coInfo;

    /**
     * Built once in initView and read from DecodeTask's background thread.
     */
    private Encoder mEncoder;
    /**
     * An AsyncTask instance can execute only once, so this task supports a single encoding;
     * calling execute a second time throws IllegalStateException.
     */
    private DecodeTask mDecodeTask;
    private ImageView ivRQ;
    /**
     * Holds the last encoded QR image and is set only in onPostExecute.
     */
    private Bitmap bitmapQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co_qr);
        initView();
    }

    private void initView() {
        sharedTitleView.initTopBanner("组织二维码","分享");
        coIcon = (CommonImageView) findViewById(R.id.coIcon);
        tvCoName = (TextView) findViewById(R.id.tvCoName);
        tvCoNo = (TextView) findViewById(R.id.tvCoNo);

        flQR = (FrameLayout) findViewById(R.id.flQR);

        ivRQ = (ImageView) findViewById(R.id.ivQR);

        coIconQR = (CommonImageView) findViewById(R.id.coIconQR);

        // The organization comes from the app-wide current organization id, not from any Intent
        // extra.
        coInfo = ContactUtil.getCoInfoByCoId(SytevioApplication.getgMCoId());
        String coName = "";
        String coNo = "";

        // finish() does not return from this method, so the else branch is what keeps the rest of
        // the setup from running against a null coInfo.
        if (coInfo==null){
            L.toastShort("还未加入组织~");
            finish();
        }else {
            if (coInfo != null) {
                if (StrUtil.notEmptyOrNull(coInfo.getCoName()))
                    coName = coInfo.getCoName();
                if (StrUtil.notEmptyOrNull(coInfo.getCoNo()))
                    coNo = coInfo.getCoNo();
            }
            if (StrUtil.notEmptyOrNull(coName)) {
                tvCoName.setText(coName);

            }
            if (StrUtil.notEmptyOrNull(coNo)) {
                tvCoNo.setText("组织号: " + coNo);
            }

            if (StrUtil.notEmptyOrNull(coInfo.getCoLogo())) {
                getBitmapUtil().loadRound(coIcon, coInfo.getCoLogo(), EnumData.ImageThumbTypeEnums.THUMB_SMALL.value());
                // Two thumbnail sizes: the larger one goes in the header, the smaller one sits
                // inside the QR frame.
                getBitmapUtil().loadRound(coIconQR, coInfo.getCoLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
            } else {
                coIcon.setImageResource(R.drawable.enterprise_default);
                coIconQR.setImageResource(R.drawable.enterprise_default);
            }

            // The encoder must exist before getQRCodeUrl is called, because the server callback
            // starts DecodeTask, which reads mEncoder. The output is a fixed 240 by 240 bitmap.
            mEncoder = new Encoder.Builder()
                    .setBackgroundColor(0xFFFFFF)
                    .setCodeColor(0xFF000000)
                    .setOutputBitmapPadding(1)
                    .setOutputBitmapWidth(240)
                    .setOutputBitmapHeight(240)
                    .build();

            mDecodeTask = new DecodeTask();


            ivRQ.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With the drawing cache enabled, getDrawingCache renders the frame, the logo
                    // overlay and the code as one bitmap. createBitmap copies that bitmap, because
                    // turning caching off two lines later destroys the cache.
                    flQR.setDrawingCacheEnabled(true);

                    Bitmap tBitmap = flQR.getDrawingCache();
                    tBitmap = Bitmap.createBitmap(tBitmap);

                    flQR.setDrawingCacheEnabled(false);

                    if (tBitmap != null) {
                        saveMyBitmap(tBitmap);
                        Toast.makeText(CoQRActivity.this.getApplicationContext(), "获取成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CoQRActivity.this.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

            // Runs last, after mEncoder and mDecodeTask have been created, since its callback uses
            // both.
            getQRCodeUrl();
        }
    }

    /**
     * Writes the bitmap as a PNG named by the current time in milliseconds plus "_.png" under
     * PathUtil.getWQPath(). If the output stream cannot be opened it returns before the media-scan
     * broadcast. Errors from flush and close are only printed.
     */
    public void saveMyBitmap(Bitmap mBitmap) {
        String target = PathUtil.getWQPath() + File.separator + System.currentTimeMillis() + "_.png";
        File f = new File(target);
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The quality argument 100 has no effect for PNG, which is lossless.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 保存图片后发送广播通知更新数据库
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + f.getAbsolutePath())));
        L.toastLong(R.string.save_pic_success);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compared by reference with the title's right text button, which initView labels for
        // sharing.
        if (v == sharedTitleView.getButtonStringRight()) {
            shareTo();
        }
    }

    private class DecodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the server URL passed by getQRCodeUrl; encoding it here keeps the work
            // off the UI thread.
            return mEncoder.encode(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the UI thread, so setting the image view here is allowed.
            bitmapQR = bitmap;
            ivRQ.setImageBitmap(bitmapQR);
        }
    }

    private void getQRCodeUrl() {
        // Requests the content to encode, keyed by the current organization id. Only a successful
        // reply with a non-empty string starts encoding; any other outcome leaves the QR view
        // empty.
        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.QR_URL.order());
        serviceParams.put("mCoid", SytevioApplication.getgMCoId());
        UserService.getDataFromServer(true, serviceParams, new ServiceRequester(this) {
            @Override
            public void onResult(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    String url = resultEx.getObject();
                    if (StrUtil.notEmptyOrNull(url))
                        mDecodeTask.execute(url);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the sharing library can complete share flows that come back
        // through another activity.
        UMShareAPI shareAPI = UMShareAPI.get(this);
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void shareTo() {
        if (coInfo != null) {

            String content = coInfo.getCoName() + " 分享了一个二维码";

            // Same capture as the long-press handler, so the shared image matches what a save
            // writes.
            flQR.setDrawingCacheEnabled(true);

            Bitmap tBitmap = flQR.getDrawingCache();
            tBitmap = Bitmap.createBitmap(tBitmap);

            flQR.setDrawingCacheEnabled(false);
            if (tBitmap != null) {
                ShareUtil.getInstance(this).share(this, content, null, new UMImage(this, tBitmap), null,
                        new UMShareListener() {

                            // Fixed at true, so onError appends the throwable's message whenever a
                            // throwable is given.
                            private final boolean isShowTips = true;

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                L.toastShort("分享成功");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                String errStr = "分享错误";
                                if (isShowTips) {
                                    if (throwable != null)
                                        errStr += "，错误信息：" + throwable.getMessage();
                                }

                                L.toastShort(errStr);
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                L.toastShort("分享取消");
                            }
                        });
            } else
                L.toastShort("分享失败~");
        }
    }
}
