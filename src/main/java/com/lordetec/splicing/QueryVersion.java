/*
 * Shows version rows for the app itself, the control card, and each input and output card, read
 * from a device over a TCP client. Every resume rebuilds the four lists and their adapters, then
 * SendMsg sends {Qver} and retries every 3 s until MyHandler gets a 0x132 reply. That reply is
 * split into \r\n segments and parsed by getVersionDate. getVersionDate refills the lists and
 * appends the app's own version before refreshing all four adapters. CtrlVersionAdapter renders
 * every list, choosing the row model and labels by its type number.
 */
package com.lordetec.splicing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetec.splicing.json.CtrlCardVersionJson;
import com.lordetec.splicing.json.InCardVersionJson;
import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.TCPClientThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询版本
 */
public class QueryVersion extends Activity {

    private TCPClientThread mClientThread;        //TCP客户端套接字
    private String TAG = "QueryVersion";

    /**
     * Cleared when {Qver} is sent and set when a 0x132 reply is applied. SendMsg's 3 s retry and
     * MyHandler read it, both on the main thread.
     */
    private Boolean mGetRcv = false;

    private Handler myHandler = new MyHandler(this);
    /** Runs SendMsg's query and its 3 s repeat; emptied on pause, and onResume starts them again. */
    private Handler mQueryHandler = new Handler();

    private ListView mSoftVersion;
    private ListView mCtrlList;
    private ListView mIncardList;
    private ListView mOutcardList;

    /**
     * One adapter class serves all four lists; the int passed at construction tells it which row
     * model its list holds.
     */
    private CtrlVersionAdapter mSoftAdapter;
    private CtrlVersionAdapter mCtrlCardAdapter;
    private CtrlVersionAdapter mInCardAdapter;
    private CtrlVersionAdapter mOutCardAdapter;

    /**
     * Each list is owned by the adapter built on it in initView. getVersionDate clears and refills
     * these same instances, so the adapters see the changes once notifyDataSetChanged runs.
     */
    private ArrayList<SoftVersion> mSoftCardList;
    private ArrayList<CtrlCardVersionJson> mCtrlCardList;
    private ArrayList<InCardVersionJson> mInCardList;
    private ArrayList<InCardVersionJson> mOutCardList;

    /**
     * Read once in onCreate from the package manager, and null if that lookup fails.
     */
    private String mVersionName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        // Replies come back through myHandler, and queries are posted to the client's sendHandler.
        mClientThread = new TCPClientThread(this, myHandler);

        mVersionName = getAppVersionName(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(mClientThread).start();

        // initView runs on every resume, so returning to this screen replaces the lists and
        // adapters with empty ones until the next reply arrives.
        initView();
        SendMsg();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mQueryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭TCP客户端线程
        mClientThread.stopClient();
    }

    private void initView(){
        mSoftVersion = findViewById(R.id.soft_version);
        mCtrlList = findViewById(R.id.ctrl_list);
        mIncardList = findViewById(R.id.incard_list);
        mOutcardList = findViewById(R.id.outcard_list);

        mSoftCardList = new ArrayList<SoftVersion>();
        mCtrlCardList = new ArrayList<CtrlCardVersionJson>();
        mInCardList = new ArrayList<InCardVersionJson>();
        mOutCardList = new ArrayList<InCardVersionJson>();

        mSoftAdapter = new CtrlVersionAdapter(this, mSoftCardList, 3);
        mSoftVersion.setAdapter(mSoftAdapter);

        //设置控制卡adapter
        mCtrlCardAdapter = new CtrlVersionAdapter(this, mCtrlCardList, 0);
        mCtrlList.setAdapter(mCtrlCardAdapter);

        //设置输入卡adapter
        mInCardAdapter = new CtrlVersionAdapter(this, mInCardList, 1);
        mIncardList.setAdapter(mInCardAdapter);

        //设置输出卡adapter
        mOutCardAdapter = new CtrlVersionAdapter(this, mOutCardList, 2);
        mOutcardList.setAdapter(mOutCardAdapter);
    }



    /**
     * Sends {Qver} after 100 ms if connected, then checks at 3 s and calls itself again while
     * mGetRcv is still false, so the query repeats every 3 s until a 0x132 reply arrives or the
     * screen pauses. Each call, including one from the refresh button, starts its own chain.
     */
    private void SendMsg(){
        //默认0.1s后发送查询版本的消息
        mQueryHandler.postDelayed(new Runnable() {
            public void run() {
                // While disconnected the query is skipped. The 3 s check below still reschedules,
                // so the query is sent once the client reports connected.
                if (mClientThread.isConnect){
                    if (Config.mLog_STA) Log.e(TAG, "onResume: 查询版本信息");
                    mGetRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qver}";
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

    //处理接收到的消息
    private void getVersionDate(final String[] mStrTmp){

        // Rebuilds all four lists from one reply. Because they are cleared first, a reply with no
        // usable segment leaves only the app-version row, and earlier card rows disappear.
        mSoftCardList.clear();
        mCtrlCardList.clear();
        mInCardList.clear();
        mOutCardList.clear();

        // Each segment is parsed three times, once per card kind, each in its own try so a missing
        // ctrlcard does not stop incard or outcard from being read. For example, a segment with
        // ctrlcard and two incard entries but no outcard yields one control row, two input rows
        // and one logged exception.
        for (int i = 0; i < mStrTmp.length; i++) {
            //处理控制卡的版本
            try {
                JSONObject joData = new JSONObject(mStrTmp[i]);
                JSONObject joVersion = joData.getJSONObject("VersionInfo");
                JSONObject joCtrlCard = joVersion.getJSONObject("ctrlcard");
                if (joCtrlCard != null){
                    // A missing key throws JSONException, which skips the control card for this
                    // segment and moves on to the input cards.
                    String hw = joCtrlCard.getString("hw");
                    String mcu = joCtrlCard.getString("mcu");
                    String fpga = joCtrlCard.getString("fpga");

                    Log.e(TAG, "setVersionDate: ctrlcard   hw = " + hw + " mcu = " + mcu + " fpga = " + fpga);

                    CtrlCardVersionJson ctrlVersion = new CtrlCardVersionJson(); //实例控制卡状态对象
                    ctrlVersion.setHw(hw);
                    ctrlVersion.setMcu(mcu);
                    ctrlVersion.setFpga(fpga);

                    mCtrlCardList.add(ctrlVersion);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //处理输入卡
            try {
                JSONObject joData = new JSONObject(mStrTmp[i]);
                JSONObject joVersion = joData.getJSONObject("VersionInfo");
                JSONArray jaIncard = joVersion.getJSONArray("incard");
                if (jaIncard != null){
                    // Adds one row per array element, in array order. If an element lacks a key,
                    // rows already added stay and the rest of that array is skipped.
                    for (int j = 0; j < jaIncard.length(); j++){
                        JSONObject joCard = jaIncard.getJSONObject(j);
                        int ch = joCard.getInt("ch");
                        String hw = joCard.getString("hw");
                        String mcu = joCard.getString("mcu");
                        String fpga = joCard.getString("fpga");

                        Log.e(TAG, "setVersionDate: incard   ch = " + ch
                                + " hw = " + hw + " mcu = " + mcu + " fpga = " + fpga);

                        InCardVersionJson inCardVersionJson = new InCardVersionJson();
                        inCardVersionJson.setCh(ch);
                        inCardVersionJson.setHw(hw);
                        inCardVersionJson.setMcu(mcu);
                        inCardVersionJson.setFpga(fpga);

                        mInCardList.add(inCardVersionJson);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //处理输出卡
            try {
                JSONObject joData = new JSONObject(mStrTmp[i]);
                JSONObject joVersion = joData.getJSONObject("VersionInfo");
                JSONArray jaOutcard = joVersion.getJSONArray("outcard");
                if (jaOutcard != null){
                    // Same rule as the input cards: a bad element ends this array but keeps
                    // earlier rows.
                    for (int j = 0; j < jaOutcard.length(); j++){
                        JSONObject joCard = jaOutcard.getJSONObject(j);
                        int ch = joCard.getInt("ch");
                        String hw = joCard.getString("hw");
                        String mcu = joCard.getString("mcu");
                        String fpga = joCard.getString("fpga");

                        Log.e(TAG, "setVersionDate: outcard   ch = " + ch
                                + " hw = " + hw + " mcu = " + mcu + " fpga = " + fpga);

                        InCardVersionJson outCardVersionJson = new InCardVersionJson();
                        outCardVersionJson.setCh(ch);
                        outCardVersionJson.setHw(hw);
                        outCardVersionJson.setMcu(mcu);
                        outCardVersionJson.setFpga(fpga);

                        mOutCardList.add(outCardVersionJson);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The app-version row is added after all card parsing, so the software list holds exactly
        // one row after each call.
        SoftVersion softVersion = new SoftVersion();
        softVersion.setVer(mVersionName);
        mSoftCardList.add(softVersion);
        // The lists were changed without notifying; this single refresh makes all four ListViews
        // redraw.
        setVersionShow();

    }

    /** 获取当前应用的版本号
     * @param mContext 上下文
     * @return 返回版本号
     */
    private String getAppVersionName(Context mContext) {
        // Looks up this app's own package. On NameNotFoundException it logs and returns null.
        String versionName = null;
        try {
            PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    private void setVersionShow(){
        mSoftAdapter.notifyDataSetChanged();
        mCtrlCardAdapter.notifyDataSetChanged();
        mInCardAdapter.notifyDataSetChanged();
        mOutCardAdapter.notifyDataSetChanged();
    }

    /**
     * 按钮点击事件
     * @param v 控件
     */
    public void ClickBtn(View v){
        // Bound from the layout by id: back closes the screen, and refresh starts a new query.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.renovate:
                SendMsg();
                break;
        }
    }

    //handler处理类
    public class MyHandler extends Handler {

        // WeakReference to the outer class's instance.
        private final WeakReference<QueryVersion> mActivity;

        public MyHandler(QueryVersion activity) {
            mActivity = new WeakReference<QueryVersion>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is read before the code is checked, so every message handled here needs a
            // non-null obj, including codes that are then ignored.
            String str = msg.obj.toString();
            String[] mStrTmp = str.split("\r\n"); /* 拆分包的更新 */

            // Only code 0x132 is acted on; any other code is ignored after the split.
            switch (msg.what){
                case 0x132:
                    // Only the first 0x132 reply after a query is applied. mGetRcv is cleared again
                    // only when a query is sent.
                    if (mGetRcv == false){
                        if (Config.mLog_STA) Log.e(TAG, "handleMessage: 获取版本信息" + str);
                        //处理接收到的版本信息
                        getVersionDate(mStrTmp);
                        mGetRcv = true;
                    }
                    break;
            }
        }
    }

    /**
     * Renders one of the four lists. getItemId gives 0 for every row, and rows are recycled
     * through a ViewHolder stored as the view's tag.
     */
    public class CtrlVersionAdapter extends BaseAdapter {

        Activity activity;
        public ArrayList list;
        int mType;  //0: 控制卡   1: 输入卡  2: 输出卡  3: 控制软件及版本号

        public CtrlVersionAdapter(Activity act, ArrayList list, int type) {
            super();
            this.activity = act;
            this.list = list;
            this.mType = type;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            LayoutInflater inflater = activity.getLayoutInflater();

            // A recycled view already holds its ViewHolder, so the four view lookups happen only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.version_list_item, null);

                holder = new ViewHolder();
                holder.ComponentsName = (TextView) convertView.findViewById(R.id.components_name);
                holder.HwVersion = (TextView) convertView.findViewById(R.id.hw_version_text);
                holder.FpgaVersion = (TextView) convertView.findViewById(R.id.fpga_version_text);
                holder.McuVersion = (TextView) convertView.findViewById(R.id.mcu_version_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // mType must match the list's element class, or the cast below throws
            // ClassCastException. For example, type 1 over the control-card list would fail on the
            // first row.
            if (mType == 0){
                CtrlCardVersionJson model = (CtrlCardVersionJson) list.get(position);
                holder.ComponentsName.setText(getResources().getString(R.string.control_card));
                holder.HwVersion.setText(getResources().getString(R.string.hardware) + " V" + model.getHw());
                holder.FpgaVersion.setText("FPGA V" + model.getFpga());
                holder.McuVersion.setText("MCU V" + model.getMcu());

            } else if (mType == 1){
                InCardVersionJson model = (InCardVersionJson) list.get(position);
                holder.ComponentsName.setText(getResources().getString(R.string.input_card) + " " + model.getCh());
                holder.HwVersion.setText(getResources().getString(R.string.hardware) + " V" + model.getHw());
                holder.FpgaVersion.setText("FPGA V" + model.getFpga());
                holder.McuVersion.setText("MCU V" + model.getMcu());

            } else if (mType == 2){
                InCardVersionJson model = (InCardVersionJson) list.get(position);
                holder.ComponentsName.setText(getResources().getString(R.string.output_card) + " " + model.getCh());
                holder.HwVersion.setText(getResources().getString(R.string.hardware) + " V" + model.getHw());
                holder.FpgaVersion.setText("FPGA V" + model.getFpga());
                holder.McuVersion.setText("MCU V" + model.getMcu());

            } else if (mType == 3){
                SoftVersion model = (SoftVersion) list.get(position);
                holder.ComponentsName.setText(getResources().getString(R.string.control_software) + " ");
                holder.HwVersion.setText("V" + model.getVer());
            }

            return convertView;
        }

        private class ViewHolder {
            TextView ComponentsName;
            TextView HwVersion;
            TextView FpgaVersion;
            TextView McuVersion;
        }
    }

    /**
     * Holds the app version string for the single software row; getVersionDate fills it from
     * getAppVersionName.
     */
    private class SoftVersion {
        private String ver;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }
    }
}
