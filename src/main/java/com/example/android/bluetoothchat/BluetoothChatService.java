/*
 * Keeps one RFCOMM link to the meter and reports its life to the caller's Handler. connect()
 * starts a ConnectThread that blocks on the socket. On success that thread calls connected() under
 * the service lock, which starts a ConnectedThread that reassembles fixed-length frames and posts
 * them; write() from any thread goes straight to that thread's output stream. mState and the two
 * thread fields are shared with the worker threads and change only while the service's monitor is
 * held. Every path that changes the link first cancels both threads, so at most one attempt or
 * connection is alive, and a failure toasts and falls back to STATE_LISTEN.
 */
package com.example.android.bluetoothchat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.android.common.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects to the meter over RFCOMM and reads and writes on threads of its own. The handler gets:
 * 1 state change (arg1), 2 one whole frame read (arg1 length, obj a buffer of its own), 3 bytes
 * written (obj), 4 the device name (key "device_name"), 5 a toast text (key "toast").
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    /** The serial port profile. */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The meter answers each poll with a frame of this length, however the stream splits it. */
    private static final int FRAME_LENGTH = 130;

    // 0 nothing started, 1 ready and not connected, 2 connecting, 3 connected
    static final int STATE_NONE = 0;
    static final int STATE_LISTEN = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and written only under the service's monitor; write() checks it there before using
     * mConnectedThread.
     */
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * Callers hold the lock, so the handler's what-1 messages arrive in the same order as the
     * state changes.
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** Drops any connection and waits, not connected, for the next connect(). */
    public synchronized void start() {
        // Cancelling first sets each old thread's mmCanceled, so its late failure can't toast or
        // reset the state again.
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * connect() is synchronized and the new thread needs the same lock before it can call
     * connected(), so STATE_CONNECTING is always posted before STATE_CONNECTED even though the
     * thread starts first.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Runs on the ConnectThread, which re-enters the lock it already holds in its run().
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelThreads();
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The device name is queued before the state-3 message, so whoever handles state 3 already
        // has it.
        sendText(4, "device_name", device.getName());
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Only called with the lock held. Closing a socket makes that thread's blocked connect() or
     * read() throw, and the mmCanceled flag keeps it from reporting that as a failure.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /** Writes to the connected meter; does nothing while not connected. */
    public void write(byte[] out) {
        // The reference is taken under the lock but used outside it, so a slow write never holds
        // up state changes; if the link is cancelled in between, the write meets a closed socket
        // and is only logged.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Called from the worker threads without the lock; start() takes it itself.
     */
    private void connectionFailed(String text) {
        sendText(5, "toast", text);
        start();
    }

    /** Sends the handler a message whose bundle holds one text. */
    private void sendText(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        /**
         * Set by cancel() on another thread and read in run(), hence volatile.
         */
        private volatile boolean mmCanceled;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = secure ? device.createRfcommSocketToServiceRecord(MY_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.d(TAG, "Socket create() failed: " + e);
            }
            mmSocket = tmp;
        }

        public void run() {
            // A running device scan competes with the connection attempt, so it is stopped first.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            try {
                // Blocks until connected or failed; cancel() from another thread closes the
                // socket, which makes this throw.
                mmSocket.connect();
            } catch (IOException e) {
                close(mmSocket);
                // A cancelled attempt ends quietly, since whoever cancelled it has already set the
                // next state.
                if (!mmCanceled) connectionFailed("Unable to connect device");
                return;
            }
            // cancel() is reached only through cancelThreads, which runs under this same lock, so
            // no cancel can slip between the check and connected().
            synchronized (BluetoothChatService.this) {
                if (mmCanceled) {
                    close(mmSocket);
                    return;
                }
                // Cleared first because connected() calls cancelThreads, which would otherwise
                // cancel this thread and close the socket it just opened.
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            mmCanceled = true;
            close(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private volatile boolean mmCanceled;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.d(TAG, "temp sockets not created: " + e);
            }
        }

        public void run() {
            // Each read asks for at most FRAME_LENGTH - filled bytes, so bytes of the next frame
            // never land in this one. Example: reads of 100 and then 30 bytes give filled 100,
            // then 130, and one what-2 message.
            byte[] frame = new byte[FRAME_LENGTH];
            int filled = 0;
            try {
                while (true) {
                    int n = mmInStream.read(frame, filled, FRAME_LENGTH - filled);
                    // -1 means the remote end closed the stream; it takes the same lost-connection
                    // path as a read error.
                    if (n < 0) throw new IOException("end of stream");
                    filled += n;
                    if (filled == FRAME_LENGTH) {
                        mHandler.obtainMessage(2, FRAME_LENGTH, -1, frame).sendToTarget();
                        // A fresh array, because the queued message still references the one just
                        // posted.
                        frame = new byte[FRAME_LENGTH];
                        filled = 0;
                    }
                }
            } catch (IOException e) {
                if (!mmCanceled) connectionFailed("Device connection was lost");
            }
        }

        /**
         * The what-3 echo carries the caller's own array and is posted only after the write
         * succeeds; a failed write changes no state.
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.d(TAG, "Exception during write: " + e);
            }
        }

        void cancel() {
            mmCanceled = true;
            // Closing the input stream and then the socket unblocks the read in run().
            close(mmInStream);
            close(mmSocket);
        }
    }

    /**
     * Accepts null, which ConnectThread's socket is when creation failed.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            Log.d(TAG, "close() failed: " + e);
        }
    }
}
