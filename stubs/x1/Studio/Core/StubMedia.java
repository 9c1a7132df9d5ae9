/*
 * Stand-in for the camera maker's SDK (package x1.Studio.Core), for running the app without
 * cameras. The generated pictures and the files made from them (JPEG, MJPEG AVI).
 */
package x1.Studio.Core;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.imageio.ImageIO;

/** Pictures as RGB_565 pixels, 2 bytes each, low byte first (as Bitmap.copyPixelsFromBuffer reads them). */
final class StubMedia {

	private StubMedia() {
	}

	/**
	 * Frame t of a generated scene: a tinted gradient with a grid, a white bar moving right and a
	 * yellow bar moving down, and a red block in the scene's top-left corner that shows flips.
	 * panX and panY shift the grid as a panning camera would.
	 */
	static byte[] frame(int w, int h, int seed, int t, boolean flipV, boolean flipH, int panX, int panY) {
		int r0 = 64 + (seed & 0x7f);
		int g0 = 64 + ((seed >> 8) & 0x7f);
		int b0 = 64 + ((seed >> 16) & 0x7f);
		int barX = (t * 6) % w;
		int barY = (t * 3) % h;
		byte[] out = new byte[w * h * 2];
		int i = 0;
		for (int sy = 0; sy < h; sy++) {
			int y = flipV ? h - 1 - sy : sy;
			for (int sx = 0; sx < w; sx++) {
				int x = flipH ? w - 1 - sx : sx;
				int r;
				int g;
				int b;
				if (x < w / 8 && y < h / 8) {
					r = 255;
					g = 0;
					b = 0;
				} else if (((x - barX + w) % w) < w / 12) {
					r = 255;
					g = 255;
					b = 255;
				} else if (((y - barY + h) % h) < h / 20) {
					r = 255;
					g = 220;
					b = 0;
				} else if (Math.floorMod(x + panX, 40) == 0 || Math.floorMod(y + panY, 40) == 0) {
					r = 40;
					g = 40;
					b = 40;
				} else {
					int shade = 96 + 159 * y / h;
					r = r0 * shade / 255;
					g = g0 * shade / 255;
					b = b0 * shade / 255;
				}
				int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				out[i++] = (byte) v;
				out[i++] = (byte) (v >> 8);
			}
		}
		return out;
	}

	/** The picture as a JPEG file's bytes. */
	static byte[] jpeg(byte[] rgb565, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = (y * w + x) * 2;
				int v = (rgb565[i] & 0xff) | ((rgb565[i + 1] & 0xff) << 8);
				int r = ((v >> 11) & 0x1f) * 255 / 31;
				int g = ((v >> 5) & 0x3f) * 255 / 63;
				int b = (v & 0x1f) * 255 / 31;
				img.setRGB(x, y, (r << 16) | (g << 8) | b);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * An AVI file with one MJPEG video stream of the given JPEG frames. When padTo is larger than
	 * the file, a JUNK chunk fills it up to padTo bytes.
	 */
	static byte[] avi(List<byte[]> jpegs, int w, int h, int fps, long padTo) {
		int movi = 4;
		int biggest = 0;
		for (byte[] f : jpegs) {
			movi += 8 + f.length + (f.length & 1);
			biggest = Math.max(biggest, f.length);
		}
		int hdrl = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
		int idx1 = 16 * jpegs.size();
		int size = 12 + (8 + hdrl) + (8 + movi) + (8 + idx1);
		int junk = padTo > size + 8 ? (int) (padTo - size - 8) : -1;
		ByteBuffer b = ByteBuffer.allocate(size + (junk >= 0 ? 8 + junk : 0)).order(ByteOrder.LITTLE_ENDIAN);
		fourcc(b, "RIFF").putInt(b.capacity() - 8);
		fourcc(b, "AVI ");
		fourcc(b, "LIST").putInt(hdrl);
		fourcc(b, "hdrl");
		fourcc(b, "avih").putInt(56);
		b.putInt(1000000 / fps).putInt(biggest * fps).putInt(0).putInt(0x10).putInt(jpegs.size());
		b.putInt(0).putInt(1).putInt(biggest).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
		fourcc(b, "LIST").putInt(4 + (8 + 56) + (8 + 40));
		fourcc(b, "strl");
		fourcc(b, "strh").putInt(56);
		fourcc(b, "vids");
		fourcc(b, "MJPG").putInt(0).putShort((short) 0).putShort((short) 0).putInt(0);
		b.putInt(1).putInt(fps).putInt(0).putInt(jpegs.size()).putInt(biggest).putInt(-1).putInt(0);
		b.putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
		fourcc(b, "strf").putInt(40);
		b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24);
		fourcc(b, "MJPG").putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
		fourcc(b, "LIST").putInt(movi);
		fourcc(b, "movi");
		for (byte[] f : jpegs) {
			fourcc(b, "00dc").putInt(f.length).put(f);
			if ((f.length & 1) == 1) {
				b.put((byte) 0);
			}
		}
		fourcc(b, "idx1").putInt(idx1);
		int offset = 4;
		for (byte[] f : jpegs) {
			fourcc(b, "00dc").putInt(0x10).putInt(offset).putInt(f.length);
			offset += 8 + f.length + (f.length & 1);
		}
		if (junk >= 0) {
			fourcc(b, "JUNK").putInt(junk);
		}
		return b.array();
	}

	private static ByteBuffer fourcc(ByteBuffer b, String code) {
		for (int i = 0; i < 4; i++) {
			b.put((byte) code.charAt(i));
		}
		return b;
	}
}
