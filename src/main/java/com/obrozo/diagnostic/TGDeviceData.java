/*
 * Constants shared with the parser: message codes sent as Message.what, the device name, and a
 * static text log that the parser appends decoded values to.
 */
package com.obrozo.diagnostic;

public class TGDeviceData
{
    
    public static final int     MSG_RAW             = 0x50;
    public static final String  DEVICENAME          = "MindWave Mobile";
	public static String longDataString="";
	public static final int     MSG_POORSIGNAL      = 0x53;
	public static final int     MSG_MEDITATION      = 0x59;
	public static final int     MSG_ATTENTION      = 0x57;
	public static final int     MSG_HEARTRATE      = 0x55;
	
}
