// Stand-in for lame4android's FLameUtils (native LAME, not served on Maven Central): raw2mp3 encodes
// raw 16-bit little-endian PCM into an MP3 file with jump3r, a Java port of LAME.
package com.csf.lame4android.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Encodes a raw file of 16-bit signed little-endian PCM into MP3 with jump3r's LameEncoder, one
 * PCM-buffer-sized chunk at a time, and gives false on an I/O failure.
 */
public class FLameUtils {
    private final int channels;
    private final int sampleRate;
    private final int bitrate;

    public FLameUtils(int channels, int sampleRate, int bitrate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }

    // 转换成功返回true
    public boolean raw2mp3(String rawPath, String mp3Path) {
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        int mode = channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO;
        LameEncoder encoder = new LameEncoder(format, bitrate, mode, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
            int len;
            while ((len = fill(in, pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            encoder.close();
        }
    }

    // 读满缓冲区或读到文件末尾
    private static int fill(InputStream in, byte[] buf) throws IOException {
        int len = 0;
        int n;
        while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
            len += n;
        }
        return len;
    }
}
