/*
 * Runs a QR scan screen that passes camera preview frames, one at a time, to a ZXing QRCodeReader
 * on a background task; it can also decode a picture picked from the gallery. The camera opens
 * when the preview surface is created and closes on pause, on surface loss and after a result. The
 * decoding and finished flags gate the frame loop: each one-shot preview callback starts at most
 * one decode, a failed decode re-arms the callback, and the first text found ends the loop through
 * handleResult.
 */
package com.fennenor.ss.modules.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.github.lanvetix.zxing.camera.OpenCamera;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sytevio.utils.L;

import java.io.InputStream;

/**
 * 扫一扫：用相机预览识别二维码，也可从相册选一张二维码图片识别。
 * 识别出网址则打开该网址，其它内容显示在页面上。
 */
public class QRScanActivity extends SharedDetailTitleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code that onActivityResult checks to recognise the gallery pick.
     */
    private static final int REQ_PICK_PICTURE = 1;

    private SurfaceView svPreview;
    private TextView tvResult;
    private Camera camera;
    /**
     * True while a DecodeTask runs, so frames do not stack up; onPostExecute clears it.
     */
    private boolean decoding = false;
    /**
     * Set once a result is handled and never cleared, so no further frame is decoded on this
     * screen.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture2);
        sharedTitleView.initTopBanner("扫一扫", "相册");
        svPreview = (SurfaceView) findViewById(R.id.capture_preview_view);
        tvResult = (TextView) findViewById(R.id.capture_result);
        svPreview.getHolder().addCallback(this);
    }

    @Override
    public void onClickDo(View v) {
        if (v == sharedTitleView.getButtonLeft()) {
            finish();
        } else if (v == sharedTitleView.getButtonStringRight()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_PICK_PICTURE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * Returns early when a camera is already open, so a second surfaceCreated does not open
     * another one.
     */
    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = OpenCamera.open(OpenCamera.NO_REQUESTED_CAMERA);
            // Turns the on-screen preview 90 degrees; the frame bytes given to onPreviewFrame are
            // not rotated by this call.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame and then stops, so DecodeTask re-arms it
            // after each failed decode and scanning runs at decoding speed.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Releases a camera that opened but failed at a later step, such as setPreviewDisplay.
            closeCamera();
            L.toastShort("无法打开相机，可从相册选择二维码图片");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoding || finished || camera == null) {
            return;
        }
        // The whole frame is read as luminance with no crop: left and top are 0, width and height
        // are the preview size, and the image is not mirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        decoding = true;
        new DecodeTask().execute(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap == null) {
                L.toastShort("无法读取该图片");
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Uses one int per pixel, so a 1000 by 800 picture needs 800,000 entries. This decode
            // runs on the main thread, unlike the camera frames.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            String text = decode(new RGBLuminanceSource(width, height, pixels));
            if (text == null) {
                L.toastShort("未识别到二维码");
            } else {
                handleResult(text);
            }
        }
    }

    /**
     * 识别不出时返回 null
     */
    private static String decode(LuminanceSource source) {
        // Any failure, including no QR code found, becomes null, so both callers treat it the same
        // way.
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void handleResult(String text) {
        // Marks the scan as done first, so a DecodeTask that finishes later does not re-arm the
        // camera.
        finished = true;
        closeCamera();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            finish();
        } else {
            tvResult.setText(text);
            tvResult.setVisibility(View.VISIBLE);
        }
    }

    private class DecodeTask extends AsyncTask<LuminanceSource, Void, String> {
        @Override
        protected String doInBackground(LuminanceSource... params) {
            return decode(params[0]);
        }

        @Override
        protected void onPostExecute(String text) {
            // Cleared before the checks so that the next frame can be decoded; onPostExecute runs
            // on the main thread.
            decoding = false;
            if (text != null) {
                handleResult(text);
            } else if (camera != null && !finished) {
                camera.setOneShotPreviewCallback(QRScanActivity.this);
            }
        }
    }
}
