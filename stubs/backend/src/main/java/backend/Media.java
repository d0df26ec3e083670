/*
 * Part of the backend stand-in (stubs/backend), the small replacement of the app's own web server,
 * which cannot be had. This file makes the files that the server hands out, generated in code:
 * pictures (small PNGs), podcast audio (silent MP3 frames), film videos (an MP4 without tracks),
 * PDF documents with a few pages, and the encrypted ebook files (README "Ebook file format").
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Media {
    private Media() {
    }

    /** A 32×32 PNG in one colour taken from the name. */
    static byte[] png(String name) {
        int size = 32;
        int rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Two seconds of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, with empty side info. */
    static byte[] mp3() {
        int frames = 77;
        int length = 417;
        byte[] out = new byte[frames * length];
        for (int f = 0; f < frames; f++) {
            out[f * length] = (byte) 0xFF;
            out[f * length + 1] = (byte) 0xFB;
            out[f * length + 2] = (byte) 0x90;
            out[f * length + 3] = (byte) 0xC4;
        }
        return out;
    }

    /** An MP4 container (ftyp and a movie header) without tracks: a video file of no length. */
    static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int32(out, 24);
        out.writeBytes("ftypisom".getBytes(StandardCharsets.US_ASCII));
        int32(out, 512);
        out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
        int32(out, 8 + 108);
        out.writeBytes("moov".getBytes(StandardCharsets.US_ASCII));
        int32(out, 108);
        out.writeBytes("mvhd".getBytes(StandardCharsets.US_ASCII));
        int[] fields = {0, 0, 0, 1000, 0, 0x00010000};
        for (int v : fields)
            int32(out, v);
        out.write(1);
        out.write(0);
        out.writeBytes(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix)
            int32(out, v);
        out.writeBytes(new byte[24]);
        int32(out, 1);
        return out.toByteArray();
    }

    /** A PDF of the given number of pages, each showing the title and its page number. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++)
            kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        String safe = title.replaceAll("[^ -~]", "?").replace("\\", "").replace("(", "").replace(")", "");
        for (int p = 0; p < pages; p++) {
            String text = "BT /F1 18 Tf 72 720 Td (" + safe + ") Tj 0 -40 Td (Page " + (p + 1) + " of " + pages + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The ebook file format: a random 16-byte IV, then AES/CBC/PKCS5Padding under SHA-256(keyText). */
    static byte[] encrypt(byte[] plain, String keyText) throws GeneralSecurityException, IOException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(plain));
        return out.toByteArray();
    }
}
