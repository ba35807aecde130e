// Stands in for the image files and the captcha images of the backend: PNGs made in code.
package com.dorronor.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds PNG images in memory: solid fills 96x96 pixels with one colour from the name's hash, and
 * digits draws each character of the code from a 3x5 grid with 8-pixel squares. Both hand an RGB
 * array to encode, which deflates each row after a zero filter byte and writes IHDR (8-bit
 * truecolour), IDAT and IEND chunks, each closed by a CRC32.
 */
public class Png {

    /** Digits 0-9 on a 3x5 grid, row by row. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** 96x96 in one colour taken from the name, so different names look different. */
    public static byte[] solid(String name) {
        int[] rgb = new int[96 * 96];
        java.util.Arrays.fill(rgb, (name.hashCode() & 0xFFFFFF) | 0x303030);
        return encode(96, 96, rgb);
    }

    /** The digits in dark grey on light grey, each digit cell 8 pixels per grid square. */
    public static byte[] digits(String code) {
        int s = 8, w = (code.length() * 4 + 1) * s, h = 7 * s;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xE8E8E8);
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int g = 0; g < 15; g++) {
                if (glyph.charAt(g) != '1') continue;
                int x0 = (1 + i * 4 + g % 3) * s, y0 = (1 + g / 3) * s;
                for (int y = y0; y < y0 + s; y++) java.util.Arrays.fill(rgb, y * w + x0, y * w + x0 + s, 0x333333);
            }
        }
        return encode(w, h, rgb);
    }

    private static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = rgb[y * w + x];
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
