/*
 * Stand-in for the app's backend server (not available): draws the registration captcha as a
 * small grayscale PNG (digits in a 3x5 pixel font), with the JDK only.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Captcha {
    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final int SCALE = 6;

    private Captcha() {
    }

    static byte[] png(String digits) {
        int glyphW = 3 * SCALE, gap = SCALE;
        int w = gap + digits.length() * (glyphW + gap), h = 5 * SCALE + 2 * gap;
        byte[][] px = new byte[h][w];
        for (byte[] row : px) java.util.Arrays.fill(row, (byte) 0xF0);
        for (int d = 0; d < digits.length(); d++) {
            String glyph = FONT[digits.charAt(d) - '0'];
            int x0 = gap + d * (glyphW + gap);
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) != '1') continue;
                int gx = x0 + (i % 3) * SCALE, gy = gap + (i / 3) * SCALE;
                for (int y = 0; y < SCALE; y++)
                    for (int x = 0; x < SCALE; x++) px[gy + y][gx + x] = (byte) 0x20;
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (byte[] row : px) {
                    z.write(0);
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
