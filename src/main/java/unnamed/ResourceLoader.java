/*
 * Reads the resources that ship in the jar under /res/<id>: PNG images, raw palettes (RGB byte
 * triples), paletted images ([width:short][height:short] then a palette index a pixel, 0 for
 * transparent), data streams and sounds. The texts are one table, /res/text.txt, a line each as
 * id=text; a line written bank:id=text belongs to a text bank that Progress.begin loads and
 * Progress.end drops, and every other text is loaded by load.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ResourceLoader {
	static TextBuffer scratchText = new TextBuffer(64);
	static final String separator = " - ";
	static Rect clipState = new Rect();
	static Rect scrollThumb = new Rect();
	private static TextBuffer[] texts;
	private static byte[] textBanks;

	/**
	 * Loads the texts outside the banks once; later calls do nothing.
	 */
	static void load() {
		if (texts == null) {
			texts = new TextBuffer[512];
			textBanks = new byte[512];
			readTexts(0);
		}
	}

	static void readTexts(int bank) {
		String table = new String(loadBytes(-1, 0, 0));
		int start = 0;
		while (start < table.length()) {
			int end = table.indexOf('\n', start);
			if (end < 0) {
				end = table.length();
			}
			String line = table.substring(start, end);
			start = end + 1;
			int equals = line.indexOf('=');
			if (equals < 0) {
				continue;
			}
			int colon = line.indexOf(':');
			int lineBank = colon >= 0 && colon < equals ? Integer.parseInt(line.substring(0, colon)) : 0;
			int id = Integer.parseInt(line.substring(colon >= 0 && colon < equals ? colon + 1 : 0, equals));
			textBanks[id] = (byte) lineBank;
			if (lineBank == bank) {
				texts[id] = new TextBuffer(line.substring(equals + 1));
			}
		}
	}

	static void dropTexts(int bank) {
		for (int id = 0; id < texts.length; id++) {
			if (textBanks[id] == bank && bank != 0) {
				texts[id] = null;
			}
		}
	}

	/**
	 * Loads the bank that holds text id when the text is not in memory.
	 */
	static void prepareText(int id) {
		if (texts[id] == null) {
			readTexts(textBanks[id]);
		}
	}

	static TextBuffer getText(int id) {
		return texts[id];
	}

	static void loadText(int id, TextBuffer buf) {
		buf.setLength(0);
		loadTextInto(id, buf);
	}

	static void loadTextInto(int id, TextBuffer buf) {
		buf.appendString(texts[id].toString());
	}

	/**
	 * Whether resource id ships in the jar.
	 */
	static boolean isUnlocked(int id) {
		return ResourceLoader.class.getResourceAsStream(path(id)) != null;
	}

	private static String path(int id) {
		return id < 0 ? "/res/text.txt" : "/res/" + id;
	}

	static DataInputStream openStream(int id) {
		InputStream in = ResourceLoader.class.getResourceAsStream(path(id));
		if (in == null) {
			throw new IllegalArgumentException("No resource " + id);
		}
		return new DataInputStream(in);
	}

	/**
	 * Returns len bytes of the resource from offset off; a len of 0 reads to the end.
	 */
	static byte[] loadBytes(int id, int off, int len) {
		try {
			DataInputStream in = openStream(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] block = new byte[1024];
			for (int n; (n = in.read(block)) > 0;) {
				out.write(block, 0, n);
			}
			in.close();
			byte[] all = out.toByteArray();
			if (off == 0 && (len == 0 || len == all.length)) {
				return all;
			}
			byte[] part = new byte[len == 0 ? all.length - off : len];
			System.arraycopy(all, off, part, 0, part.length);
			return part;
		} catch (java.io.IOException ex) {
			throw new IllegalStateException("Resource " + id + ": " + ex);
		}
	}

	static Bitmap loadImage(int id) {
		try {
			return new Bitmap(Image.createImage(path(id)));
		} catch (java.io.IOException ex) {
			throw new IllegalStateException("Image " + id + ": " + ex);
		}
	}

	static void loadPalette(int id, byte[] buf, int off) {
		byte[] rgb = loadBytes(id, 0, 0);
		System.arraycopy(rgb, 0, buf, off, rgb.length);
	}

	/**
	 * Builds the image with its colours taken from the palette at off in buf.
	 */
	static Bitmap loadPalettedImage(int id, byte[] palette, int off) {
		byte[] data = loadBytes(id, 0, 0);
		int w = (data[0] & 0xff) << 8 | data[1] & 0xff;
		int h = (data[2] & 0xff) << 8 | data[3] & 0xff;
		int[] rgb = new int[w * h];
		for (int i = 0; i < rgb.length; i++) {
			int p = off + (data[4 + i] & 0xff) * 3;
			if (data[4 + i] != 0) {
				rgb[i] = 0xff000000 | (palette[p] & 0xff) << 16 | (palette[p + 1] & 0xff) << 8 | palette[p + 2] & 0xff;
			}
		}
		return Progress.toBitmap(rgb, w, h, 0);
	}

	static Bitmap createBitmap(int w, int h) {
		return new Bitmap(Image.createImage(w, h));
	}

	static Bitmap copyBitmap(Bitmap b) {
		return new Bitmap(Image.createImage(b.image));
	}

	static Bitmap cropBitmap(Bitmap b, int x, int y, int w, int h) {
		return new Bitmap(Image.createImage(b.image, x, y, w, h, Sprite.TRANS_NONE));
	}
}
