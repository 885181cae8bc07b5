/*
 * A byte-at-a-time state machine for packets made of two 0xAA sync bytes, a length byte, that many
 * payload bytes and a checksum byte. When the checksum matches, the payload is walked as rows of a
 * code and its value. Poor signal, attention and meditation are appended to
 * TGDeviceData.longDataString and sent to the handler, while raw samples are only appended. All
 * parse state lives in instance fields, so each parser should be fed one byte stream in order,
 * from one thread.
 */
package com.obrozo.diagnostic;

import android.os.Handler;
import android.util.Log;

public class StreamParser {

    // Debug variable
    private static final String TAG = "EcgmStreamParser";

    private static int count = 0;

    // Parsing
    private static final int    PARSER_STATE_SYNC         = 1;
    private static final int    PARSER_STATE_SYNC_CHECK   = 2;
    private static final int    PARSER_STATE_PAYLOAD_LENGTH = 3;
    private static final int    PARSER_STATE_PAYLOAD      = 4;
    private static final int    PARSER_STATE_CHKSUM       = 5;

    // EEG multiple bytes code
    private static final int    MULTI_BYTE_CODE_THRESHOLD = 0x7F;

    // EEG multiple bytes data length
    private static final int    RAW_DATA_BYTE_LENGTH = 2;
    private static final int    EEG_DEBUG_TWO_BYTE_LENGTH = 3;
    private static final int    EEG_DEBUG_ONE_BYTE_LENGTH = 5;

    // EEG Payload Codes
    public static final int    PARSER_CODE_POOR_SIGNAL = 0x02;
    public static final int    PARSER_CODE_HEARTRATE   = 0x03;
    public static final int    PARSER_CODE_CONFIGURATION = 0x04;
    public static final int    PARSER_ATTENTION_CODE     = 0x04;
    public static final int    PARSER_MEDITATION_CODE    = 0x05;
    public static final int    PARSER_CODE_EEGPOWER      = 0x83;
    public static final int    PARSER_CODE_RAW           = 0x80;
    public static final int    PARSER_CODE_DEBUG_ONE     = 0x84;
    public static final int    PARSER_CODE_DEBUG_TWO     = 0x85;


    // Message Codes
    public static final int     MESSAGE_READ_RAW_DATA_PACKET     = 0x11;
    public static final int     MESSAGE_READ_DIGEST_DATA_PACKET  = 0x12;


    private static final int    PARSER_SYNC_BYTE          = 0xAA;
    /**
     * Bytes with this value that come before a code in the payload are skipped.
     */
    private static final int    PARSER_EXCODE_BYTE        = 0x55;

    // Parser return status
    public static final int PST_PACKET_PARSED_SUCCESS = 1;    // SUCCESSFULL PARSE
    public static final int PST_NOT_YET_COMPLETE_PACKET = 0;  // NOT YET COMPLETE PACKET
    public static final int PST_PACKET_CHECKSUM_FAILED = -2;

    // Raw mode enable
    private boolean rawDataEnable ;

    int famen = 2;
    // Remember Time
    boolean needRemeberTime = true;

    private int         parserStatus;
    private int         payloadLength;
    private int         payloadBytesReceived;
    /**
     * The length byte is at most 255, so 256 slots hold any payload without running off the array.
     */
    private byte[]      payload = new byte[256];
    private int         checksum;
    private int         payloadSum;
    private Handler     mHandler;


    public StreamParser(Handler handler, boolean rawdataenable){
        rawDataEnable = rawdataenable;
        parserStatus = PARSER_STATE_SYNC;
        mHandler    = handler;
    }

    public StreamParser()
    {
       parserStatus = PARSER_STATE_SYNC;
    }

    /**
     * Returns PST_PACKET_PARSED_SUCCESS on the checksum byte of a good packet,
     * PST_PACKET_CHECKSUM_FAILED on a bad one, and PST_NOT_YET_COMPLETE_PACKET for every other
     * byte.
     */
    public int parseByte(byte data)
    {
        int returnFlag = PST_NOT_YET_COMPLETE_PACKET;

        switch(parserStatus)
        {
            case PARSER_STATE_SYNC:

                if( (data&0xFF) == PARSER_SYNC_BYTE )
                {
                    parserStatus = PARSER_STATE_SYNC_CHECK;
                }
                break;
            // Both sync bytes must be back to back; any other byte here sends the parser back to
            // look for a first sync byte.
            case PARSER_STATE_SYNC_CHECK:
                if((data&0xFF) == PARSER_SYNC_BYTE)
                {
                    parserStatus = PARSER_STATE_PAYLOAD_LENGTH;
                }
                else
                {
                    parserStatus = PARSER_STATE_SYNC;
                }
                break;

            case PARSER_STATE_PAYLOAD_LENGTH:
                // Clearing the count and sum here starts each packet fresh, whatever the previous
                // packet left behind.
                payloadLength = (data&0xFF);
                payloadBytesReceived = 0;
                payloadSum = 0;
                // An empty payload is followed straight away by its checksum.
                parserStatus = payloadLength == 0 ? PARSER_STATE_CHKSUM : PARSER_STATE_PAYLOAD;
                break;

            case PARSER_STATE_PAYLOAD:

                payload[payloadBytesReceived++] = data;
                // The sum is at most 255 times 255, so it fits an int without overflow.
                payloadSum += (data&0xFF);
                if(payloadBytesReceived >= payloadLength)
                    parserStatus = PARSER_STATE_CHKSUM;
                break;

            case PARSER_STATE_CHKSUM:
                checksum = (data&0xFF);
                parserStatus = PARSER_STATE_SYNC;
                // The checksum is the inverted low byte of the payload sum. For the payload 0x02
                // 0xC8 the sum is 202 (0xCA), and inverting it gives 0x35.
                if ( checksum == ((~payloadSum)&0xFF))
                {
                    returnFlag = PST_PACKET_PARSED_SUCCESS;
                    // Decoding runs before this call returns, on the caller's thread, so the
                    // handler receives messages in packet order.
                    parsePacketPayload();
                }
                else
                {
                    returnFlag = PST_PACKET_CHECKSUM_FAILED;
                    if(BuildConfig.DEBUG)
                        Log.d("TGDevice", "CheckSum ERROR!!!!!");
                }
                break;
            default:
        }

        return returnFlag;
    }

    /**
     * Walks the payload from index 0, reading a code and then its value. If a length byte or a
     * value would run past payloadLength, the walk stops and the rest of the packet is dropped.
     * For example, 02 1A 04 32 yields poor signal 26 and then attention 50.
     */
    private void parsePacketPayload()
    {
        int currentPayloadIndex = 0;

        while(currentPayloadIndex < payloadLength)
        {
            while(currentPayloadIndex < payloadLength && payload[currentPayloadIndex] == PARSER_EXCODE_BYTE)
                   currentPayloadIndex++;

            if(currentPayloadIndex >= payloadLength)
                break;

            int    code    = (payload[currentPayloadIndex++]&0xFF);

            
            int    valueLength = 1;
                
            // Codes above 0x7F carry their own length byte; lower codes always have a single value
            // byte.
            if(code > MULTI_BYTE_CODE_THRESHOLD)
            {
                // Multi-byte codes are followed by a byte giving the value length
                if(currentPayloadIndex >= payloadLength)
                    break;
                valueLength = (payload[currentPayloadIndex++]&0xFF);
               
            }
            // This check lets every case below read valueLength bytes from currentPayloadIndex
            // without leaving the payload.
            if(currentPayloadIndex + valueLength > payloadLength)
                break;
            {
              switch (code) {
                case PARSER_CODE_POOR_SIGNAL:
                    int poorSignal = (payload[currentPayloadIndex] & 0xFF);
                    currentPayloadIndex += valueLength;
					                    
                    TGDeviceData.longDataString += "\r\nPoorSignal:" +poorSignal;
                    // The value travels as arg1 with the MSG_ code as what, and sendToTarget
                    // queues it on the handler's own thread.
                    mHandler.obtainMessage(TGDeviceData.MSG_POORSIGNAL, poorSignal, 0).sendToTarget();
                				                    
                    break;
                case PARSER_ATTENTION_CODE:
                     int attention = (payload[currentPayloadIndex] & 0xFF);
                     currentPayloadIndex += valueLength;
               				                    
                     TGDeviceData.longDataString += "\r\nattention:" + attention ;
                     mHandler.obtainMessage(TGDeviceData.MSG_ATTENTION, attention, 0).sendToTarget();

                    break;
                case PARSER_MEDITATION_CODE:
                    int meditation = (payload[currentPayloadIndex] & 0xFF);
                    currentPayloadIndex += valueLength;
                    
    				                    
        			TGDeviceData.longDataString += "\r\nmeditation:" + meditation ;
        			mHandler.obtainMessage(TGDeviceData.MSG_MEDITATION, meditation, 0).sendToTarget();
        			break;
                case PARSER_CODE_HEARTRATE:
                    int heartRate = (payload[currentPayloadIndex] & 0xFF);
                    currentPayloadIndex += valueLength;
                    break;
                case PARSER_CODE_EEGPOWER:
                    // Parser delta,theta,alpha1,alpha2,beta1,beta2,gamma1,gamma2
                    currentPayloadIndex += (3 * 8);
                    break;
                case PARSER_CODE_RAW:
                  
                    if (valueLength == RAW_DATA_BYTE_LENGTH) {
                        // Both bytes read here lie inside the payload, because valueLength is 2
                        // and the bounds check above passed.
                        int rawData = ParserUtil.getRawWaveValue(payload[currentPayloadIndex], payload[currentPayloadIndex + 1]);

                        // Values from 32768 up are turned negative as 16-bit values; for example,
                        // 65535 becomes -1 and 32768 becomes -32768.
                        if (rawData >= 32768)
                        {
                            rawData = rawData - 65536;
                        }
                        TGDeviceData.longDataString += "\r\nraw:"+rawData;
                    }
                    // The index moves past the value whether or not it was decoded, so the next
                    // code is found in either case.
                    currentPayloadIndex += valueLength;
                    break;
                case PARSER_CODE_DEBUG_TWO:
                    // Skipped by its length, whether EEG_DEBUG_TWO_BYTE_LENGTH or not.
                    currentPayloadIndex += valueLength;
                    break;
                case PARSER_CODE_DEBUG_ONE:
                    // Skipped by its length, whether EEG_DEBUG_ONE_BYTE_LENGTH or not.
                    currentPayloadIndex += valueLength;
                    break;

                default:
                    // A row this switch does not decode is skipped with its value.
                    currentPayloadIndex += valueLength;
                    break;         
                }
                
            }
        }
        
        
        parserStatus = PARSER_STATE_SYNC;
        
    }
}
