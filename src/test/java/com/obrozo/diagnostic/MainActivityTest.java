/*
 * Drives MainActivity under Robolectric with a shadow Bluetooth adapter and a bonded device,
 * clicking its buttons and checking the two text views and the dialog. Frames built by
 * StreamParserTest.frame are pushed into the socket's input stream. A real ConnectedThread reads
 * them, so assertions wait on the main looper until the handler has redrawn the screen. Each test
 * starts with an empty TGDeviceData.longDataString and a freshly created activity.
 */
package com.obrozo.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // longDataString is static and keeps growing across tests, so it is cleared before each
        // activity is built.
        TGDeviceData.longDataString = "";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pairs the stand-in headset and returns the socket the app opens to it. */
    private BluetoothSocket pairHeadset() throws Exception {
        // Bonds the device and returns its socket for the serial UUID. The tests feed and inspect
        // this socket, so they rely on the activity's own call with the same UUID giving back this
        // same socket.
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setName(TGDeviceData.DEVICENAME);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(headset));
        return headset.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private BluetoothSocket connectHeadset() throws Exception {
        BluetoothSocket socket = pairHeadset();
        activity.findViewById(R.id.bluetooth_button).performClick();
        return socket;
    }

    /** Writes frames as the headset would and waits until the screen shows the expected text. */
    private void feed(BluetoothSocket socket, String expected, int... payload) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // the messages posted by the reading thread reach the handler. The final assertEquals
        // reports the text actually shown if it never matched.
        shadowOf(socket).getInputStreamFeeder().write(StreamParserTest.frame(payload));
        for (int i = 0; i < 500 && !text(R.id.tv_data).equals(expected); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(R.id.tv_data));
    }

    @Test
    public void connectShowsDeviceAndLiveValues() throws Exception {
        BluetoothSocket socket = connectHeadset();
        // The detail text comes from the paired_device_name and paired_device_address string
        // resources joined by a newline.
        assertEquals("Name: " + TGDeviceData.DEVICENAME + "\nAddress: 00:11:22:33:44:55",
                text(R.id.tv_paired_device_detail));
        feed(socket, "PoorSignal: 0\nAttention: 40\n", 0x02, 0, 0x04, 40);
        // Attention is updated in place and keeps its place ahead of the newly added Meditation.
        feed(socket, "PoorSignal: 0\nAttention: 55\nMeditation: 61\n", 0x04, 55, 0x05, 61);
    }

    @Test
    public void noPairedHeadsetShowsMessage() {
        activity.findViewById(R.id.bluetooth_button).performClick();
        // With no bonded devices the loop in connect finds no match and only the not-found message
        // is set.
        assertEquals("No paired device named " + TGDeviceData.DEVICENAME, text(R.id.tv_paired_device_detail));
    }

    @Test
    public void failedConnectShowsTheError() throws Exception {
        BluetoothSocket socket = pairHeadset();
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close(); // the stand-in socket's connect throws only once it is closed
        activity.findViewById(R.id.bluetooth_button).performClick();
        // The error text is appended after a newline, so the device details remain above it.
        assertTrue(text(R.id.tv_paired_device_detail).endsWith("\nrefused"));
    }

    @Test
    public void gotDataShowsTheLog() throws Exception {
        // The raw row changes only the log, not the screen, so feed waits on the Attention line
        // alone. The log then has no PoorSignal entry because the frame carries none.
        feed(connectHeadset(), "Attention: 40\n", 0x04, 40, 0x80, 2, 0xFF, 0xFF);
        activity.findViewById(R.id.got_data_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\r\nattention:40\r\nraw:-1", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void destroyClosesTheSocket() throws Exception {
        BluetoothSocket socket = connectHeadset();
        feed(socket, "Attention: 40\n", 0x04, 40);
        // Runs the lifecycle through to onDestroy, which must close the socket the reader was
        // using.
        controller.pause().stop().destroy();
        assertFalse(socket.isConnected());
    }

    @Test
    public void closeBeforeReadingStartsClosesTheSocket() throws Exception {
        BluetoothSocket socket = pairHeadset();
        socket.connect();
        // The thread is never started and has a null handler, yet closeStream must still close the
        // socket.
        new ConnectedThread(socket, null).closeStream();
        assertFalse(socket.isConnected());
    }
}
