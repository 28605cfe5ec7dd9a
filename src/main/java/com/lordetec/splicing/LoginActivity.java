/*
 * Runs a login screen and a network-settings panel that share one layout and switch by view
 * visibility. Login checks the typed name and password against the local user database, then
 * starts a TCP client and moves to MainActivity2 only when MyHandler receives message 0x132 in
 * reply to the query. The settings panel sends a UDP broadcast search, fills a device list from
 * the JSON replies MyHandler receives, and can broadcast new network parameters or store a chosen
 * IP and port in shared preferences. Both network clients are given myHandler, so their results
 * reach the views on the main thread.
 */
package com.lordetec.splicing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import ch.ielse.view.SwitchView;

import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.utils.DevicesInfo;
import com.lordetec.splicing.utils.LogcatHelper;
import com.lordetec.splicing.utils.TCPClientThread;
import com.lordetec.splicing.utils.UDPClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lordetec.splicing.utils.Config.CONNECT_IP;
import static com.lordetec.splicing.utils.Config.CONNECT_PORT;
import static com.lordetec.splicing.utils.Config.CloseInput;
import static com.lordetec.splicing.utils.Config.LOGIN_PREF;
import static com.lordetec.splicing.utils.Config.LOGIN_PWD;
import static com.lordetec.splicing.utils.Config.LOGIN_USER_NAME;
import static com.lordetec.splicing.utils.Config.REB_PWD;
import static com.lordetec.splicing.utils.Config.SEARCH_IP;
import static com.lordetec.splicing.utils.Config.mLog_STA;

public class LoginActivity extends Activity {
    String TAG = "LoginActivity";
    private EditText mLoginUser;
    private EditText mLoginPwd;
    SharedPreferences  mLogin_pref;

    private SwitchView mSwitchView;
    private RelativeLayout mLoginView;
    private RelativeLayout mNetWorkSetting;
    private LinearLayout mSeniorView;
    private ListView mDeviceListView;
    private DevicesListAdapter mDevicesAdapter;
    private EditText mConnectIP;
    private EditText mConnectPort;
    private EditText mSelIP;
    private EditText mSelMask;
    private EditText mSelGateway;
    private EditText mSelMac;
    /**
     * Raw list of DevicesInfo shared by reference with mDevicesAdapter; clearing or adding here
     * changes the rows after the next notifyDataSetChanged.
     */
    private ArrayList devices_list;

    private LogcatHelper mLog;


    private UserInfoDao mDao;

    /**
     * Broadcast address of the UDP search, from the SEARCH_IP setting. Its default, the limited
     * broadcast address, reaches every device on the local segment without knowing its subnet.
     */
    private String  mHostIP = "255.255.255.255";
    /**
     * Holds the IP of the most recent search reply whose success was 1.
     */
    private String mDeviceIP = "";
    /**
     * Mirrors the REB_PWD preference; SavePwd keeps the typed password only while this is true.
     */
    private boolean mRmb_pwd = false;

    /**
     * Milliseconds QueryNet waits for message 0x132 before it shows the network warning.
     */
    private int mTcpTimeOut = 5000;
    /**
     * Created once and reused; each QueryNet call starts a new Thread over this same Runnable.
     */
    private TCPClientThread mClientThread;
    /**
     * Set only by message 0x132. QueryNet's delayed check reads it to decide whether to warn.
     */
    private boolean mGetNetRcv = false;

    /**
     * Built and started on first use and then reused; set back to null when a search broadcast
     * throws, so the next search builds a new one.
     */
    private UDPClient client = null;
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Row number for the next found device, starting at 1; searchDevices resets it before each
     * search.
     */
    private int mDeviceNO = 1;


    /**
     * Time of the first of the openLog taps that CLICK_COUNT counts.
     */
    private long mClickTime = 0;
    private static int REQUEST_PERMISSION_CODE = 1;
    private static String[] PERMISSIONS_STORAGE =
            { "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",};
    private int CLICK_COUNT = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Asks for storage access only above API level 21 and only when write access is not yet
        // granted; the result is only logged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
        }
        mLogin_pref = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);
        // A stored SEARCH_IP replaces the broadcast default; without one the field keeps
        // 255.255.255.255.
        mHostIP = mLogin_pref.getString(SEARCH_IP, mHostIP);

        mLoginView = findViewById(R.id.login_view);
        mNetWorkSetting = findViewById(R.id.net_setting);
        mSeniorView = findViewById(R.id.senior);

        if (mLog == null){
            mLog = LogcatHelper.getInstance(this);
        }
        // Log capture starts 200 ms after creation on the main looper; onDestroy stops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLog.start();
            }
        },200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_CODE){
            for (int i=0;i<permissions.length;i++){
                // grantResults is indexed in step with permissions, so each line pairs a
                // permission with its grant code.
                Log.e(TAG, "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the fields reload from preferences each time and a new
        // UserInfoDao, device list and adapter are built.
        initLoginView();
    }

    @Override
    protected void  onDestroy(){
        mLog.stop();
        if (mLog_STA) {
            Log.e(TAG, "onDestroy: ");
        }
        super.onDestroy();
    }

    private void initLoginView(){
        if (mLog_STA) {
            float dm = Resources.getSystem().getDisplayMetrics().density;
            float w = Resources.getSystem().getDisplayMetrics().widthPixels;
            float h = Resources.getSystem().getDisplayMetrics().heightPixels;
            Log.e(TAG, "initLoginView: dm = " + dm + " w = " + w + " h = " + h);
        }
        mDao = new UserInfoDao(this);
        mLoginUser = (EditText) findViewById(R.id.login_username);
        mLoginPwd = (EditText) findViewById(R.id.login_password);
        mSwitchView = (SwitchView) findViewById(R.id.password_button);
        // Each toggle writes REB_PWD, updates mRmb_pwd and calls SavePwd, so the stored password
        // is written or blanked at once. One editor is made per listener and reused by both
        // callbacks.
        mSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            SharedPreferences.Editor editor = mLogin_pref.edit();
            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                editor.putBoolean(REB_PWD,true);
                mRmb_pwd = true;
                editor.commit();
                SavePwd();
            }
            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                editor.putBoolean(REB_PWD,false);
                mRmb_pwd = false;
                editor.commit();
                SavePwd();
            }
        });
        mRmb_pwd = mLogin_pref.getBoolean(REB_PWD,false);
        mSwitchView.setOpened(mRmb_pwd);
        // The name field shows "admin" when no name is stored.
        mLoginUser.setText(mLogin_pref.getString(LOGIN_USER_NAME,"admin"));
        // The password field is refilled only with remember-password on; otherwise it is emptied
        // on every resume.
        if (mRmb_pwd){
            mLoginPwd.setText(mLogin_pref.getString(LOGIN_PWD,""));
        }else {
            mLoginPwd.setText("");
        }
        initNetworkSettingView();
    }

    /**
     * Both fields must be non-empty. A name found in the database must match its stored password
     * exactly; a wrong password clears the field. A match returns early, so CloseInput at the end
     * runs on the failure paths and on the admin path.
     */
    public void Login(View view){
        if (!TextUtils.isEmpty(mLoginUser.getText().toString()) && !TextUtils.isEmpty(mLoginPwd.getText().toString())){
            UserInfo userInfo = mDao.findByName(mLoginUser.getText().toString());
            if(userInfo != null) {// 检查用户名
                String pwd = userInfo.getPassword();
                if (pwd.equals(mLoginPwd.getText().toString())){
                    QueryNet();
                    return;
                }else {
                    mLoginPwd.setText("");
                    Toast.makeText(this, getResources().getString(R.string.user_error), Toast.LENGTH_SHORT).show();
                }
            }else {
                // A name not in the database goes on only as admin with the fixed check below; any
                // other name clears the password and shows enter_user.
                if (mLoginUser.getText().toString().equals("admin")){
                    if (mLoginPwd.getText().toString().equals("588")){
                        QueryNet();
                    }else {
                        mLoginPwd.setText("");
                        Toast.makeText(this, getResources().getString(R.string.user_error), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    mLoginPwd.setText("");
                    Toast.makeText(this, getResources().getString(R.string.enter_user), Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            Toast.makeText(this, getResources().getString(R.string.enter_user), Toast.LENGTH_SHORT).show();
        }
        CloseInput(this);
    }

    private void initNetworkSettingView(){
        mConnectIP = findViewById(R.id.connect_ip);
        mConnectPort = findViewById(R.id.connect_port);
        mSelIP = findViewById(R.id.sel_ip);
        mSelMask = findViewById(R.id.sel_mask);
        mSelGateway = findViewById(R.id.sel_gateway);
        mSelMac = findViewById(R.id.sel_mac);
        mDeviceListView = findViewById(R.id.devices_list);
        // A fresh list and adapter per call drop earlier search results whenever the activity
        // resumes.
        devices_list = new ArrayList<DevicesInfo>();
        mDevicesAdapter = new DevicesListAdapter(this,devices_list);
        mDeviceListView.setAdapter(mDevicesAdapter);
        // Tapping a row copies its IP and port into the connect fields; the mask, gateway and MAC
        // fields are filled only while the advanced panel is not GONE.
        mDeviceListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DevicesInfo itemAtPosition = (DevicesInfo) mDeviceListView.getItemAtPosition(position);
                mConnectIP.setText(itemAtPosition.getIp());
                mConnectPort.setText(String.valueOf(itemAtPosition.getPort()));
                if (mSeniorView.getVisibility() != View.GONE){
                    mSelIP.setText(itemAtPosition.getIp());
                    mSelMask.setText(itemAtPosition.getSubmask());
                    mSelGateway.setText(itemAtPosition.getGateway());
                    mSelMac.setText(itemAtPosition.getMac());
                }
            }
        });
    }

    /**
     * Login completes only once the device answers. This starts the client, sends "{Qnet}" after
     * 100 ms if connected, and warns after mTcpTimeOut unless message 0x132 arrived first.
     */
    private void QueryNet(){
        if (mClientThread == null){
            mClientThread = new TCPClientThread(this,myHandler);
        }
        new Thread(mClientThread).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    // Checked 100 ms after the thread starts; if it is not connected by then
                    // nothing is sent, and the later check shows the network warning.
                    if (mClientThread.isConnect) {
                        if (mLog_STA) {
                            Log.e(TAG, "QueryNet: 查询网络");
                        }
                        // Cleared when the query is sent. Only message 0x132 sets it again.
                        mGetNetRcv = false;
                        Message message = new Message();
                        message.obj = "{Qnet}";
                        mClientThread.sendHandler.sendMessage(message);
                    }
            }
        },100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: if 0x132 arrives at 800 ms the flag is true and no toast appears; if it
                // never arrives the check_network toast appears at 5000 ms.
                if (!mGetNetRcv) {        //查询网络超时
                    if (mLog_STA) {
                        Log.e(TAG, "run: 查询网络超时");
                    }
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
            }
        },mTcpTimeOut);
    }

    /**
     * Stops the TCP client before leaving and saves the credentials by the remember flag. This
     * activity is not finished, so going back returns here and onResume reloads the fields.
     */
    private void EnterMainActivity(){

        if (mClientThread != null){
            mClientThread.stopClient();
        }
        SavePwd();

        Intent i = new Intent(this,MainActivity2.class);
        startActivity(i);
    }

    /**
     * Writes only when both fields are non-empty. The name is always saved; the password is saved
     * when mRmb_pwd is true and stored as "" otherwise. commit writes synchronously.
     */
    private void SavePwd(){
        if (!TextUtils.isEmpty(mLoginUser.getText().toString()) && !TextUtils.isEmpty(mLoginPwd.getText().toString())){
            SharedPreferences.Editor editor = mLogin_pref.edit();
            editor.putString(LOGIN_USER_NAME,mLoginUser.getText().toString());
            if (mRmb_pwd){
                editor.putString(LOGIN_PWD,mLoginPwd.getText().toString());
            }else {
                editor.putString(LOGIN_PWD,"");
            }
            editor.commit();
        }
    }

    public void checkSetting(View view){
        mNetWorkSetting.setVisibility(View.VISIBLE);
        mLoginView.setVisibility(View.GONE);
        // Only the IP is refilled from preferences, with "" as default; the port field keeps its
        // current text.
        mConnectIP.setText(mLogin_pref.getString(CONNECT_IP,""));
        CloseInput(this);
    }

    public void searchDevices( View view){
        // The list is emptied before the broadcast so it shows only this round's replies, which
        // arrive later as message 1.
        devices_list.clear();
        if (client == null){
            client = new UDPClient();
            client.uiHandler = myHandler;
            client.start();
        }
        try{
            client.sendBroadcast("{Qnet}",mHostIP);
        }catch (Exception e){
            // Dropping the client makes the next search create and start a new one.
            client = null;
            Log.e(TAG, "searchDevices: " + e.toString());
        }
        mDevicesAdapter.notifyDataSetChanged();
        mDeviceNO = 1;
        CloseInput(this);
    }

    public void setConnectDevice(View view){
        CloseInput(this);
        // Both fields must be non-empty, and only the IP format is checked; the port is stored as
        // typed.
        if (mConnectIP.getText().length() >0 && mConnectPort.getText().length() >0){
            boolean isIp = isCorrectIp(mConnectIP.getText().toString());
            if (isIp){
                SharedPreferences.Editor editor = mLogin_pref.edit();
                editor.putString(CONNECT_IP,mConnectIP.getText().toString());
                editor.putString(CONNECT_PORT,mConnectPort.getText().toString());
                editor.commit();
                // Passing null works because cancelSetting never reads its view; it returns to the
                // login panel after saving.
                cancelSetting(null);
            }else {
                Toast.makeText(this, getResources().getString(R.string.enter_ip), Toast.LENGTH_LONG).show();
            }
        }else {//err
            Toast.makeText(this, getResources().getString(R.string.enter_ip_port), Toast.LENGTH_LONG).show();
        }
    }

    public boolean isCorrectIp(String ip){
        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(ip);
        if (m.matches()){
            return true;
        }else {
            return false;
        }
    }


    public void cancelSetting(View view){
        CloseInput(this);
        mNetWorkSetting.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);
        // Hiding the advanced panel here means the settings panel always reopens with it closed.
        mSeniorView.setVisibility(View.GONE);
    }

    public void showSeniorView(View view){
        CloseInput(this);
        if (mSeniorView.getVisibility() != View.VISIBLE){
            mSeniorView.setVisibility(View.VISIBLE);
        }else {
            mSeniorView.setVisibility(View.GONE);
        }
    }

    public void modifyDevicesInfo(View view){
        CloseInput(this);
        String ip = mSelIP.getText().toString();
        String mask = mSelMask.getText().toString();
        String gateway = mSelGateway.getText().toString();
        String mac = mSelMac.getText().toString();
        if (ip.length() > 0 && isCorrectIp(ip) && mask.length()>0 && gateway.length()> 0){
            if (client == null){
                client = new UDPClient();
                client.uiHandler = myHandler;
                client.start();
            }
            String jsonString = "{Setnet:"+ip+","+mac+","+mask+","+gateway+",5000}";
            client.sendBroadcast(jsonString,mHostIP);
        }else {
            Toast.makeText(this, getResources().getString(R.string.enter_ip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends one numbered DevicesInfo and returns the shared list. The number uses the value
     * before the increment, so the first device of a search gets "1". Callers must call
     * notifyDataSetChanged to show it.
     */
    public List getDevicesInfo(String ip,int port,String mask,String gateway,String mac){
        String num = String.valueOf(mDeviceNO++);

        DevicesInfo info = new DevicesInfo();
        info.setNum(num);
        info.setIp(ip);
        info.setPort(port);
        info.setSubmask(mask);
        info.setGateway(gateway);
        info.setMac(mac);
        devices_list.add(info);
        return devices_list;
    }

    /**
     * Five taps, the fifth within 2000 ms of the first, turn on mLog_STA. The fifth tap resets the
     * counter to 0 either way, so slow taps can start again.
     */
    public void openLog(View view) {
        CLICK_COUNT++;
        if (CLICK_COUNT ==1) {
            mClickTime = System.currentTimeMillis();
        }else if (CLICK_COUNT == 5){
            // Example: first tap at 0 ms and fifth at 1800 ms turns logging on; a fifth tap at
            // 2500 ms only resets the count.
            long t = System.currentTimeMillis() - mClickTime;
            CLICK_COUNT = 0;
            if (t <= 2000){
                mLog_STA = true;
                Toast.makeText(this, "打开log", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created during field setup, so it is bound to the main looper and may touch views. Message 1
     * carries search replies, 2 the Setnet reply, and 0x132 means the network query was answered.
     */
    public class MyHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;
        public MyHandler(LoginActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String readConfig = "";
            switch (msg.what){
                case 1:
                    readConfig = msg.obj.toString();
                    int success;
                    String ip="",submask="",gateway="",mac="";
                    int port = 0;
                    // One message may hold several replies split by CRLF; each line is parsed on
                    // its own.
                    String[] lines = readConfig.split("\r\n");
                    for (int i=0;i<lines.length;i++){
                        try {
                            // The two parses are independent. If netprop is missing, ip and the
                            // rest keep the previous line's values or their empty defaults, and a
                            // success of 1 still adds a row with them.
                            JSONObject object = new JSONObject(lines[i]);
                            JSONObject net = object.getJSONObject("netprop");
                            ip = net.getString("ip");
                            submask = net.getString("submask");
                            gateway = net.getString("gateway");
                            port = net.getInt("port");
                            mac = net.getString("mac");

                            if (mLog_STA) {
                                Log.e(TAG, "readConfig: \n ip = " + ip + "\n submask = " + submask + "\n gateway = " + gateway +
                                        "\n port = " + port + "\n mac = " + mac);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject reply = new JSONObject(lines[i]);
                            success = reply.getInt("success");
                            if (mLog_STA) {
                                Log.e(TAG, "搜索设备:  success = " + success);
                            }
                            if (success == 1){
                                // Each answering device is added; searchDevices empties the list
                                // before each search.
                                getDevicesInfo(ip,port,submask,gateway,mac);
                                mDevicesAdapter.notifyDataSetChanged();
                                mDeviceIP = ip;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    try {
                        // The modify_sus toast is shown whenever success parses, whatever its
                        // value; only success 1 starts a new search 2000 ms later.
                        JSONObject reply = new JSONObject(msg.obj.toString());
                        success = reply.getInt("success");
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.modify_sus), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "修改网络参数:  success = " + success);
                        if (success == 1){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchDevices(null);
                                }
                            },2000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x132:
                    mGetNetRcv = true;
                    // Stops the TCP client and opens the main screen; the flag set first stops
                    // QueryNet's delayed warning.
                    EnterMainActivity();
                    break;
            }
        }
    }

    /**
     * Displays the list it is given by reference, so changes to devices_list show after
     * notifyDataSetChanged.
     */
    public class DevicesListAdapter extends BaseAdapter {
        public ArrayList list;
        Activity activity;

        public DevicesListAdapter(Activity activity, ArrayList list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener finds items by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder holder;
            // Inflates a row only when there is no recycled view and keeps its TextViews in the
            // tag, so recycled rows skip the findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.devices_list_item, null);
                holder = new ViewHolder();
                holder.txtNum = (TextView) view.findViewById(R.id.num_Text);
                holder.txtIP = (TextView) view.findViewById(R.id.ip_Text);
                holder.txtPort = (TextView) view.findViewById(R.id.port_Text);
                holder.txtMask = (TextView) view.findViewById(R.id.mask_Text);
                holder.txtGateway = (TextView) view.findViewById(R.id.gateway_Text);
                holder.txtMac = (TextView) view.findViewById(R.id.mac_Text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            DevicesInfo devicesInfo = (DevicesInfo) list.get(position);

            holder.txtNum.setText(devicesInfo.getNum());
            holder.txtIP.setText(devicesInfo.getIp());
            // The int port is turned into a String because setText(int) would treat it as a string
            // resource id.
            holder.txtPort.setText(String.valueOf(devicesInfo.getPort()));
            holder.txtMask.setText(devicesInfo.getSubmask());
            holder.txtGateway.setText(devicesInfo.getGateway());
            holder.txtMac.setText(devicesInfo.getMac());

            return view;
        }

        private class ViewHolder {
            TextView txtNum;
            TextView txtIP;
            TextView txtPort;
            TextView txtMask;
            TextView txtGateway;
            TextView txtMac;
        }
    }
}
