/*
 * Lets the camera screen's JPEG step run under Robolectric by turning an NV21 frame into RGB and
 * writing it with ImageIO. Only the byte array and the row width are kept from the constructor.
 */
package raldalix.com;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The device's NV21-to-JPEG step, which Robolectric lacks: converts the frame for real.
 */
@Implements(YuvImage.class)
public class Nv21YuvImageShadow {

	private byte[] yuv;
	private int width;

	@Implementation
	protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
		this.yuv = yuv;
		this.width = width;
	}

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
		BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		// The chroma plane starts after width × height luma bytes, one byte per pixel.
		int chroma = width * rect.height();
		for (int y = 0; y < rect.height(); y++) {
			for (int x = 0; x < rect.width(); x++) {
				int l = yuv[y * width + x] & 0xff;
				// Each 2x2 pixel block shares one V,U pair, stored V first. For width 320, x=5 and
				// y=3, the pair sits at chroma + 320 + 4.
				int uv = chroma + (y / 2) * width + (x & ~1);
				int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				// These are the common full-range YUV-to-RGB coefficients; each channel is clamped
				// into 0..255 before packing.
				image.setRGB(x, y, clamp(l + 1.402 * v) << 16 | clamp(l - 0.344 * u - 0.714 * v) << 8
						| clamp(l + 1.772 * u));
			}
		}
		return ImageIO.write(image, "jpg", stream);
	}

	private static int clamp(double c) {
		// Clamps and then truncates: 300.7 becomes 255, -5 becomes 0 and 12.9 becomes 12.
		return (int) Math.max(0, Math.min(255, c));
	}
}
