/*
 * Feeds framed bytes one at a time into a StreamParser that posts to a main-looper Handler. Each
 * test then checks three things: the statuses parseByte returns, the messages posted (recorded as
 * hex what and arg1), and the text appended to TGDeviceData.longDataString. Frames are built with
 * two 0xAA sync bytes, a length byte, the payload and a checksum, so the tests can corrupt or
 * truncate them on purpose.
 */
package com.obrozo.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamParserTest {

    private final List<String> posted = new ArrayList<>();
    private StreamParser parser;

    @Before
    public void setUp() {
        // longDataString is static, so it is cleared here to let each test assert the exact log
        // text.
        TGDeviceData.longDataString = "";
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(Integer.toHexString(msg.what) + "=" + msg.arg1);
            }
        };
        parser = new StreamParser(handler, true);
    }

    /** Frames the payload with sync bytes, length and checksum. */
    static byte[] frame(int... payload) {
        byte[] bytes = new byte[payload.length + 4];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) 0xAA;
        bytes[2] = (byte) payload.length;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            bytes[i + 3] = (byte) payload[i];
            sum += payload[i];
        }
        // The checksum is the low byte of the inverted payload sum: for payload 0x04, 60 the sum
        // is 64 and the byte is 0xBF.
        bytes[bytes.length - 1] = (byte) ~sum;
        return bytes;
    }

    /** Feeds the bytes and returns the statuses that are not PST_NOT_YET_COMPLETE_PACKET. */
    private List<Integer> parse(byte[] bytes) {
        List<Integer> statuses = new ArrayList<>();
        for (byte b : bytes) {
            int status = parser.parseByte(b);
            if (status != StreamParser.PST_NOT_YET_COMPLETE_PACKET)
                statuses.add(status);
        }
        // Runs the messages the parser posted so that posted is filled before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return statuses;
    }

    @Test
    public void validFramePostsAndLogsItsValues() {
        // Only the final checksum byte returns a status other than incomplete, and the three rows
        // come back in frame order as posts and as log lines.
        assertEquals(List.of(StreamParser.PST_PACKET_PARSED_SUCCESS), parse(frame(0x02, 26, 0x04, 60, 0x05, 70)));
        assertEquals(List.of("53=26", "57=60", "59=70"), posted);
        assertEquals("\r\nPoorSignal:26\r\nattention:60\r\nmeditation:70", TGDeviceData.longDataString);
    }

    @Test
    public void wrongChecksumPostsAndLogsNothing() {
        byte[] bytes = frame(0x04, 60);
        // Bumping the checksum by one makes the whole frame fail: nothing is posted or logged,
        // even though its rows were well formed.
        bytes[bytes.length - 1]++;
        assertEquals(List.of(StreamParser.PST_PACKET_CHECKSUM_FAILED), parse(bytes));
        assertEquals(List.of(), posted);
        assertEquals("", TGDeviceData.longDataString);
    }

    @Test
    public void rawRowsLogSignedValues() {
        // Each 0x80 row has a length byte of 2 followed by high and low bytes; the log shows them
        // signed, so 0xFF,0xFF is -1, 0x80,0x00 is -32768 and 0x01,0x02 is 258.
        parse(frame(0x80, 2, 0xFF, 0xFF, 0x80, 2, 0x80, 0x00, 0x80, 2, 0x01, 0x02));
        assertEquals("\r\nraw:-1\r\nraw:-32768\r\nraw:258", TGDeviceData.longDataString);
    }

    @Test
    public void undecodedRowIsSkippedWithItsValue() {
        // The 0x16 row posts nothing, and its value byte 4 is not taken as a row code, so decoding
        // resumes at 0x05.
        parse(frame(0x16, 4, 0x05, 50));
        assertEquals(List.of("59=50"), posted);
    }

    @Test
    public void rowPastThePayloadEndsDecoding() {
        // The raw row claims two bytes but only one remains in the payload, so it is neither
        // logged nor posted, while the attention row before it still is.
        parse(frame(0x04, 60, 0x80, 2, 0x01));
        assertEquals(List.of("57=60"), posted);
        assertEquals("\r\nattention:60", TGDeviceData.longDataString);
    }
}
