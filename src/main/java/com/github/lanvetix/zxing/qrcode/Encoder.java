/*
 * Renders text as a QR code bitmap. Settings are fixed at build time through Builder, whose
 * defaults are a 240 by 240 image, black on white, and a one-module margin. encode asks
 * QRCodeWriter for a BitMatrix, paints each cell in code or background colour into an ARGB pixel
 * array, and copies that array into a new Bitmap. One Encoder can be reused for many strings
 * because it holds nothing beyond these settings.
 */
package com.github.lanvetix.zxing.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成：把文字编码成指定大小、颜色（ARGB）的位图，编码交给 zxing 的 QRCodeWriter。
 */
public final class Encoder {

    /**
     * Colours are full ARGB ints, so the top byte is alpha: 0xFF000000 is opaque black.
     */
    private final int backgroundColor;
    private final int codeColor;
    /**
     * Passed to zxing as the MARGIN hint, which counts modules rather than pixels.
     */
    private final int outputBitmapPadding;
    private final int outputBitmapWidth;
    private final int outputBitmapHeight;

    private Encoder(Builder builder) {
        this.backgroundColor = builder.backgroundColor;
        this.codeColor = builder.codeColor;
        this.outputBitmapPadding = builder.outputBitmapPadding;
        this.outputBitmapWidth = builder.outputBitmapWidth;
        this.outputBitmapHeight = builder.outputBitmapHeight;
    }

    /**
     * 编码失败（内容为空或过长）时返回 null
     */
    public Bitmap encode(String content) {
        // Null and empty input return null before zxing is called.
        if (content == null || content.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 allows non-ASCII text such as Chinese to be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, outputBitmapPadding);
        BitMatrix matrix;
        try {
            // The requested size is a minimum; zxing returns a larger matrix when the code needs
            // more room, so the loops use the matrix's own size.
            matrix = new QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE,
                    outputBitmapWidth, outputBitmapHeight, hints);
        } catch (WriterException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) sits at y * width + x, e.g. (3, 2) in a 240-wide
            // image is index 483.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? codeColor : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array has no row padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Builder {
        /**
         * Defaults that apply when the matching setter is not called.
         */
        private int backgroundColor = 0xFFFFFFFF;
        private int codeColor = 0xFF000000;
        private int outputBitmapPadding = 1;
        private int outputBitmapWidth = 240;
        private int outputBitmapHeight = 240;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setCodeColor(int codeColor) {
            this.codeColor = codeColor;
            return this;
        }

        public Builder setOutputBitmapPadding(int outputBitmapPadding) {
            this.outputBitmapPadding = outputBitmapPadding;
            return this;
        }

        public Builder setOutputBitmapWidth(int outputBitmapWidth) {
            this.outputBitmapWidth = outputBitmapWidth;
            return this;
        }

        public Builder setOutputBitmapHeight(int outputBitmapHeight) {
            this.outputBitmapHeight = outputBitmapHeight;
            return this;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
