/*
 * Keeps a line-based TCP session with a server whose address comes from the login preferences,
 * relaying JSON replies to receiveHandler and commands from sendHandler. run, on its own thread,
 * connects and starts a reader thread that collects whole replies, checks their success field and
 * forwards them tagged by command keyword. run then turns its own thread into a Looper whose
 * sendHandler writes each message with CRLF and reconnects once when a write fails. A heartbeat on
 * mHandler sends "{Qnet}" through sendHandler whenever ten seconds pass without a send. socket and
 * both streams are shared by these threads and replaced on reconnect; stopClient closes the socket
 * and quits the Looper.
 */
package com.lordetec.splicing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPClientThread implements Runnable {

    private Socket socket;
    /**
     * Null until run has connected and built it, so callers must wait for it before sending; the
     * toString of each Message.obj is the text written.
     */
    public Handler sendHandler;
    private Handler receiveHandler;
    private SharedPreferences mConnectIPSp;
    private InputStream inputStream; //输入流，可以接收消息
    private OutputStream outputStream;//输出流，可以发送消息
    /**
     * Set right after the socket is created, which either connects or throws, so it becomes true
     * on success and stays false if connecting fails; stopClient does not reset it.
     */
    public boolean isConnect = false;
    /** Reads the current socket's replies; started again for the socket a reconnect opens. */
    private Runnable reader;

    private final String TAG = "TCPClientThread";

    private String ip;//服务器ip
    private String port;//服务器端口


    // 线程在没有发送消息的情况下，多久发一次心跳，单位毫秒
    private static final long HEART_BEAT_RATE =  10 * 1000;
    // 上次发送消息时间，初始化是0
    private long sendTime = 0L;

    /**
     * Created on the constructing thread's Looper, so the heartbeat runs there and the constructor
     * must be called on a thread that has one, such as the main thread.
     */
    Handler mHandler = new Handler();
    Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // 如果当前时间-最后发送消息的时间 >= 心跳间隔，则发送一次心跳
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                Message message = new Message();
                message.obj = "{Qnet}";
                sendHandler.sendMessage(message);
            }
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    public TCPClientThread(Context context, Handler receiveHandler){
        this.receiveHandler = receiveHandler;
        mConnectIPSp = context.getSharedPreferences(Config.LOGIN_PREF, Context.MODE_PRIVATE);
        ip = mConnectIPSp.getString(Config.CONNECT_IP, "");
        port = mConnectIPSp.getString(Config.CONNECT_PORT, "5000");
        if (Config.mLog_STA)
            Log.e(TAG, "TCPClientThread's construct is OK!!");
    }
    public TCPClientThread(){
        if (Config.mLog_STA)
            Log.e(TAG, "It is may be construct's problem...");
    }

    /**
     *  停止连接服务器
     */
    public void stopClient() {
        // Does nothing until run has created a socket; before that, neither the heartbeat nor the
        // Looper has been started.
        if ( socket != null ) {
            if (Config.mLog_STA)
                Log.e(TAG, "stopClient: ");
            try {
                // Closing the socket makes the reader thread's blocked read throw, which ends that
                // thread. Quitting the Looper ends the run() thread.
                socket.close();
                mHandler.removeCallbacks(heartBeatRunnable);
                if (sendHandler != null) sendHandler.getLooper().quit();
            } catch (IOException e) {
                e.printStackTrace();
                if (Config.mLog_STA)
                    Log.e(TAG, "stopClient: e" + e.toString());
            }
        }
    }


    @Override
    public void run() {
        try {

            if (Config.mLog_STA)
                Log.e(TAG, "Into the run()");
            // A non-numeric stored port makes Integer.valueOf throw NumberFormatException, which
            // the catches below do not cover, ending this thread.
            this.socket = new Socket(ip,Integer.valueOf(port));//执行连接操作
            isConnect = socket.isConnected();

            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();//执行输入输出流的创建
            //开始接收消息
            reader = new Runnable() {
                @Override
                public void run() {
                    // Chunks of up to 1024 characters pile up in sb. Each whole reply in it, up to
                    // and including its closing line, is checked, dispatched and taken out.
                    char[] readChars = new char[1024];
                    InputStreamReader in = new InputStreamReader(inputStream);
                    int length;
                    StringBuilder sb = new StringBuilder();
                    String data="";
                    try {
                        // isConnected stays true after close, so this loop ends only when the read
                        // throws, for example once stopClient or a reconnect closes the socket, or
                        // through the break below.
                        while (socket.isConnected()) {//当客户端和服务器端保持连接的时候
                            length = in.read(readChars);//获取输入流的数据，如果没得到，则会被阻塞
                            // At end of stream both streams are closed; the negative length then
                            // makes the String constructor below throw, and its catch breaks out
                            // of the loop.
                            if (length == -1) {
                                inputStream.close();
                                outputStream.close();
                            }
                            if (length == 0) {
                                continue;
                            }
                            try {
                                String str = new String(readChars, 0, length);
                                sb.append(str);
                            } catch (Exception e){
                                if (Config.mLog_STA)
                                    Log.e(TAG, "获取数据错误: "  + e );
                                break;
                            }
                            int end;
                            // Repeats until replyEnd finds no whole reply, so one read can
                            // dispatch several replies while a partial tail waits in sb.
                            while ((end = replyEnd(sb.toString())) > 0) {//判断json包是否完整，必须包含success关键字否则解析有误
                                // The reply is taken out before it is checked, so a reply that
                                // readRcvMsg rejects is dropped too.
                                data = sb.substring(0, end);
                                sb.delete(0, end);
                                if (readRcvMsg(data)){
                                    Message message = new Message();
                                    // The first matching keyword wins, so order matters:
                                    // "Rename:2" gets 0x127 before the plain "Rename" test for
                                    // 0x129, and replies to the "{Qnet}" heartbeat get 0x132. A
                                    // reply matching none is still sent, with what left at 0.
                                    if (data.contains("Qinprop")) {
                                        message.what = 0x123;
                                    } else if (data.contains("Qpreset")) {
                                        message.what = 0x124;
                                    } else if (data.contains("Qrect")) {
                                        message.what = 0x125;
                                    } else if (data.contains("Qwnd")) {
                                        message.what = 0x126;
                                    } else if (data.contains("Psave") || data.contains("Pdelete") || data.contains("Rename:2")) {
                                        message.what = 0x127;
                                    } else if (data.contains("Pload")) {
                                        message.what = 0x128;
                                    } else if (data.contains("Screat") || data.contains("Rename")) {
                                        message.what = 0x129;
                                    } else if (data.contains("Qoutprop")) {
                                        message.what = 0x130;
                                    } else if (data.contains("Srect") || data.contains("Sclear")) {
                                        message.what = 0x131;
                                    } else if (data.contains("Qver") || data.contains("Qnet")) {
                                        message.what = 0x132;
                                    } else if (data.contains("Setnet")) {
                                        message.what = 0x133;
                                    } else if (data.contains("Reboot") || data.contains("Factory")) {
                                        message.what = 0x134;
                                    } else if (data.contains("Qinres")) {
                                        message.what = 0x135;
                                    } else if (data.contains("Splayback")) {
                                        message.what = 0x136;
                                    } else if (data.contains("Wopen")) {
                                        message.what = 0x137;
                                    } else if (data.contains("Wshut")) {
                                        message.what = 0x138;
                                    } else if (data.contains("Sx")) {
                                        message.what = 0x139;
                                    } else if (data.contains("Wmove")) {
                                        message.what = 0x140;
                                    } else if (data.contains("Wclear")) {
                                        message.what = 0x141;
                                    } else if (data.contains("Preview")) {
                                        message.what = 0x142;
                                    }
                                    message.obj = data;
                                    receiveHandler.sendMessage(message);
                                }

                                Arrays.fill(readChars, (char) 0);
                            }
                        }
                    } catch (IOException e) {
                        if (Config.mLog_STA)
                            Log.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            new Thread(reader).start();

            // Makes this a Looper thread, so sendHandler, created below without a Looper argument,
            // binds to it and handles its messages here.
            Looper.prepare();
            this.sendHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Writes the text plus CRLF; sendTime, which the heartbeat reads, is
                        // updated only when this first attempt succeeds.
                        outputStream.write((msg.obj.toString() + "\r\n").getBytes());//写出数据
                        outputStream.flush();//释放缓存
                        sendTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        if (Config.mLog_STA)
                            Log.d(TAG, e.getMessage());
                        e.printStackTrace();
                        // Reconnects once on a failed write, starts a reader for the new socket
                        // and sends the message again. This Looper thread blocks while connecting.
                        try {
                            // Closing the old socket ends the old reader's read. If this retry
                            // fails as well, the message is dropped and a later send comes through
                            // this path again.
                            socket.close();
                            socket = new Socket(ip, Integer.valueOf(port));//执行连接操作
                            TCPClientThread.this.isConnect = socket.isConnected();
                            inputStream = socket.getInputStream();
                            outputStream = socket.getOutputStream();
                            new Thread(reader).start();
                            outputStream.write((msg.obj.toString() + "\r\n").getBytes());
                            outputStream.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            if (Config.mLog_STA)
                                Log.e(TAG, "handleMessage: e" + e.getMessage() );
                        }
                    }
                }
            };
            // Clears any earlier heartbeat chain for this instance so only one runs, then
            // schedules the first tick ten seconds from now.
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//启动心跳
            // Blocks here handling sends until stopClient quits the Looper.
            Looper.loop();
        } catch (SocketTimeoutException e) {
            if (Config.mLog_STA)
                Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (UnknownHostException e) {
            if (Config.mLog_STA)
                Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            if (Config.mLog_STA)
                Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The length of the first whole reply in text: through its closing line, the first line that
     * holds "success" and parses as JSON, and that line's CRLF if it has come. 0 while no reply is
     * whole, so a reply cut inside its closing line waits for the rest.
     */
    private int replyEnd(String text) {
        // Example: for text x, CRLF, {"success":1}, CRLF, rest, the line "x" is skipped and start
        // becomes 3; the next line ends at eol 16, parses, and 18 is returned, leaving "rest" in
        // the buffer.
        int start = 0;
        while (start < text.length()) {
            int eol = text.indexOf("\r\n", start);
            String line = eol < 0 ? text.substring(start) : text.substring(start, eol);
            // A line holding "success" that does not parse is skipped once its CRLF has come;
            // without a CRLF the scan stops below and returns 0.
            if (line.contains("success")) {
                try {
                    new JSONObject(line);
                    return eol < 0 ? text.length() : eol + 2;
                } catch (JSONException e) {
                    // not whole yet, or not a closing line
                }
            }
            if (eol < 0) {
                return 0;
            }
            start = eol + 2;
        }
        return 0;
    }

    /**
     * Parses each CRLF-separated line; lines that are not JSON or lack an int "success" are
     * skipped. The result follows the last line that has one: true only if its value is 1, so
     * {"success":1} then {"success":0} gives false, and no such line gives false.
     */
    private Boolean readRcvMsg(String rcv){
        int success = 0;
        boolean rcvSuccess = false;
        String[] msg_data = rcv.split("\r\n");
        if (Config.mLog_STA)
            Log.e(TAG, "run: rcv = " + rcv );
        for (int j = 0; j < msg_data.length; j++) {
            try {
                JSONObject jsonObject = new JSONObject(msg_data[j]);
                success = jsonObject.getInt("success");
                if (Config.mLog_STA)
                    Log.e(TAG, "接口返回数据: " + " success = " + success);
                rcvSuccess = true;
                if (success != 1) {
                    rcvSuccess = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return rcvSuccess;
    }

}
