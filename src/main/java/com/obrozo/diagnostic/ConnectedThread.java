/*
 * Reads bytes from a Bluetooth socket on its own thread and passes each one, in order, to a
 * StreamParser that posts decoded values to the handler given at construction. run loops until
 * closeStream clears isReadable or a read throws, then closes the socket. closeStream is meant to
 * be called from another thread to stop the loop.
 */
package com.obrozo.diagnostic;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ConnectedThread extends Thread 
{
	private BluetoothSocket btSocket = null;
	private InputStream inStream;
	/**
	 * Written by closeStream on another thread and read by the run loop, so volatile makes the
	 * cleared flag visible to the loop.
	 */
	volatile boolean isReadable;
	StreamParser parser = null;

	public ConnectedThread(BluetoothSocket btSocket, Handler handler) 
	{
		this.btSocket = btSocket;
		this.isReadable = true;
		parser = new StreamParser(handler, true);
	}
	
	@Override
	public final void run() 
	{
		Log.d("TGDevice", "Begin ConnectedThread");
		setName("ConnectedThread");

		try
		{
			try
			{
				inStream = btSocket.getInputStream();
				int recv = 0;
				byte[] buffer = new byte[512];
				while(true)
				{	
					if(!isReadable)
					{
						inStream.close();
						break;
					}
					// This call blocks until data arrives, so a stop requested while blocked is
					// only seen once a read returns or throws.
					recv = inStream.read(buffer);
					for(int i=0;i<recv;i++){
						parser.parseByte(buffer[i]);
					}
				}
			}
			catch (IOException e)
			{
				try {
					btSocket.close();
				} catch (IOException e1) 
				{
				}
				// the socket is closed once more in the finally block
				return;
			}
			try{				
				btSocket.close();
			} catch (IOException e) 
			{
			}
		}
		finally
		{
			try {
				if (btSocket != null) {
					btSocket.close();
				}
			} catch (IOException e) 
			{
			}
		}
	}

	public void closeStream(){
		try {
			Log.d("TGDevice", "ConnectedThreadEnding");
			isReadable = false;
			btSocket.close();
			// run may not have opened the stream yet
			if (inStream != null) {
				inStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
