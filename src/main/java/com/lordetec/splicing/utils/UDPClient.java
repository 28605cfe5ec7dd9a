/*
 * Sends UDP text datagrams to port 5000 and, on its own thread, listens on that port, passing
 * replies to a UI handler. sendBroadcast creates a static socket bound to port 5000 on first use
 * and records its text as the last sent message. run() receives into a reused 1024-byte buffer,
 * records each sender's address, and posts the text with a code chosen by whether the last sent
 * text contains "Qnet" or "Setnet". sendResponse replies to that address through the static
 * socket, so it needs a prior sendBroadcast and a received packet.
 */
package com.lordetec.splicing.utils;

import android.os.Message;
import android.util.Log;

import com.lordetec.splicing.LoginActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UDPClient extends Thread {
    private String TAG = "UDPClient";
    /**
     * Static, so every instance shares it; created only in sendBroadcast and reused by
     * sendResponse.
     */
    private static DatagramSocket socket;
    static final int udpPort = 5000;
    private static DatagramPacket packetRcv;
    private MulticastSocket mRcvSocket = null;
    /**
     * run checks this before each receive, so clearing it stops the loop once a pending receive
     * returns.
     */
    private boolean udpLife=true;
    /**
     * Datagrams longer than 1024 bytes are cut to fit.
     */
    private byte[] msgRcv = new byte[1024];
    /**
     * Replaced by the sender of each received packet; sendResponse targets it.
     */
    private InetAddress remoteAddress = null;
    /**
     * Holds the last broadcast text, used by run both to drop echoes and to choose the message
     * code.
     */
    private String mSendMsg = null;

    public boolean isUdpLife() {
        if (udpLife) {
            return true;
        } else {
            return false;
        }
    }

    public void setUdpLife(boolean udpLife) {
        this.udpLife = udpLife;
    }

    public LoginActivity.MyHandler uiHandler;

    /*发送广播*/
    public void sendBroadcast(String msgSend,String hostIp){
        // Set before the thread starts so that run's filter knows the text at once.
        mSendMsg = msgSend;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (socket == null) {
                    try {
                        socket = new DatagramSocket(null);
                        // Address reuse must be set before bind so this socket can share port 5000
                        // with run's MulticastSocket.
                        socket.setReuseAddress(true);
                        socket.bind(new InetSocketAddress(udpPort));
                    } catch (SocketException e) {
                        e.printStackTrace();
                        Log.e(TAG, "run: 初始化socket失败"+e.toString() );
                    }
                }
                InetAddress address = null;
                try {
                    // On a failed lookup the address stays null.
                    address = InetAddress.getByName(hostIp);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // The length is the byte count from the platform charset, not the character count.
                DatagramPacket packetSend = new DatagramPacket(msgSend.getBytes(), msgSend.getBytes().length, address, udpPort);
                try {
                    socket.send(packetSend);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送失败: "+e.toString() );
                }
            }
        }).start();
    }

    /*发送响应*/
    public void sendResponse(String msgSend){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Goes to port 5000 on the last sender, not to that packet's source port.
                DatagramPacket packetSend = new DatagramPacket(msgSend.getBytes(), msgSend.getBytes().length,
                        remoteAddress,udpPort);
                try {
                    socket.send(packetSend);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /*接收响应
    * 该方法被阻塞，将其放在线程中*/
    @Override
    public void run() {
        if (mRcvSocket == null) {
            try {
                mRcvSocket = new MulticastSocket(udpPort);
            } catch (Exception e) {
                e.printStackTrace();
                // Without a socket there is nothing to receive, so the loop below does not run.
                setUdpLife(false);
            }
        }
            /*获取udp广播数据*/
        while(isUdpLife()){
            try {
                // A new packet each time restores the full buffer length, since receive shrinks a
                // packet's length to the last datagram.
                packetRcv = new DatagramPacket(msgRcv, msgRcv.length);
                if (mRcvSocket != null) {
                    mRcvSocket.receive(packetRcv);
                }
                // Only the received bytes are decoded, so stale bytes past the length are never
                // read.
                String msgRcv = new String(packetRcv.getData(), packetRcv.getOffset(),
                        packetRcv.getLength());
                remoteAddress = packetRcv.getAddress();
                // The receiver shares the send port, so our own broadcast comes back. A packet
                // equal to the last sent text, or one that comes before anything was sent, is
                // dropped.
                if(mSendMsg != null && !msgRcv.equals(mSendMsg)){ //如果接收的消息不是发送的消息，发送给hanlder
                    Message message = new Message();
                    // If neither keyword matches, what keeps its default of 0.
                    if (mSendMsg.contains("Qnet")) {
                        message.what = 1;
                    } else if (mSendMsg.contains("Setnet")) {
                        message.what = 2;
                    }
                    message.obj = msgRcv;
                    uiHandler.sendMessage(message);
                }
                // Clearing is safe here because the String already holds a copy.
                Arrays.fill(this.msgRcv,(byte) 0);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "接收失败: "+e.toString() );
                setUdpLife(false);
            }
        }
        if (mRcvSocket != null) {
            mRcvSocket.close();
        }
    }

}
