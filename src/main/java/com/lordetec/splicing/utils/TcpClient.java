package com.lordetec.splicing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Blocking TCP client. run() connects and passes each received line to the listener. sendMessage
 * writes lines from short-lived threads.
 */
public class TcpClient {

    public static final String TAG = "TcpClient";
    /**
     * Static, so each new instance's constructor overwrites these for every instance.
     */
    public static String SERVER_IP; //服务器IP地址
    public static String SERVER_PORT;//服务器端口

    private SharedPreferences mConnectIPSp;
    private Context mContext;
    // last message received from the server
    private String mServerMessage;
    private OnMessageReceived mMessageListener = null;
    // while this is true, the client will continue running
    private boolean mRun = false;

    // used to send message to the server
    private PrintWriter mBufferOut;
    // used to read messages from the server
    private BufferedReader mBufferIn;
    private Socket mSocket;

    /**
     *  Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TcpClient(Context context, OnMessageReceived listener) {
        mContext = context;
        mMessageListener = listener;
        mConnectIPSp = context.getSharedPreferences(Config.LOGIN_PREF, Context.MODE_PRIVATE);
        SERVER_IP = mConnectIPSp.getString(Config.CONNECT_IP, "");
        SERVER_PORT = mConnectIPSp.getString(Config.CONNECT_PORT, "5000");
        Log.e(TAG, "TcpClient: SERVER_IP = " + SERVER_IP + "  SERVER_PORT = " + SERVER_PORT);
    }

    /**
     * Sends the message entered by client to the server
     * @param message text entered by client
     */
    public void sendMessage(final String message){
        // Each call starts its own thread, so two quick sends may go out in either order. A
        // message sent before run() has created mBufferOut, or after stopClient, is dropped.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PrintWriter out = mBufferOut;
                if (out != null) {
                    Log.d(TAG, "Sending: " + message);
                    out.println(message);
                    out.flush();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     *  停止连接服务器
     */
    public void stopClient() {
        // The read loop sees this only after its current readLine returns. Closing the socket
        // below makes that readLine throw.
        mRun = false;
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }
        // Lines still read after this point are not passed to any listener.
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;


        if ( mSocket != null ) {
            Log.e(TAG, "stopClient: ");
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "stopClient: e" + e.toString());
            }
        }
    }

    /**
     * Blocks the calling thread for the whole connection. A non-numeric port or an unresolvable
     * host ends in the outer catch.
     */
    public void run() {
        mRun = true;
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            Log.d("TCP Client", "C: Connecting...  SERVER_IP = " + SERVER_IP + "  SERVER_PORT = " + SERVER_PORT);
            mSocket = new Socket(serverAddr, Integer.valueOf(SERVER_PORT));
            if ( mSocket.isConnected() ) {
                Log.e(TAG, "run: TCP连接成功");
            }

            try {
                //sends the message to the server
                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream())), true);
                //receives the message which the server sends back
                mBufferIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                //in this while the client listens for the messages sent by the server
                while (mRun) {
                    // Lines arrive without their line terminator. Null means the server closed the
                    // stream, which ends the loop.
                    mServerMessage = mBufferIn.readLine();
                    if (mServerMessage == null) {
                        break;
                    }
                    if (mMessageListener != null) {
                        //pass the received message to the listener
                        mMessageListener.messageReceived(mServerMessage);
                    }
                }
                Log.d("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage + "'");
            } catch (Exception e) {
                Log.e("TCP", "S: Error", e);
            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
                mSocket.close();
            }
        } catch (Exception e) {
            Log.e("TCP", "C: Error", e);
            // The inner finally already closes the socket on the normal path. This close covers
            // failures before the inner try, and closing an already closed socket has no further
            // effect.
            if ( mSocket != null ) {
                try {
                    mSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    //Callback for the messages received from the server
    public interface OnMessageReceived {
        /**
         * Called on the thread running run(), not on the main thread.
         */
        void messageReceived(String message);
    }
}
