/*
 * Lets a user view and edit the splicing screens of a device reached over TCP: it queries output
 * cards and screens, draws the current screen as a grid of cells, and maps an output onto a cell
 * by drag and drop. onResume sends the output-card query, and the reply to it triggers the screen
 * query. Every 3 s sendMsg repeats the query until both mGetOutRcv and mGetScreenRcv are set.
 * MyHandler parses replies into mOutputChildList, mScreenList and mRectPara, and SetVideoFrame
 * lays out cells from those lists plus the shared mSid, mGridRow, mGridColumn and mCurIndex, which
 * most methods read or write. Commands for creating, deleting, renaming, clearing, switching and
 * mapping are built as brace-wrapped text and handed to the client thread's sendHandler, and go
 * out only while the client reports a connection.
 */
package com.lordetec.splicing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetec.splicing.adapter.OutputGroupAdapter;
import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.json.OutCardInformation;
import com.lordetec.splicing.json.RectParaJson;
import com.lordetec.splicing.json.ScreenInfoJson;
import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.TCPClientThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenConfigActivity extends Activity {

    private String TAG = "ScreenConfigActivity";

    private Context mContext;

    /**
     * Written at the end of SetVideoFrame, where the on-screen position overwrites the in-window
     * one just stored.
     */
    private int[] location = new int[2];   //界面控件坐标

    /**用来装载各个控件当前的坐标数据*/
    private Rect mVideoLayoutRect;

    /**输出卡父节点名称标签*/
    private List<String> mOutputGroup = new ArrayList<>();
    /**输出卡子节点数据列表*/
    private List<OutCardInformation> mOutputChildList = new ArrayList<>();
    /**输出通道选中索引*/
    private OutCardInformation mSelOutCard;
    /**输出通道数据列表适配器**/
    private OutputGroupAdapter mOutputListAdapter;

    /**
     * Set true in onResume and false in onDestroy; the 3 s check in sendMsg re-sends its query
     * only while this is true, so it also ends the retry loop.
     */
    private boolean mInitView = false;

    /**用户信息Dao*/
    private UserInfoDao mDao;
    /**用户信息存储**/
    private SharedPreferences mUserSp;

    //设备管理界面控件
    private ExpandableListView mOutputList; // 输出通道列表
    /**
     * Rebuilt by setScreenBtnView with one column per screen in mScreenList.
     */
    private GridView mScreenBtnGrid;              //大屏按钮列表

    /**
     * Built while the activity is constructed on the main thread, so replies posted to it by the
     * client thread run on the UI thread and may touch views.
     */
    private Handler myHandler = new MyHandler(this);
    /**
     * Its isConnect flag gates every outgoing command, and its sendHandler takes the command text
     * in Message.obj.
     */
    private TCPClientThread mClientThread;
    /**
     * Cleared before each screen query and by SetSrect, set once a screen reply is parsed; while
     * it is true, later screen replies are ignored.
     */
    private Boolean mGetScreenRcv = false;
    /**
     * Cleared before each output-card query and set once that reply has been parsed.
     */
    private Boolean mGetOutRcv = false;

    /**
     * Number of the screen shown in the grid; it selects which rects in mRectPara belong to it and
     * which button is highlighted.
     */
    private int mSid = 1;                      //大屏号
    private int mGridRow = 3;                  //大屏显示网络 行数
    private int mGridColumn = 3;               //大屏显示网络 列数
    /**
     * Running cell label; SetVideoFrame adds one per cell without resetting it, so every caller
     * sets it to 0 first or the labels keep counting from the last grid.
     */
    private int screenNum = 0;                  //单个小网格号数
    private int mScreenWidth = 0;              //大屏显示网格宽
    private int mScreenHeight = 0;             //大屏显示网格高

    /**
     * One bean per screen in the last screen reply, in received order; the button grid adapter
     * holds this same list object.
     */
    private List<ScreenInfoJson.ScreenInfoBean> mScreenList = new ArrayList<>();
    /**
     * Rects of every screen, not only the current one, so each reader filters by getSid() == mSid.
     */
    private List<RectParaJson.RectParaBean> mRectPara = new ArrayList<>();
    /**
     * Highest rect Index of the current screen; a drop increments it to choose the Index of the
     * new rect.
     */
    private int mCurIndex = 0;                                      // 当前索引号
    private String mSelScreenName = null;                   //当前大屏名称
    /**
     * Lowest screen number from 1 to 4 not in use, chosen when the create panel opens and used by
     * every command create_ok sends.
     */
    private int mCreateIndex = 0;                           //下一个大屏号

    //创建大屏界面
    private RelativeLayout mScreenCreateView;
    private EditText mCreateName;       //大屏名称
    private EditText mCreateRow;        //行数
    private EditText mCreateCol;        //列数
    private ArrayAdapter<String> mResChooseAdapter; //分辨率适配器
    private Spinner mResSpinner;     //分辨率下拉框
    private ScreenBtnAdapter adapter;       //大屏显示按钮适配器
    private EditText mHspacing;         //水平间隔
    private EditText mVspacing;         //垂直间隔
    private RadioGroup mTypeGroup;      //类型选择按钮组
    private RadioButton mType_LCD;      // LCD选择按钮
    private RadioButton mType_LED;      // LED选择按钮
    /**
     * Stays 0 until a radio button is picked, then 1 for LCD or 2 for LED; it is sent as the last
     * field of the Sprop command.
     */
    private int mCreateType = 0;        // 大屏类型

    //更改大屏名称
    private RelativeLayout mScreenRenameView;
    private EditText mScreenRename;

    //大屏网格
    private RelativeLayout mScreenLayout;
    /**
     * Holds the cell views and the ScreenView overlay; its size sets the scale factors and the
     * drop-to-cell mapping.
     */
    private RelativeLayout mVideoLayout;

    // 权限
    private int mScreen_Permission = 1;

    /**
     * Ratio of device pixels to layout pixels, set by getScreenMulitple and truncated to int when
     * SetVideoFrame places rects into cells.
     */
    private double sW = 4d;
    private double sH = 4d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_config);
        mContext = ScreenConfigActivity.this;
        // The client thread gets myHandler so that its replies come back to MyHandler as messages.
        mClientThread = new TCPClientThread(ScreenConfigActivity.this, myHandler);
        new Thread(mClientThread).start();

        // initView runs again in onResume, so views and the permission are looked up twice on
        // first start.
        initView();
    }

    /**
     * Function:
     *      初始化界面布局
     */
    private void initView() {
        mDao = new UserInfoDao(this);
        mUserSp = getSharedPreferences(Config.LOGIN_PREF, MODE_PRIVATE);
        //获取管理员登录信息
        String loginName = mUserSp.getString(Config.LOGIN_USER_NAME, "admin");
        UserInfo userInfo = mDao.findByName(loginName);
        // With no matching user the permission keeps its current value, which starts as 1 and so
        // allows delete, rename and clear.
        if (userInfo != null) {
            mScreen_Permission = userInfo.getScreen1();
            Log.e(TAG, "initView: screen = " + mScreen_Permission);
        }

        mScreenLayout = findViewById(R.id.screen_config_show_view);
        mVideoLayout = findViewById(R.id.screen_config_gridlayout);
        mOutputList = findViewById(R.id.expand_output);
        mScreenBtnGrid = findViewById(R.id.screen_config_grid);
        mScreenCreateView = findViewById(R.id.create_screen_layout);
        mScreenRenameView = findViewById(R.id.rename_screen_layout);
        mScreenRename = findViewById(R.id.screen_rename_ed);
        mCreateName = findViewById(R.id.create_screen_name);
        mCreateRow = findViewById(R.id.create_screen_row);
        mCreateCol = findViewById(R.id.create_screen_col);
        mHspacing = findViewById(R.id.screen_hspacing);
        mVspacing = findViewById(R.id.screen_vspacing);
        mTypeGroup = findViewById(R.id.radio_group);
        mType_LCD = findViewById(R.id.type_lcd);
        mType_LED = findViewById(R.id.type_led);
        // Re-set on every resume because initView runs again; the new listener replaces the old
        // one.
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.type_lcd:
                        mType_LCD.setChecked(true);
                        mType_LED.setChecked(false);
                        mCreateType = 1;    //液晶
                        break;

                    case R.id.type_led:
                        mType_LCD.setChecked(false);
                        mType_LED.setChecked(true);
                        // Last case of the switch, so reaching the end of the switch stands in for
                        // a break.
                        mCreateType = 2;      //LED
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before sendMsg, or the first 3 s check would not re-send.
        mInitView = true;
        initView();
        sendMsg();
    }

    /**
     * Posts two tasks on a main-thread Handler: the output-card query after 100 ms and a
     * completeness check after 3 s. Each failed check calls sendMsg again, which schedules another
     * check, so queries repeat about every 3 s until both replies are in or the activity is
     * destroyed.
     */
    private void sendMsg() {
        //发送查询输出卡信息
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // When not connected nothing is sent, but the 3 s check still runs and tries
                // again.
                if(mClientThread.isConnect){
                    if (Config.mLog_STA) Log.e(TAG, "onResume: 查询输出卡信息");
                    // Cleared just before the query so only a reply to this query marks the output
                    // cards as received.
                    mGetOutRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qoutprop}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                screenNum = 0;
            }
        }, 100);

        //              3秒后没有返回数据，重发查询
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(mInitView){
                    // The screen query is sent only after an output-card reply (or a 0x129
                    // message), so a missing screen reply is retried by starting again with the
                    // output-card query.
                    if (!(mGetOutRcv && mGetScreenRcv)) {
                        if (Config.mLog_STA) Log.e(TAG, "run: 数据未返回完全");
                        sendMsg();
                    }
                }
            }
        }, 3000);
    }

    /**
     * Queries the screens and their rects after a 100 ms delay; clearing mGetScreenRcv lets
     * MyHandler parse the next screen reply.
     */
    private void GetScreen() {
        //发送查询大屏信息
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(mClientThread.isConnect){
                    if (Config.mLog_STA) Log.e(TAG, "GetScreen: 查询大屏信息");
                    mGetScreenRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qrect}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                screenNum = 0;
            }
        }, 100);
    }

    /**
     * Function:
     *      退出当前界面
     */
    public void Exit(View view) {
        // Also wired as a view click handler, which is why it takes a View it never reads;
        // onKeyDown passes null.
        startActivity(new Intent(ScreenConfigActivity.this, MainActivity2.class));

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Exit(null);
        }
        // The back key still reaches super.onKeyDown after Exit has already called finish.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending 3 s check from re-sending once the activity is gone.
        mInitView = false;
        mClientThread.stopClient();
    }

    /**
     * Function:
     *      接收解析返回大屏、显示格数据
     * @param s 返回JSON字符串数组
     */
    private void setScreenData(String[] s) {
        // Both lists and mCurIndex are reset, so each reply replaces the previous data instead of
        // adding to it; each element of s is one CRLF-separated line of the reply.
        mScreenList.clear();
        mRectPara.clear();
        mCurIndex = 0;

        // Declared outside the loop, so a line whose ScreenInfo fails to parse reads its RectPara
        // with isCurrent left from the previous line.
        int isCurrent = 0;
        JSONObject screen_item;
        JSONArray rectType;
        for (int i = 0; i < s.length; i++) {
            try {
                // Any missing key throws JSONException and the whole screen entry is skipped; the
                // RectPara block below runs regardless.
                screen_item = new JSONObject(s[i]).getJSONObject("ScreenInfo");
                isCurrent = screen_item.getInt("isCurrent");
                int Index = screen_item.getInt("Index");
                int Row = screen_item.getInt("Row");
                int Col = screen_item.getInt("Col");
                int SubRow = screen_item.getInt("SubRow");
                int SubCol = screen_item.getInt("SubCol");
                int Hspacing = screen_item.getInt("Hspacing");
                int Vspacing = screen_item.getInt("Vspacing");
                int Mode = screen_item.getInt("Mode");
                int Type = screen_item.getInt("Type");
                int BKGvalid = screen_item.getInt("BKGvalid");
                String Res = screen_item.getString("Res");
                String name = screen_item.getString("Name");
                int Brightness = screen_item.getInt("Brightness");
                ScreenInfoJson.ScreenInfoBean screenInfoJson = new ScreenInfoJson.ScreenInfoBean();
                screenInfoJson.setIsCurrent(isCurrent);
                screenInfoJson.setIndex(Index);
                screenInfoJson.setRow(Row);
                screenInfoJson.setCol(Col);
                screenInfoJson.setSubRow(SubRow);
                screenInfoJson.setSubCol(SubCol);
                screenInfoJson.setHspacing(Hspacing);
                screenInfoJson.setVspacing(Vspacing);
                screenInfoJson.setMode(Mode);
                screenInfoJson.setType(Type);
                screenInfoJson.setBKGvalid(BKGvalid);
                screenInfoJson.setRes(Res);
                screenInfoJson.setName(name);
                screenInfoJson.setBrightness(Brightness);
                mScreenList.add(screenInfoJson);
                // The screen flagged current sets the grid; if several are flagged the last one
                // wins, and if none is, mSid and the grid size keep their old values.
                if (isCurrent == 1) {
                    mSid = Index;
                    mGridRow = Row;
                    mGridColumn = Col;
                    mSelScreenName = name;
                }
                if (Config.mLog_STA) Log.e(TAG, "获取大屏信息:  Name = " + name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The same line is parsed a second time for its RectPara array; a line without
                // that key throws here and adds no rects.
                JSONObject Rect_item = new JSONObject(s[i]);
                rectType = Rect_item.getJSONArray("RectPara");
                if (rectType != null) {
                    int mOutch = 0;
                    int mW = 0;
                    int mH = 0;
                    for (int j = 0; j < rectType.length(); j++) {
                        JSONObject rectItem = rectType.getJSONObject(j);
                        int Sid = rectItem.getInt("Sid");
                        int Index = rectItem.getInt("Index");
                        mOutch = rectItem.getInt("Outch");
                        int X = rectItem.getInt("X");
                        int Y = rectItem.getInt("Y");
                        mW = rectItem.getInt("W");
                        mH = rectItem.getInt("H");
                        int Spacing = rectItem.getInt("Spacing");
                        if (Config.mLog_STA) Log.e(TAG, "setScreenData: Index = " + Index);
                        RectParaJson.RectParaBean mRectParaBean = new RectParaJson.RectParaBean();
                        mRectParaBean.setSid(Sid);
                        mRectParaBean.setIndex(Index);
                        mRectParaBean.setOutch(mOutch);
                        mRectParaBean.setX(X);
                        mRectParaBean.setY(Y);
                        mRectParaBean.setW(mW);
                        mRectParaBean.setH(mH);
                        mRectParaBean.setSpacing(Spacing);
                        mRectPara.add(mRectParaBean);

                        // For the current screen mCurIndex tracks the largest Index seen; rect
                        // Indexes 1, 3, 2 give 1, then 3, and sW/sH are recomputed each time it
                        // grows.
                        if ((isCurrent == 1) && (Index > mCurIndex)) {
                            mCurIndex = Index;
                            getScreenMulitple();
                            if (Config.mLog_STA) Log.e(TAG, "setScreenData: mCurIndex = " + mCurIndex);
                        }
                    }
                    // Done per line that has a RectPara array; mW and mH are those of its last
                    // rect, or 0 when the array is empty.
                    screenNum = 0;
                    mVideoLayout.removeAllViews();
                    mScreenWidth = mGridRow * mW;
                    mScreenHeight = mGridColumn * mH;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The grid is drawn and the screen buttons rebuilt once, after all lines are read.
        SetVideoFrame(mGridRow, mGridColumn);
        setScreenBtnView();
    }

    /**
     * Function:
     *      获取当前大屏分辨率（LED）
     */
    private void getScreenMulitple() {
        // Uses W and H of the last rect belonging to mSid; with no such rect both stay 0 and so do
        // sW and sH.
        int sWidth = 0;
        int sHeight = 0;
        if (mRectPara.size() > 0) {
            for (int i = 0; i < mRectPara.size(); i++) {
                if (mRectPara.get(i).getSid() == mSid) {
                    sWidth = mRectPara.get(i).getW() * mGridColumn;
                    sHeight = mRectPara.get(i).getH() * mGridRow;
                }
            }
        }
        // For example, W 1920 with 3 columns gives 5760, and a 960 px layout gives sW 6. Cell
        // labels find a rect's cell with the whole part of this factor.
        sW = (double) sWidth / mVideoLayout.getWidth();
        // When the layout has no size yet, this double division gives Infinity or NaN instead of
        // throwing.
        sH = (double) sHeight / mVideoLayout.getHeight();
    }

    /**
     * Function:
     *      接收解析输出卡信息参数
     * @param s 输出卡信息
     */
    private void setOutPutList(String[] s) {
        // A single group header is used, taken from a string resource.
        mOutputGroup.clear();
        mOutputGroup.add(getResources().getString(R.string.output_port));

        mOutputChildList.clear();

        // The adapter is recreated before parsing and gets mRectPara as well; the cards parsed
        // below reach it through notifyDataSetChanged in loadOutputData.
        mOutputListAdapter = new OutputGroupAdapter(mContext, mOutputGroup, mOutputChildList, mRectPara);
        mOutputList.setAdapter(mOutputListAdapter);

        JSONArray outCards;
        for (int i = 0; i < s.length; i++) {
            try {
                JSONObject outCards_Item = new JSONObject(s[i]);
                outCards = outCards_Item.getJSONArray("Outcards");
                if (outCards != null) {
                    for (int j = 0; j < outCards.length(); j++) {
                        JSONObject outcard_item = outCards.getJSONObject(j);
                        int Index = outcard_item.getInt("Index");
                        int Sid = outcard_item.getInt("Sid");
                        int Type = outcard_item.getInt("Type");
                        int mSignal = outcard_item.getInt("Signal");
                        int mVideoMode = outcard_item.getInt("VideoMode");
                        String mName = outcard_item.getString("Name");
                        if (Config.mLog_STA) Log.e(TAG, "setOutPutList: index = " + Index + " sid = " + Sid);
                        OutCardInformation information = new OutCardInformation();
                        information.setIndex(Index);
                        information.setSid(Sid);
                        information.setType(Type);
                        information.setSignal(mSignal);
                        information.setVideoMode(mVideoMode);
                        information.setName(mName);
                        // Cards with Type 0 are left out, so positions in mOutputChildList do not
                        // match card Index values.
                        if (Type != 0) loadOutputData(information);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Expanding the only group triggers the expand listener, which collapses every other
        // group.
        mOutputList.expandGroup(0);
    }

    /**
     * Function:
     *      显示大屏按钮
     */
    private void setScreenBtnView() {
        // The grid gets num columns but width for num + 1 items; e.g. 3 screens with 120 px items
        // give a 480 px wide grid.
        int num = mScreenList.size();

        //根据分辨率改变按钮、列表布局
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int itemSize = (int) getResources().getDimension(R.dimen.screen_edit_btn_w);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize*(num + 1), LinearLayout.LayoutParams.MATCH_PARENT);
        mScreenBtnGrid.setLayoutParams(params); //设置GridView布局参数
        mScreenBtnGrid.setColumnWidth(itemSize); //设置列表项宽
        // Spacing is in pixels, not scaled by density.
        mScreenBtnGrid.setHorizontalSpacing(10); //设置列表项水平间距
        mScreenBtnGrid.setStretchMode(GridView.NO_STRETCH);
        mScreenBtnGrid.setNumColumns(num); //设置列数量=列表集合数

        adapter = new ScreenBtnAdapter(this, mScreenList);
        mScreenBtnGrid.setAdapter(adapter);         //设置适配器

        mScreenBtnGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch is requested by the screen's number, not its position; the grid
                // changes only when the device confirms it and MyHandler calls SxSuccess.
                int sid = mScreenList.get(position).getIndex();
                if (Config.mLog_STA) Log.e(TAG, "onClick: " + mScreenList.get(position).getName() + " index = " + sid);
                ScreenChange(sid);
            }
        });
    }

    /**
     * Function:
     *      大屏切换成功
     */
    private void SxSuccess(int index) {
        // index is a screen number, and numbers can have gaps after a deletion, so the screen is
        // found by its number. Nothing changes when no listed screen has it.
        for (ScreenInfoJson.ScreenInfoBean screen : mScreenList) if (screen.getIndex() == index) {
            mSid = screen.getIndex();   //更新Sid
            // Redrawing the buttons moves the highlight to the new mSid.
            adapter.notifyDataSetChanged();     //更新大屏列表
            screenNum = 0;       //单个小网格号
            // Reset so that SetVideoFrame recomputes it from the rects already held for the new
            // screen; no new query is sent.
            mCurIndex = 0;                                      // 当前索引号
            mSelScreenName = screen.getName(); //当前大屏名称
            mGridRow = screen.getRow();    // 行数
            mGridColumn = screen.getCol(); //列数
            // Runs after the new row and column counts are set, since the scale factors depend on
            // them.
            getScreenMulitple();
            screenNum = 0;
            mVideoLayout.removeAllViews();  //清空界面控件
            SetVideoFrame(mGridRow, mGridColumn);         //绘制网格
        }
    }

    /**
     * Function:
     *      大屏创建、删除、更名
     *  @param sid 大屏号，type 0 - 删除 1 - 创建, name 名称
     */
    private void ScreenConfig(int sid, int type, String name) {
        // type 0 deletes and 1 creates: sid 3 with type 1 gives "{Screat:3,1}". type 2 renames:
        // sid 3 with name "A" gives "{Rename:1,3,A}". When not connected nothing happens and the
        // rename panel stays as it is.
        if (mClientThread.isConnect) {
            if (Config.mLog_STA) Log.e(TAG, "大屏配置" + sid + " type = " + type);
            Message msg = new Message();
            if ((type == 0) || (type == 1)) {
                msg.obj = "{Screat:" + sid + "," + type + "}";
            } else if ((type == 2) && (name != null) && (name.length() > 0)) {
                msg.obj = "{Rename:" + 1 + "," + sid + "," + name +"}";
            }
            // Only a message that holds a command is sent. The rename panel is hidden either way.
            if (msg.obj != null) {
                mClientThread.sendHandler.sendMessage(msg);
            }
            mScreenRenameView.setVisibility(View.GONE);
        }
    }

    /**
     * Function:
     *      大屏切换
     *  @param sid 大屏号
     */
    private void ScreenChange(int sid) {
        // Numbers of 0 or less are not sent; sid 2 gives "{Sx:2}".
        if (mClientThread.isConnect && (sid > 0)) {
            if (Config.mLog_STA) Log.e(TAG, "切换大屏 " + sid);
            Message msg = new Message();
            msg.obj = "{Sx:" + sid + "}";
            mClientThread.sendHandler.sendMessage(msg);
        }
    }

    /**
     * Function:
     *      大屏清屏
     * @param sid 大屏号
     */
    private void ScreenClear(int sid) {

        // The 100 ms delay means commands sent directly in the same click go out first; in
        // create_ok the create, Sprop and rename commands precede the clear, and on delete the
        // delete precedes it.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (mClientThread.isConnect) {
                    if (Config.mLog_STA) Log.e(TAG, "cleanScreen: 清空大屏映射 " + mSid);
                    Message msg = new Message();
                    msg.obj = "{Sclear:" + sid + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        }, 100);
    }

    /**
     * Function:
     *      配置大屏属性（模式、间隔、类型）
     *
     * @param sid 大屏号
     * @param row   行数
     * @param col   列数
     * @param subRow    拼接大屏行数
     * @param subCol    拼接大屏列数
     * @param hspacing  水平间距
     * @param vspacing  垂直间距
     * @param type  大屏类型（液晶、LED）
     */
    private void SetSprop(int sid, int row, int col, int subRow, int subCol, int hspacing, int vspacing, int type) {
        // Fields are joined with commas, with a comma left before the closing brace: sid 2, 2
        // rows, 3 columns, spacing 0 and type 1 give "{Sprop:2,2,3,2,3,0,0,1,}".
        if (mClientThread.isConnect) {
            if (Config.mLog_STA) Log.e(TAG, "onResume: 大屏模式设置");
            Message msg = new Message();
            msg.obj = "{Sprop:"
                    + sid + ","
                    + row + ","
                    + col + ","
                    + subRow + ","
                    + subCol + ","
                    + hspacing + ","
                    + vspacing + ","
                    + type + ","
                    + "}";
            mClientThread.sendHandler.sendMessage(msg);
        }
    }

    /**
     * Function:
     *      输出卡映射大屏
     *  @param sid 大屏号
     *  @param outCh 输出通道
     *  @param index 大屏索引
     */
    private void SetSrect(int sid, int index, int outCh, int x, int y, int w, int h, int spacing) {
        // Clearing mGetScreenRcv lets the next screen reply be parsed, so the new mapping can show
        // up in the grid.
        if (mClientThread.isConnect) {
            if (Config.mLog_STA) Log.e(TAG, "大屏映射 Srect: " + mSid + "," + mCurIndex + "," + outCh + "," + x + "," + y + "," + w + "," + h + "," + spacing);
            mGetScreenRcv = false;
            Message msg = new Message();
            // E.g. sid 1, index 5, output 2 at column 2, row 1 with 1920x1080 rects gives
            // "{Srect:1,5,2,1920,0,1920,1080,100}".
            msg.obj = "{Srect:"
                    + sid + ","
                    + index + ","
                    + outCh + ","
                    + x + ","
                    + y + ","
                    + w + ","
                    + h + ","
                    + spacing
                    + "}";
            mClientThread.sendHandler.sendMessage(msg);
        }
    }


    /**
     * Function:
     *      按钮点击事件处理
     */
    public void ClickBtn(View view) {
        // Dispatched on the clicked view's id, so one handler serves all panel buttons.
        switch (view.getId()) {
            case R.id.create_screen:    //创建大屏
                // At most 4 screens may exist, matching the numbers 1 to 4 searched below.
                if (mScreenList.size() >= 4) {
                    Toast.makeText(mContext, "大屏数量达到了最大值！", Toast.LENGTH_SHORT).show();
                    break;
                }
                mScreenCreateView.setVisibility(View.VISIBLE);
                String[] index = new String[mScreenList.size()];
                for (int i = 0; i < mScreenList.size(); i++) {
                    index[i] = String.valueOf(mScreenList.get(i).getIndex());
                }
                // Picks the lowest unused number: with screens 1, 2 and 4 it is 3. If every number
                // is taken, mCreateIndex keeps its previous value.
                for (int j = 1; j < 5; j++) {
                    if (Arrays.asList(index).contains(String.valueOf(j))) {
                    } else {
                        mCreateIndex = j;
                        if (Config.mLog_STA) Log.e(TAG, "ClickBtn: mCreateIndex = " + mCreateIndex);
                        break;
                    }
                }
                mCreateName.setText(getResources().getString(R.string.create_screen_name) + mCreateIndex);
                /*适配下拉列表数据*/
                mResChooseAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item);
                String[] resArray = getResources().getStringArray(R.array.res_array);
                for (String mInputChooseItem : resArray) {
                    mResChooseAdapter.add(mInputChooseItem);
                }
                mResChooseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mResSpinner = findViewById(R.id.res_choose);
                mResSpinner.setAdapter(mResChooseAdapter);
                mResSpinner.setSelection(11);
                break;
            case R.id.del_screen:       //删除当前大屏
                // A permission value of 0 blocks delete, rename and clear.
                if (mScreen_Permission == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                break;
                }
                screenNum = 0;
                // Screen 1 is never deleted; only higher numbers go through.
                if (mSid > 1) {
                    ScreenClear(mSid);
                    ScreenConfig(mSid, 0, null);
                }
                break;
            case R.id.rename_screen:    //更名界面
                if (mScreen_Permission == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                break;
                }
                // Opens prefilled with the current screen's name, but only when hidden, so text
                // already typed is kept.
                if (mScreenRenameView.getVisibility() == View.GONE) {
                    mScreenRenameView.setVisibility(View.VISIBLE);
                    mScreenRename.setText(mSelScreenName);
                }
                break;
            case R.id.rename_screen_btn:    //更改大屏名称
                if (mScreen_Permission == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                break;
                }
                screenNum = 0;
                // Always renames the current screen, mSid.
                ScreenConfig(mSid, 2, mScreenRename.getText().toString());
                break;
            case R.id.rename_cancel:    //取消更名
                if (mScreenRenameView.getVisibility() == View.VISIBLE) {
                    mScreenRenameView.setVisibility(View.GONE);
                }
                break;
            case R.id.create_ok:    //创建大屏
                String rename = mCreateName.getText().toString();
                // Each field must hold a decimal integer; empty or other text is refused with a hint.
                int Row, Col, Hspacing, Vspacing;
                try {
                    Row = Integer.valueOf(mCreateRow.getText().toString());
                    Col = Integer.valueOf(mCreateCol.getText().toString());
                    Hspacing = Integer.valueOf(mHspacing.getText().toString());
                    Vspacing = Integer.valueOf(mVspacing.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, getResources().getString(R.string.enter_numbers), Toast.LENGTH_SHORT).show();
                    break;
                }
                String mRes = mResSpinner.getSelectedItem().toString();    //分辨率
                if (Config.mLog_STA) Log.e(TAG, "ClickBtn: mCreateIndex = " + mCreateIndex);
                // Creation sends create, then properties with the sub-grid equal to the grid, then
                // rename immediately; the clear follows after its delay.
                ScreenConfig(mCreateIndex, 1, null);    //创建大屏
                SetSprop(mCreateIndex,Row, Col, Row, Col, Hspacing, Vspacing, mCreateType);
                ScreenClear(mCreateIndex);
                ScreenConfig(mCreateIndex, 2, rename);  //重命名
                break;
            case R.id.create_cancel:    //取消
                if (mScreenCreateView.getVisibility() == View.VISIBLE) {
                    mScreenCreateView.setVisibility(View.GONE);
                }
                break;
            case R.id.clean_screen:     //清屏
                if (mScreen_Permission == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                break;
                }
                // Clears the mapping of the current screen.
                ScreenClear(mSid);
                break;
            default:break;
        }
    }

    /**
     * Function:
     *      显示输出卡节点
     */
    private void loadOutputData(OutCardInformation outputName) {
        // Called once per card with nonzero Type; the listeners below are re-set on each call, the
        // latest replacing the earlier ones.
        mOutputChildList.add(outputName);      //输出卡信息列表
        mOutputListAdapter.notifyDataSetChanged();                  //输出通道列表
        //长按选中输出通道
        mOutputList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the group header row at flat position 0, which works because
                // there is a single group. The header itself starts no drag.
                if (position == 0) return false;
                if (Config.mLog_STA) Log.e(TAG, "onLongClick: 长按了数据___" + mOutputChildList.get(position - 1).getIndex() + " Sid = " + mOutputChildList.get(position - 1).getSid());
                // Kept in a field because the drag carries no data; ACTION_DRAG_ENDED clears it
                // again.
                mSelOutCard = mOutputChildList.get(position - 1);
                int sid = mSelOutCard.getSid();     //获取当前选中输出模块索引
                // The drag carries no data. The drop handler reads the output from mSelOutCard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(null, new View.DragShadowBuilder(view), null, 0);
                } else {
                    view.startDrag(null, new View.DragShadowBuilder(view), null, 0);
                }
                // The drop target is attached on the first long-press.
                mScreenLayout.setOnDragListener(onDragListener);
                // Returning false leaves the long-press unconsumed by this listener.
                return false;
            }
        });

        //点击切换父节点
        mOutputList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                if (Config.mLog_STA) Log.e(TAG, "onGroupExpand: 展开了数据___" + mOutputGroup.get(groupPosition));
                // With one group nothing is collapsed, but the loop keeps at most one group open.
                for (int i = 0; i < mOutputGroup.size(); i++) {
                    if (i != groupPosition) {
                        mOutputList.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Function:
     *      大屏显示界面，动态生成N行N列界面
     *      mSid      大屏号
     *      row       行数
     *      column    列数
     */
    private void SetVideoFrame(final int mRow, final int mColumn) {

        // Cell sizes use integer division of mScreenLayout's size, so rows and columns must be
        // nonzero; 1000 px over 3 columns gives 333 px cells.
        int mCellWidth = 0;
        int mCellHeight = 0;

        mCellWidth = mScreenLayout.getWidth() / mColumn;
        mCellHeight = mScreenLayout.getHeight() / mRow;

        final List<Rect> rects = new ArrayList<>();
        List<RectParaJson.RectParaBean> process = new ArrayList<>();

        // Gathers the current screen's rects, sorted by Index ascending, and raises mCurIndex to
        // the highest Index among them.
        if (mRectPara.size() > 0) {
            for (int j = 0; j < mRectPara.size(); j++) {
                if (mRectPara.get(j).getSid() == mSid) {
                    if (mRectPara.get(j).getIndex() > mCurIndex){
                        mCurIndex = mRectPara.get(j).getIndex();
                        Log.e(TAG, "SetVideoFrame: mCurIndex = " + mCurIndex);
                    }
                    process.add(mRectPara.get(j));
                    Collections.sort(process,new Comparator<RectParaJson.RectParaBean>(){
                        //按索引号升序排列
                        @Override
                        public int compare(RectParaJson.RectParaBean bean1, RectParaJson.RectParaBean bean2) {
                            int i;
                            i = (bean1.getIndex() - bean2.getIndex());
                            if(i < 0) {
                                return -1;
                            } else if (i > 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
            }
        }

        //动态将视频窗口添加到视频界面控件
        for (int i = 0; i < mRow; i++) {
            for (int j = 0; j < mColumn; j++) {
                screenNum++;
                int left = (mCellWidth) * j;
                int top = (mCellHeight) * i;
                rects.add(new Rect(left, top, left + (mCellWidth), top + (mCellHeight)));

                //设置输出通道名称
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated without a parent, so the LayoutParams set below decide its size.
                View layer = inflater.inflate(R.layout.screen_child_item, null, true);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCellWidth, mCellHeight);
                layer.setX(left);
                layer.setY(top);
                layer.setLayoutParams(params);
                TextView screenIndex =  layer.findViewById(R.id.screen_index);
                screenIndex.setText(String.valueOf(screenNum));

                /*输出通道信息*/
                TextView outScreenName = layer.findViewById(R.id.out_screen_name);
                outScreenName.setText("NULL");
                // The first rect, in Index order, whose column and row match this cell names it,
                // and the loop breaks; ReturnCol and ReturnRow results are compared with j + 1 and
                // i + 1, so they are read as 1-based positions.
                for(int n = 0; n < process.size(); n++) {
                    if (process.get(n) != null && (process.get(n).getSid() == mSid))
                    {
                        int pw = Config.ReturnCol(mVideoLayout.getWidth(), mGridColumn, process.get(n).getX(),(int) sW);
                        int ph = Config.ReturnRow(mVideoLayout.getHeight(), mGridRow, process.get(n).getY(),(int) sH);
                        if ((pw == j + 1) && (ph == i + 1))
                        {
                            // Outch is an output's index; mOutputChildList holds only cards with
                            // nonzero Type, so the card is found by its index.
                            OutCardInformation information = null;
                            for (OutCardInformation card : mOutputChildList) if (card.getIndex() == process.get(n).getOutch()) information = card;
                            if (information != null)
                            {
                                if (information.getName() != null && information.getName().length() > 0) {
                                    outScreenName.setText(information.getName());
                                } else {
                                    // Without a name, the label is the type text from
                                    // Config.mInputType indexed by card Type plus the formatted
                                    // output number.
                                    outScreenName.setText(Config.mInputType[information.getType()] + " " + Config.FormattingInputNum(process.get(n).getOutch()));
                                }
                            }
                            break;
                        } else outScreenName.setText("NULL");
                    } else outScreenName.setText("NULL");
                }
                mVideoLayout.addView(layer);
            }
        }

        //动态将自定义ScreenView添加到视频界面控件

        ScreenView view = new ScreenView(mContext, rects);
        mVideoLayout.addView(view);

        // 获取控件的屏幕坐标和相对坐标
        mVideoLayout.getLocationInWindow(location);
        mVideoLayout.getLocationOnScreen(location);
    }


    /**
     * index is a 1-based position in mOutputChildList; 0 or an empty list yields an empty string.
     */
    private String setRectName(int index) {
        String mName = "";
        if (index > 0 && mOutputChildList.size() > 0) {
            if (mOutputChildList.get(index - 1).getName() != null && (mOutputChildList.get(index - 1).getName().length() > 0)) {
                mName = mOutputChildList.get(index - 1).getName();
            } else {
                // The fallback label joins type text and number with two spaces.
                mName = Config.mInputType[mOutputChildList.get(index - 1).getType()] + "  " + Config.FormattingInputNum(index);
            }
        }
        return mName;
    }

    /**
     * Function:
     *      设置分辨率（LED）
     */
    private void SetScreenRes(int sid, int px, int py, int mRow, int mColumn, int row, int col, int mWidth, int screenWidth, int screenHigh, int liddirec,
                              int issrc, int labx, int laby, int labnx, int labny, int labla) {

    }

    //接收消息
    public class MyHandler extends Handler {
        private final WeakReference<ScreenConfigActivity> mActivity;

        public MyHandler(ScreenConfigActivity screenConfigActivity){
            mActivity = new WeakReference<ScreenConfigActivity>(screenConfigActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each reply is split into CRLF-separated lines before dispatch.
            String[] recvData = msg.obj.toString().split("\r\n");
            switch (msg.what) {
                // After the output cards are parsed the screen query is sent, so screens are
                // always read after outputs.
                case 0x130:   //获取输出卡信息
                    if (Config.mLog_STA) Log.e(TAG, "handleMessage: 获取输出卡信息" + msg.obj.toString());
                    setOutPutList(recvData);
                    GetScreen();
                    mGetOutRcv = true;
                    break;
                case 0x125:   //获取大屏信息
                    // Duplicate screen replies are dropped until GetScreen or SetSrect clears the
                    // flag.
                    if (!mGetScreenRcv) {
                        if (Config.mLog_STA) Log.e(TAG, "handleMessage: 获取大屏信息" + msg.obj.toString());
                        setScreenData(recvData);
                        mGetScreenRcv = true;
                    }
                    break;
                case 0x139: //大屏切换成功
                    if (Config.mLog_STA) Log.e(TAG, "handleMessage: 切换大屏成功" + msg.obj.toString());
                    String mRecv;
                    String[] x = msg.obj.toString().split(":");
                    if (x.length > 0) {
                        // Takes the fourth colon-separated piece and keeps only its digits; a
                        // piece such as "3}" yields 3. A piece with no digits makes
                        // Integer.valueOf throw.
                        mRecv = x[3];
                        int index = Integer.valueOf(mRecv.replaceAll("[^0-9]", ""));
                        // Screen number 0 is ignored.
                        if (index > 0) {
                            mSid = index;
                            SxSuccess(index);
                        }
                    }
                    break;
                case 0x131:
                    // Restarts the whole query cycle from the output cards.
                    sendMsg();
                    break;
                case 0x129:
                    // Re-queries only the screens.
                    GetScreen();
                    break;
                default:
            }
        }
    }

    // 大屏按钮列表
    public class ScreenBtnAdapter extends BaseAdapter {

        /**
         * The same list object as mScreenList, so clearing or refilling that list changes what
         * this adapter shows.
         */
        List<ScreenInfoJson.ScreenInfoBean> list;
        //上下文
        Context context;

        public ScreenBtnAdapter(Context context, List<ScreenInfoJson.ScreenInfoBean> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new view is inflated on every call; the recycled view passed in is not reused.
            ViewHolder viewHolder = new ViewHolder();
            //生成视图
            view = LayoutInflater.from(context).inflate(R.layout.screen_btn_item, null);
            viewHolder.screenName = view.findViewById(R.id.screen_name_btn);
            ScreenInfoJson.ScreenInfoBean data = list.get(i);
            viewHolder.screenName.setText(data.getName());
            // The button of the current screen, mSid, gets the selected background.
            if (mSid == data.getIndex()) {
                viewHolder.screenName.setBackgroundResource(R.drawable.switch_btn_sel);
            } else {
                viewHolder.screenName.setBackgroundResource(R.drawable.btn_bg);
            }
            return view;
        }

        private class ViewHolder {
            Button screenName;
        }
    }

    /*****
     * 显示大屏
     */
    public class ScreenView extends View {
        /**
         * Draws one horizontal and one vertical dashed line through the centre of each cell rect,
         * in white at alpha 100 of 255.
         */
        private Paint mPaint = new Paint();
        private int StrokeWidth = 5;
        private List<Rect> mRrect = new ArrayList<>();

        public ScreenView(Context context, List<Rect> rect) {
            super(context);

            mPaint.setColor(Color.WHITE);//画笔颜色为白色
            mRrect = rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            mPaint.setAntiAlias(true);//设置画笔的锯齿效果
            mPaint.setStyle(Paint.Style.STROKE);// 设置空心
            mPaint.setStrokeWidth(StrokeWidth); // 线宽
            mPaint.setAlpha(100);
            // The dash pattern alternates on and off lengths of 1, 2, 4 and 8 pixels.
            float[] intervals = new float[] { 1.0f, 2.0f, 4.0f ,8.0f}; // 定义虚线的存在
            float phase = 1.0f;
            PathEffect effect = new DashPathEffect(intervals, phase);
            mPaint.setAntiAlias(true);
            mPaint.setPathEffect(effect);

            for (int i = 0; i < mRrect.size(); i++) {
                //画横线
                int bY = (mRrect.get(i).bottom - mRrect.get(i).top) / 2 + mRrect.get(i).top;
                canvas.drawLines(new float[]{
                        mRrect.get(i).left, bY,
                        mRrect.get(i).right, bY,
                }, mPaint);

                //画竖线
                int bX = (mRrect.get(i).right - mRrect.get(i).left) / 2 + mRrect.get(i).left;
                canvas.drawLines(new float[]{
                        bX, mRrect.get(i).top,
                        bX, mRrect.get(i).bottom,
                }, mPaint);
            }
        }
    }

    // 设置输出通道选中，拖动映射
    private View.OnDragListener onDragListener = new View.OnDragListener() {
        // Attached to mScreenLayout, so event X and Y are relative to that view; returning true
        // for every event keeps this listener receiving the drop.
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int x;
            int y;
            int event_action = event.getAction();
            switch (event_action) { //根据拖动事件，做出相应的动作
                case DragEvent.ACTION_DRAG_STARTED:
                    if (Config.mLog_STA)Log.i(TAG, "ACTION_DRAG_STARTED  开始拖拽");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (Config.mLog_STA)Log.i(TAG, "ACTION_DRAG_ENTERED  进入拖拽");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    //event.getX()是距离控件左边的位置
                    //event.getY()是距离控件顶部的位置
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    if (Config.mLog_STA)Log.i(TAG, "ACTION_DRAG_ENDED  结束拖拽");
                    // ACTION_DRAG_ENDED comes after a drop, so the selection is cleared only once
                    // any mapping has been sent.
                    mSelOutCard = null;
                    break;
                case DragEvent.ACTION_DROP:
                    if (mSelOutCard != null) {
                        if (isActionDownEventArea((int)(event.getX()), (int)(event.getY()))) { //判断拖动的区域是否位于有效范围内
                            // 根据当前视频节点的坐标，获取X轴和Y轴位置
                            if ((mVideoLayout != null)) {
                                if (Config.mLog_STA)Log.i(TAG, "ACTION_DROP  大屏映射 X = " + event.getX() + " Y = " + event.getY());
                                // Cell sizes here come from mVideoLayout, while SetVideoFrame
                                // sizes cells from mScreenLayout.
                                int mWidth = mVideoLayout.getWidth() / mGridColumn;
                                int mHeigth = mVideoLayout.getHeight() / mGridRow;

                                x = 0;
                                y = 0;
                                for (int i = 1; i < mGridColumn + 1; i++)
                                {
                                    // The column is the first one whose right edge lies past the
                                    // drop X. With 300 px cells, X 450 picks column 2 and x = 1,
                                    // which is sent as 1 * W. When no column matches, x stays 0.
                                    if (event.getX() < mWidth * i)
                                    {
                                        x = i - 1;
                                        if (Config.mLog_STA) Log.e(TAG, "onDrag: 列 = " + i + " x = " + x);
                                        break;
                                    }
                                }

                                for (int j = 1; j < mGridRow + 1; j++)
                                {
                                    // Rows work the same way. With 200 px cells, Y 450 picks row 3
                                    // and y = 2, sent as 2 * H.
                                    if (event.getY() < mHeigth * j)
                                    {
                                        y = j - 1;
                                        if (Config.mLog_STA) Log.e(TAG, "onDrag: 行 = " + j + " y = " + y);
                                        break;
                                    }
                                }

                                // The output is identified by its card Index, which matches the
                                // Outch read back from the rects.
                                int outCh = mSelOutCard.getIndex();
                                // The new rect takes the next Index; if the highest is 4, the
                                // mapping is sent with Index 5. The increment happens even when
                                // SetSrect sends nothing.
                                mCurIndex++;
                                // These defaults apply while the current screen has no rect.
                                // Otherwise W/H come from the last rect of the current screen.
                                int w = 1920;
                                int h = 1080;
                                if (mRectPara.size() > 0) {
                                    for (int k = 0; k < mRectPara.size(); k++) {
                                        if (mRectPara.get(k).getSid() == mSid) {
                                            w = mRectPara.get(k).getW();
                                            h = mRectPara.get(k).getH();
                                        }
                                    }
                                } else {
                                    w = 1920;
                                    h = 1080;
                                }

                                // The origin is sent in device pixels: column 2 and row 2 with
                                // 1920x1080 rects give x 1920 and y 1080; spacing is always 100.
                                SetSrect(mSid, mCurIndex, outCh, x * w, y * h, w, h, 100);

                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Function:
     *      判断是否当前点是否在可操作区域
     *
     * @param X x轴坐标
     * @param Y y轴坐标
     * @return
     */
    private boolean isActionDownEventArea(int X, int Y) {
        // The rect starts at 0,0 and ends at the layout's right and bottom edges in its parent's
        // coordinates.
        mVideoLayoutRect = new Rect(0, 0, mVideoLayout.getRight(), mVideoLayout.getBottom());

        if (Config.mLog_STA) Log.e(TAG, "rect = " + mVideoLayoutRect.toString() + ", x = " + X + ", y = " + Y);

        // X轴Y轴需要进行偏移
        boolean isHit = mVideoLayoutRect.contains(X,  Y + (int) mVideoLayout.getY());
        if (Config.mLog_STA) Log.e(TAG, "isHit = " + isHit);

        return isHit;
    }
}
