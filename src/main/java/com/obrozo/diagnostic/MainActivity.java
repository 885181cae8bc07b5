/*
 * Connects to the first bonded Bluetooth device named TGDeviceData.DEVICENAME when the connect
 * button is pressed. It hands the socket and a main-looper Handler to a ConnectedThread, whose
 * messages carry the value kind in what and the number in arg1. The handler keeps the latest value
 * of each kind and redraws the list. onDestroy closes the reader's stream if one was started.
 */
package com.obrozo.diagnostic;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Connects to the paired headset named TGDeviceData.DEVICENAME, reads it on a ConnectedThread and
 * shows each value its StreamParser posts.
 */
public class MainActivity extends Activity
{
	// The serial port profile, which the headset speaks over RFCOMM.
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private TextView tvPairedDeviceDetail;
	private TextView tvData;
	private ConnectedThread connectedThread = null;
	// The latest value of each kind, in the order they first arrived.
	private final Map<String, Integer> values = new LinkedHashMap<String, Integer>();

	/**
	 * Bound to the main looper, so handleMessage and every use of values and tvData run on the UI
	 * thread even when messages are sent from another thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case TGDeviceData.MSG_POORSIGNAL:
					values.put("PoorSignal", msg.arg1);
					break;
				case TGDeviceData.MSG_ATTENTION:
					values.put("Attention", msg.arg1);
					break;
				case TGDeviceData.MSG_MEDITATION:
					values.put("Meditation", msg.arg1);
					break;
				// Other message kinds return here so the text is not redrawn for them.
				default:
					return;
			}
			// A put on an existing key keeps its first position: after PoorSignal 0 and Attention
			// 40, then Attention 55 and Meditation 61, the lines read PoorSignal 0, Attention 55,
			// Meditation 61, each ending in a newline.
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, Integer> value : values.entrySet())
				text.append(value.getKey()).append(": ").append(value.getValue()).append("\n");
			tvData.setText(text);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tvPairedDeviceDetail = findViewById(R.id.tv_paired_device_detail);
		tvData = findViewById(R.id.tv_data);

		findViewById(R.id.bluetooth_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
		findViewById(R.id.got_data_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the log accumulated in TGDeviceData.longDataString at the moment of the
				// click, not the on-screen values.
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(TGDeviceData.longDataString)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}

	private void connect()
	{
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
		{
			// Calling equals on the constant also copes with a device whose name is null.
			if (!TGDeviceData.DEVICENAME.equals(device.getName()))
				continue;
			tvPairedDeviceDetail.setText(getString(R.string.paired_device_name, device.getName()) + "\n"
					+ getString(R.string.paired_device_address, device.getAddress()));
			try {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
				connectedThread = new ConnectedThread(socket, handler);
				connectedThread.start();
			} catch (IOException e) {
				// A failed connect leaves connectedThread as it was and adds the IOException
				// message under the device details.
				tvPairedDeviceDetail.append("\n" + e.getMessage());
			}
			// Returns after the first match whether or not the connection succeeded, so the
			// not-found message is shown only when no bonded name matches.
			return;
		}
		tvPairedDeviceDetail.setText("No paired device named " + TGDeviceData.DEVICENAME);
	}

	@Override
	protected void onDestroy()
	{
		// connectedThread stays null when no connect has succeeded, so there is nothing to close
		// then.
		if (connectedThread != null)
			connectedThread.closeStream();
		super.onDestroy();
	}
}
