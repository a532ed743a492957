/*
 * Encodes 16-bit PCM bytes to MP3 with LAME and writes the frames to the stream that the base
 * Encoder sets up. Calls must go in order: start, then encoder for each chunk, then flush, then
 * close. start creates the file and the LAME instance, and flush writes the remaining frames and
 * closes the stream. close releases LAME only once flush has closed the stream. Input bytes are
 * turned into shorts in the platform's native byte order.
 */
package drl.arch.voice.encoder;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.quavovo.framework.logger.L;

import java.io.IOException;
import java.nio.ByteOrder;

public class Mp3Encoder extends Encoder {

    private AndroidLame androidLame;
    byte[] mp3buffer;
    short[] buffer;

    private String TAG = "Mp3Encoder";
    private boolean mClose = false;

    @Override
    public void start(String file, int inChannals, int outChannals, int outSampleRate, int outBitrate){
        L.i(TAG, "start +++");

        //创建文件
        setSaveFile(file);
        createFile();

        LameBuilder builder = new LameBuilder()
                .setInSampleRate(inChannals)
                .setOutChannels(outChannals)
                .setOutBitrate(outBitrate)
                .setOutSampleRate(outSampleRate);

        buffer = new short[inChannals * 2 * 5];
        // Output buffer size is 7200 plus 1.25 times twice the short buffer's length; with one
        // input channel that is 7200 + 10*2*1.25 = 7225 bytes.
        int mp3buff_size = (int) (7200 + (buffer.length * 2 * 1.25));
        mp3buffer = new byte[mp3buff_size];

        androidLame = builder.build();
        mClose = false;

        L.i(TAG, "saveFile-->", getSaveFile());
    }

    /**
     * 编码 PCM 为 Mp3
     */
    @Override
    public void encoder(byte[] buffer, int read){
        if (outputStream != null) {
            short[] Shorts = Bytes2Shorts(buffer);
            // The same samples go in as both the left and the right channel, and read/2 is the
            // sample count because each sample takes two bytes.
            int encodedSize = androidLame.encode(Shorts, Shorts, read / 2, mp3buffer);
            // Zero means LAME kept the input without finishing a frame, so nothing is written.
            if(encodedSize != 0) {
                try {
                    outputStream.write(mp3buffer, 0, encodedSize);
                } catch (IOException e) {
                    L.i(TAG, "encoder-->error-->写文件时出错");
                }
            }
        }
    }

    @Override
    public void flush(){
        L.i(TAG, "flush +++");
        if (outputStream != null) {
            int outputMp3buf = androidLame.flush(mp3buffer);

            if (outputMp3buf != 0) {
                try {
                    outputStream.write(mp3buffer, 0, outputMp3buf);
                } catch (IOException e) {
                    L.i(TAG, "flush-->写文件时出错");
                }
            }
            try {
                outputStream.close();
                mClose = true;
            } catch (IOException e) {
                L.i(TAG, "close-->关闭文件流出错");
            }
        }
    }

    @Override
    public void close(){
        L.i(TAG, "close +++");
        // mClose is true only after flush has closed the stream, so a close before flush leaves
        // LAME open.
        if(mClose){
            mClose = true;
            androidLame.close();
        }
    }

    @Override
    public boolean isClose() {
        return mClose;
    }

    public short[] Bytes2Shorts(byte[] inData) {
        // An odd trailing byte is dropped by the integer division.
        short[] Shorts = new short[inData.length / 2];
        byte[] data;
        for (int i = 0; i < Shorts.length; i++) {
            data = new byte[2];
            for(int j = 0; j < data.length; j ++){
                data[j] = inData[ i * 2 + j ];
            }
            Shorts[i] = getShort(data);
        }
        return Shorts;
    }

    short getShort(byte[] buf) {
        return getShort(buf, testCPU());
    }

    boolean testCPU() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    short getShort(byte[] buf, boolean bBigEnding) {
        if (buf == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (buf.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        }
        short r = 0;
        if (bBigEnding) {
            // Big-endian: the first byte is high, so {0x12, 0x34} gives 0x1234; masking with 0xff
            // stops a negative byte from sign-extending into the upper bits.
            for (int i = 0; i < buf.length; i++) {
                r <<= 8;              //左移 8 位
                r |= (buf[i] & 0x00ff);
            }
        } else {
            // Little-endian: bytes are read from the last one back, so {0x34, 0x12} also gives
            // 0x1234.
            for (int i = buf.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (buf[i] & 0x00ff);
            }
        }
        return r;
    }

}
