/*
 * Wraps zxing for two tasks: rendering text as a QR Bitmap and reading a code from a camera frame.
 * Both methods catch their zxing exceptions and return null instead.
 */
package com.solvito.gaokao.scan;

import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR code images made and read with zxing.
 */
public class QRCodeUtils {

	/**
	 * Encodes text as a black-on-white QR code of the given size. The code is square and centred
	 * when width and height differ. hints may be null. Returns null if the text cannot be encoded.
	 */
	public static Bitmap createImage(String text, int width, int height,
			Map<EncodeHintType, ?> hints) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, width, height, hints);
			// One ARGB int per pixel, row by row: pixel (x, y) sits at y * width + x, so in a
			// 200-wide image pixel (5, 2) is at index 405.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// A set module becomes black; everything else, including the quiet zone,
					// becomes white.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
							: Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the text of a QR code in a camera preview frame (NV21, whose first width * height
	 * bytes are the luminance), or null if none is found.
	 */
	public static String decode(byte[] nv21, int width, int height) {
		// Only the luminance plane is read, the whole frame is used as the crop, and false means
		// no horizontal flip.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width,
						height, false)));
		try {
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
