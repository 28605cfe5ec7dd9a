/*
 * Shows and edits a device's network settings over a TCP client. On each resume it binds the five
 * fields and starts a query loop that sends {Qnet} and repeats every 3 s until MyHandler receives
 * a reply with code 0x132. That reply is parsed into the cached values and the fields. The save
 * action sends a {Setnet:...} command built from the edited fields, and the reset action restores
 * the cached values. A reply with code 0x133 hands the user over to LoginActivity.
 */
package com.lordetec.splicing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.TCPClientThread;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkSetting extends Activity {

    private Context mContext;

    private TCPClientThread mClientThread;        //TCP客户端套接字
    private String TAG = "NetWorkSetting";

    private EditText mNetwork_IP;
    private EditText mNetwork_Mask;
    private EditText mNetwork_Gateway;
    private EditText mNetwork_Mac;
    private EditText mNetworkPort;

    private String mIP, mGateway, mMask, mMac;
    private int mPort;

    /**
     * Cleared whenever a query or set command is sent, and set once a 0x132 reply is applied.
     * SendMsg's 3 s check and MyHandler both read it, all on the main thread.
     */
    private Boolean mGetRcv = false;

    private Handler myHandler = new MyHandler(this);
    /** Runs SendMsg's query and its 3 s repeat; emptied on pause, and onResume starts them again. */
    private Handler mQueryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_setting);

        mContext = this;

        // Replies reach myHandler. Commands go out by posting a Message whose obj is the command
        // string to the client's sendHandler.
        mClientThread = new TCPClientThread(this, myHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client runs on its own thread, and the queued sends read its connection state
        // through isConnect.
        new Thread(mClientThread).start();

        initView();
        SendMsg();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mQueryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Parses each \r\n-separated segment of a reply as JSON with a netprop object. A segment that
     * is not JSON or lacks a key throws before the fields are set, though cache values read before
     * the missing key are already replaced. When several segments parse, the last one's values
     * remain.
     */
    private void getNetworkData(String[] mStrTmp){
        String netData = null;

        for (int i = 0; i < mStrTmp.length; i++){
            netData = mStrTmp[i];

            try {
                JSONObject joData = new JSONObject(netData);
                JSONObject joNetProp = joData.getJSONObject("netprop");

                mIP = joNetProp.getString("ip");
                mMask = joNetProp.getString("submask");
                mGateway = joNetProp.getString("gateway");
                mPort = joNetProp.getInt("port");
                mMac = joNetProp.getString("mac");

                mNetwork_IP.setText(mIP);
                mNetwork_Mask.setText(mMask);
                mNetwork_Gateway.setText(mGateway);
                mNetwork_Mac.setText(mMac);
                mNetworkPort.setText(String.valueOf(mPort));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client started in onResume; the query handler was already emptied in onPause.
        mClientThread.stopClient();
        if (Config.mLog_STA) Log.e(TAG, "onDestroy: NetworkSetting");
    }

    private void initView(){
        mNetwork_IP = findViewById(R.id.network_ip);
        mNetwork_Mask = findViewById(R.id.network_mask);
        mNetwork_Gateway = findViewById(R.id.network_gateway);
        mNetwork_Mac = findViewById(R.id.network_mac);
        mNetworkPort = findViewById(R.id.network_port);

    }

    /**
     * Sends {Qnet} after 100 ms if connected, then checks at 3000 ms. While no reply has set
     * mGetRcv it calls itself again, so the query repeats every 3 s until answered or paused.
     */
    private void SendMsg(){
        //默认0.1s后发送查询网络的消息
        mQueryHandler.postDelayed(new Runnable() {
            public void run() {
                // The query is dropped, not queued, while the client is not connected. The 3 s
                // check below then schedules another attempt.
                if (mClientThread.isConnect){
                    if (Config.mLog_STA) Log.e(TAG, "onResume: 查询网络信息");
                    mGetRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qnet}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        }, 100);         //延时毫秒

        //3.0s后重发消息
        mQueryHandler.postDelayed(new Runnable() {
            public void run() {
                if (mGetRcv == false) {
                    if (Config.mLog_STA) Log.e(TAG, "run: 数据未返回完全");
                    SendMsg();
                }
            }
        }, 3000);         //延时3.0s
    }

    /**
     * 返回事件
     * @param v 控件
     */
    public void BackBtn(View v){
        finish();
    }

    public void setDevicesNetWork(View v){
        final String newIp, newMask, newGateway, netmac;
        final int newPort;
        // Nothing is sent while all five fields still hold the device's values.
        if (mNetwork_IP.getText().toString().equals(mIP) &&
                mNetwork_Mask.getText().toString().equals(mMask) &&
                mNetwork_Gateway.getText().toString().equals(mGateway) &&
                mNetwork_Mac.getText().toString().equals(mMac) &&
                mNetworkPort.getText().toString().equals(String.valueOf(mPort))){
            return;
        } else {
            newIp = mNetwork_IP.getText().toString();
            newMask = mNetwork_Mask.getText().toString();
            newGateway = mNetwork_Gateway.getText().toString();
            // A port that is empty or not a decimal number is refused with a hint.
            try {
                newPort = Integer.valueOf(mNetworkPort.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, getResources().getString(R.string.enter_ip_port), Toast.LENGTH_SHORT).show();
                return;
            }
            netmac = mNetwork_Mac.getText().toString();
            // Posted on a new Handler rather than mQueryHandler, so onPause does not cancel it. It
            // is not retried if the client is not connected.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mClientThread.isConnect){
                        if (Config.mLog_STA) Log.e(TAG, "setDevicesNetWork: 设置设备网络");
                        // Clearing the flag lets the next 0x132 reply refresh the fields with what
                        // the device reports.
                        mGetRcv = false;
                        Message msg = new Message();
                        // The order is ip, mac, mask, gateway, port; with port text "5000" the
                        // command ends in ",5000}".
                        msg.obj = "{Setnet:"+ newIp +"," + netmac +"," +newMask +"," +newGateway +"," +newPort +"}";
                        mClientThread.sendHandler.sendMessage(msg);
                    }
                }
            }, 100);         //延时毫秒
        }


    }

    /**
     * Restores the last values received. Before any reply, the port field shows 0, the int
     * default.
     */
    public void resetDevicesNetWork(View v){
        mNetwork_IP.setText(mIP);
        mNetwork_Mask.setText(mMask);
        mNetwork_Gateway.setText(mGateway);
        mNetwork_Mac.setText(mMac);
        mNetworkPort.setText(String.valueOf(mPort));
    }

    //handler处理类
    public class MyHandler extends Handler {

        // WeakReference to the outer class's instance.
        private final WeakReference<NetWorkSetting> mActivity;

        public MyHandler(NetWorkSetting activity) {
            mActivity = new WeakReference<NetWorkSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both codes read msg.obj before anything else, so every message handled here needs a
            // non-null obj.
            String str = msg.obj.toString();
            String[] mStrTmp = str.split("\r\n"); /* 拆分包的更新 */

            switch(msg.what){
                case 0x132:
                    //获取网络信息
                    if (mGetRcv == false){
                        if (Config.mLog_STA) Log.e(TAG, "handleMessage: 获取网络信息" + str);
                        getNetworkData(mStrTmp);
                        mGetRcv = true;
                    }
                    break;

                // Hands over to LoginActivity, bringing an existing instance forward rather than
                // adding one, and closes this screen.
                case 0x133:
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }
}
