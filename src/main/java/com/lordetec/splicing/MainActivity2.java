/*
 * Runs the main control screen for a video wall driven over a TCP text protocol: it lists inputs
 * and scenes, shows a strip of live input previews, and draws the current screen as a grid of
 * output cells with window views on top. On resume it starts TCPClientThread and walks a query
 * chain (inputs, outputs, screens, windows, scenes), each step retried every mTcpTimeOut ms until
 * MyHandler sees its reply by msg.what. Gestures such as dragging an input onto the grid, or
 * moving, pinching, double-tapping or closing a window, send commands like Wopen, Wmove and Wshut,
 * and most lists and views change only when the matching reply reaches MyHandler. Window geometry
 * is kept in wall units in mWinList and turned into view pixels through the sW and sH scale from
 * getScreenMulitple, while mSid names the screen that most commands and redraws apply to.
 */
package com.lordetec.splicing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetec.splicing.adapter.InputGroupAdapter;
import com.lordetec.splicing.adapter.SceneGroupAdapter;
import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.json.InCardInformation;
import com.lordetec.splicing.json.OutCardInformation;
import com.lordetec.splicing.json.RectParaJson;
import com.lordetec.splicing.json.SceneInfo;
import com.lordetec.splicing.json.ScreenInfoJson;
import com.lordetec.splicing.json.WindowInfomation;
import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.TCPClientThread;
import com.valletor.videolist.video.VlcMediaView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the state shared by the reply handler, the touch and drag listeners and the
 * adapters. They all run on the main thread, because the handler is created while the activity is
 * constructed and so binds to that thread's looper.
 */
public class MainActivity2 extends Activity {

    private Context mContext;
    private ExpandableListView mInputList;
    private List<String> mInputGroup;                   //第一级数据
    /**
     * Inputs with a non-zero Type, in reply order. setData reads this list by position (channel id
     * minus one), while the drop code, addItem and WopenSucces match on Index.
     */
    private List<InCardInformation.IncardsBean> mInputChildList;         //第二级数据
    /**
     * All output cards in reply order; SetVideoFrame picks one by Outch minus one, so Outch 1 is
     * the first entry.
     */
    private List<OutCardInformation> mOutputChildList;         //第二级数据

    private ExpandableListView mSceneList;
    private List<String> mSceneGroup;                   //第一级数据
    /**
     * Scenes of the current screen only, shown in mSceneList; mScreenSceneList keeps the scenes of
     * every screen.
     */
    private List<SceneInfo> mSceneChildList;
    private Button mScenePlay_Btn;
    private GridView mScenePlayList;
    private GridView mScreenBtnGrid;
    private ScreenBtnAdapter mScreenBtnAdapter;
    /**
     * Each flag is cleared by its Get... method just before the query is sent, and set by
     * MyHandler when the reply is handled. While one stays false the retry check sends again; once
     * it is true, a repeated reply of that type is ignored.
     */
    private Boolean mGetInputRcv = false, mGetOutputRcv = false, mGetSceneRcv = false, mGetScreenRcv = false, mGetWndRcv = false;
    /**
     * Host used in every rtsp URL for previews and windows; initView reads it from preferences
     * with a default.
     */
    private String SERVER_IP;
    private String TAG = "MainActivity";
    /**
     * True from onResume until onStop; the retry checks in the Get... methods stop once it is
     * false, so a stopped activity does not keep polling.
     */
    private boolean mInitView = false;

    private SceneGroupAdapter mSceneListAdapter;
    private InputGroupAdapter mInputListAdapter;


    /**
     * Index of the screen the grid shows and most commands target. It starts at 1 and is replaced
     * by the screen flagged isCurrent, by a screen button press and by the 0x139 reply.
     */
    private int mSid = 1;
    private int mWopen_Wid = 0;
    /**
     * Window count returned by updateWid; the drop uses it as the base of the new window id.
     */
    private int nIndex = 0;
    /**
     * Offset that gives each screen its own id block: (mSid - 1) * 4000, so screen 3 starts at
     * 8000.
     */
    private int nIndexScreenGroup = 0;
    private boolean mScenePlayStatus = false;
    /**
     * Running label counter for grid cells. SetVideoFrame adds one per cell and never resets it,
     * so each caller sets it to 0 first; without that, a second 3 by 3 redraw would label its
     * cells 10 to 18.
     */
    private int screenNum = 0;          //屏幕序号
    private SharedPreferences mScene_pref;
    private int mScreenWidth = 0, mScreenHeight = 0;
    /**
     * Output rectangles of every screen from the RectPara arrays, in wall units. Entries whose Sid
     * matches mSid give the size of one output cell of the current screen.
     */
    private List<RectParaJson.RectParaBean> mRectPara = new ArrayList<>();
    /**
     * Screens from the 0x125 reply in reply order. It backs the screen buttons and gives SxSuccess
     * the row and column count of a screen.
     */
    private List<ScreenInfoJson.ScreenInfoBean> mScreenList = new ArrayList();

    private RelativeLayout mScreenLayout, mVideoLayout, mScenePlaySettingView;
    private EditText mScenePlayTime_ed;
    private String mScenePlayTime;
    /**
     * Scene indexes saved for playback, split from preferences by ScenePlay.
     */
    private String[] mScenePlayIndex;
    ScenePlayAdapter scenePlayAdapter;
    /**
     * Row and column count of the current screen's grid; 3 by 3 until the 0x125 reply or SxSuccess
     * sets them.
     */
    private int mGridRow = 3, mGridColumn = 3;
    /**
     * On-screen position of mVideoLayout, filled at the end of SetVideoFrame. Window drags
     * subtract it from raw touch coordinates to get layout coordinates.
     */
    private int location[] = new int[2];

    private GridView mVideoGrid;
    /**
     * Up to eight preview tiles, built by setData from mChannel_id.
     */
    private List<VideoItem> mPreviewList;
    /**
     * One VideoItem per window view on the current screen; the double-tap and pinch code update
     * their sizes by window id.
     */
    private List<VideoItem> mWinVideo = new ArrayList<>();
    private GridViewAdapter mPreviewAdapter;
    /**
     * Window records for every screen, in wall units. Screen switches rebuild views from it, the
     * full-screen restore reads geometry back from it, and new window ids are checked against it.
     */
    private List<WindowInfomation.WindowsBean> mWinList = new ArrayList<>();

    /**
     * Input numbers, counted from 1, shown in the preview strip. They are kept sorted, so the
     * first is the lowest and the last the highest, which the two scroll methods rely on.
     */
    private int mChannel_id[] = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Comes from the logged-in user's record. Dragging inputs and opening scene menus need exactly
     * 1, while most window and screen actions are refused only at 0.
     */
    private int mScreen_Permission = 1;

    private SharedPreferences mConnectIPSp;
    /**
     * Milliseconds each Get... method waits before it checks its flag and queries again.
     */
    private int mTcpTimeOut = 5000;
    private UserInfoDao mDao;


    private TCPClientThread mClientThread;
    /**
     * TCPClientThread receives this handler in onCreate, so replies are handled on the main
     * thread.
     */
    private Handler myHandler = new MyHandler(this);         //UI线程调用
    /**
     * Last window view touched; the full-screen toggle resizes this view.
     */
    private View mSelVlcView;
    /**
     * Input picked for a new window. The input list's long press or a preview tile's touch sets
     * it, the drop reads its xSrc, and WopenSucces fills it and then clears it.
     */
    private VideoItem mSelVideoView = null;
    /**
     * Last raw touch position while a window is dragged; a release inside the layout resets both
     * to 0.
     */
    private int mOld_Y = 0;
    private int mOld_X = 0;
    private Rect mVideoLayoutRect;
    /**
     * Set on a drop and cleared by MoveVideoView; the drop computes the target cell only while it
     * is set.
     */
    private boolean isDraging = false;
    /**
     * Attached to mScreenLayout when a drag starts from the input list or a preview tile, and
     * removed when a window view is touched, so window gestures are not read as drops. Only
     * ACTION_DROP does work, and the window view is added when the 0x137 reply arrives, not here.
     */
    private View.OnDragListener onDragListener = new View.OnDragListener() {
        @SuppressLint("WrongConstant")
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (Config.mLog_STA) {
                        Log.i(TAG, "ACTION_DRAG_STARTED  开始拖拽");
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (Config.mLog_STA) {
                        Log.i(TAG, "ACTION_DRAG_ENTERED  进入拖拽");
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    if (Config.mLog_STA) {
                        Log.i(TAG, "ACTION_DRAG_ENDED  结束拖拽");
                    }
                    break;
                case DragEvent.ACTION_DROP: {
                    // A drop counts only when an input has been picked and the point lies inside
                    // mVideoLayout.
                    if (mSelVideoView != null && isActionDownEventArea((int) event.getX(), (int) event.getY())) {
                        if (mVideoLayout != null) {
                            isDraging = true;
                            // Counts this screen's windows to get the base of the new id, nIndex *
                            // 4 + 1 + (mSid - 1) * 4000; screen 2 with three windows proposes
                            // 4013.
                            nIndex = updateWid(mSid, 0, false);
                            nIndexScreenGroup = (mSid - 1) * 4000;
                            // Ids step by 4 per window within the screen's block of 4000, which
                            // the duplicate scan below keeps to.
                            mWopen_Wid = nIndex * 4 + 1 + nIndexScreenGroup;
                            //解决WID重复问题
                            for (int i = 0; i < mWinList.size(); i++) {
                                // If the id is already taken on this screen, move to the next id
                                // of the same step and scan the list again from the front.
                                if (mWinList.get(i).getSid() == mSid && mWinList.get(i).getWid() == mWopen_Wid) {
                                    mWopen_Wid = mWopen_Wid + 4;
                                    i = -1;
                                }
                            }
                            int xSrc = mSelVideoView.getxSrc();
                            // One output cell of 1920 by 1080 unless RectPara has an entry for
                            // this screen; with several entries the last match wins. The new
                            // window takes exactly one cell.
                            int w = 1920;
                            int h = 1080;
                            if (mRectPara.size() > 0) {
                                for (int i = 0; i < mRectPara.size(); i++) {
                                    if (mRectPara.get(i).getSid() == mSid) {
                                        w = mRectPara.get(i).getW();
                                        h = mRectPara.get(i).getH();
                                    }
                                }
                            }
                            int x = 0, y = 0;

                            if (isDraging) {
                                // The cell under the drop point. The message uses (x - 1) * w, so
                                // the column is counted from 1: with 1920-wide outputs, column 3
                                // gives an x of 3840.
                                y = Config.ReturnRow(mVideoLayout.getHeight(), mGridRow, event.getY(), 1);
                                x = Config.ReturnCol(mVideoLayout.getWidth(), mGridColumn, event.getX(), 1);
                            }

                            // Nothing is sent while disconnected, and the drop then has no effect.
                            if (mClientThread.isConnect) {
                                Message msg = new Message();
                                // Fields are screen, 1, window id, input, 0, then x, y, w and h in
                                // wall units. Dropping input 3 into row 2, column 3 of screen 1
                                // with id 1 and 1920 by 1080 outputs sends
                                // {Wopen:1,1,1,3,0,3840,1080,1920,1080}.
                                msg.obj = "{Wopen:" + mSid + ",1," + mWopen_Wid + "," + xSrc + ",0," + ((x - 1) * w) + "," + ((y - 1) * h) + "," + w + "," + h + "}";
                                mClientThread.sendHandler.sendMessage(msg);
                            }
                            if (Config.mLog_STA) {
                                Log.i(TAG, "ACTION_DROP  拖拽开窗 X = " + event.getX() + " Y = " + event.getY());
                            }
                        }
                    }
                    break;
                }
            }
            // Returning true, for ACTION_DRAG_STARTED as well, keeps this view receiving the drag
            // until the drop.
            return true;
        }
    };

    /**
     * Handles replies from the client thread: msg.what names the reply type and msg.obj holds its
     * text. As an inner class it works on the activity's fields directly.
     */
    public class MyHandler extends Handler {
        private final WeakReference<MainActivity2> mActivity;

        public MyHandler(MainActivity2 activity) {
            mActivity = new WeakReference<MainActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply may carry several lines; each set... method parses every line as its own
            // JSON object and skips a line that throws JSONException.
            String result = msg.obj.toString();
            String[] res = result.split("\r\n");

            // The first load is a chain: inputs (0x123), then outputs (0x130), screens (0x125),
            // windows (0x126) and scenes (0x124). Each step asks for the next only when its own
            // reply arrives.
            // Outputs come before screens because SetVideoFrame labels cells from them, and
            // screens come before windows because windows are placed with the current screen's sid
            // and scale.
            switch (msg.what) {
                case 0x123: {
                    // The guard keeps a late or repeated reply from rebuilding the list and
                    // restarting the chain after it has moved on.
                    if (!mGetInputRcv) {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取视频输入列表");
                        }
                        setInPutListDate(res);
                        mGetInputRcv = true;
                        GetOutCard();
                    }
                    break;
                }
                case 0x130: {
                    if (!mGetOutputRcv) {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取输出卡信息" + msg.obj.toString());
                        }
                        setOutPutListDate(res);
                        mGetOutputRcv = true;
                        GetScreen();
                    }
                    break;
                }
                case 0x124: {
                    if (!mGetSceneRcv) {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取场景信息" + msg.obj.toString());
                        }
                        setSceneListData(res);
                        // Scenes end the chain, so nothing further is queried.
                        mGetSceneRcv = true;
                    }
                    break;
                }
                case 0x125: {
                    if (!mGetScreenRcv) {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取大屏信息" + msg.obj.toString());
                        }
                        setScreenData(res);
                        mGetScreenRcv = true;
                        GetScreenWnd();
                    }
                    break;
                }
                case 0x126: {
                    if (!mGetWndRcv) {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取窗口信息" + msg.obj.toString());
                        }
                        LoadWnd(res);
                        mGetWndRcv = true;
                        GetScene();
                    }
                    break;
                }
                case 0x127: {                //场景改变
                    // Applies one saved, deleted or renamed scene without querying the whole list
                    // again.
                    upDateSceneList(res);
                    break;
                }
                case 0x128: {
                    // cleanScreen(null) sends nothing. It only shows the no-permission toast when
                    // mScreen_Permission is 0. The window list is then fetched again, and LoadWnd
                    // replaces the windows on the wall.
                    cleanScreen(null);
                    GetScreenWnd();
                    break;
                }
                // Requeries the screens. GetScreen clears mGetScreenRcv before sending, so the
                // reply is handled and the chain runs on to windows and scenes again.
                case 0x129: {
                    GetScreen();
                    break;
                }
                case 0x137: {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "handleMessage: 开窗成功" + msg.obj.toString());
                    }
                    // Comma fields: 1 is the screen, 3 the window id, 4 the input, and 6 to 9 the
                    // geometry. Fields 1 and 9 have every non-digit character stripped before
                    // parsing.
                    String[] str = msg.obj.toString().split(",");
                    int sid = Integer.valueOf(str[1].replaceAll("[^0-9]", ""));
                    int wid = Integer.valueOf(str[3]);
                    int xSrc = Integer.valueOf(str[4]);
                    // All four stay in wall units, as the window records keep them.
                    int x = Integer.valueOf(str[6]);
                    int y = Integer.valueOf(str[7]);
                    int w = Integer.valueOf(str[8]);
                    int h = Integer.valueOf(str[9].replaceAll("[^0-9]", ""));
                    WopenSucces(sid, wid, xSrc, x, y, w, h);
                    break;
                }
                case 0x139: {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "handleMessage: 切换大屏成功" + msg.obj.toString());
                    }
                    // Colon fields; the digits of field 3 give the new screen. A value of 0 leaves
                    // mSid and the layout unchanged.
                    String[] m = msg.obj.toString().split(":");
                    if (m.length > 0) {
                        int sid = Integer.valueOf(m[3].replaceAll("[^0-9]", ""));
                        if (sid > 0) {
                            mSid = sid;
                            SxSuccess(sid);
                        }
                    }
                    break;
                }
                case 0x138: {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "handleMessage: 关窗成功" + msg.obj.toString());
                    }
                    // The digits of comma field 2 in the first line give the closed window id.
                    String[] str = res[0].split(",");
                    int wid = Integer.valueOf(str[2].replaceAll("[^0-9]", ""));
                    // childCount is read once. After a removal, later indexes can fall past the
                    // end, where getChildAt returns null and the null check skips them.
                    int childCount = mVideoLayout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View view = mVideoLayout.getChildAt(j);
                        if (view != null) {
                            // Children with a tag are treated as window views, the tag being the
                            // window id.
                            if (view.getTag() != null) {
                                int v_WID = Integer.valueOf(view.getTag().toString());
                                if (v_WID == wid) {
                                    mVideoLayout.removeView(view);
                                    updateWid(mSid, wid, true);
                                }
                            }
                        }
                    }
                    break;
                }
                case 0x141:
                    if (Config.mLog_STA) {
                        Log.e(TAG, "handleMessage: 清除屏幕成功" + msg.obj.toString());
                    }
                    // The wall is emptied on the device, so every view goes and the empty grid is
                    // drawn again from label 1.
                    mVideoLayout.removeAllViews();
                    screenNum = 0;
                    SetVideoFrame(mGridRow, mGridColumn);
                    //获取该大屏下的窗口
                    int cleanLen = mWinList.size();
                    // Window ids of this screen are gathered first and removed afterwards, because
                    // updateWid deletes from mWinList. Slots for other screens stay 0, and the > 0
                    // test skips them.
                    int[] winWidBuf = new int[cleanLen];
                    if (mWinList.size() > 0) {
                        for (int i = 0; i < mWinList.size(); i++) {
                            if (mWinList.get(i).getSid() == mSid) {
                                winWidBuf[i] = mWinList.get(i).getWid();
                            }
                        }

                        for (int i = 0; i < cleanLen; i++) {
                            if (winWidBuf[i] > 0) {
                                updateWid(mSid, winWidBuf[i], true);
                            }
                        }
                    }
                    break;
                case 0x140:
                    if (Config.mLog_STA) {
                        Log.e(TAG, "handleMessage: 移动窗口成功" + msg.obj.toString());
                    }
                    // First line, comma fields 2 to 6: window id, x, y, w and h in wall units;
                    // field 6 is stripped to digits.
                    String[] m = res[0].split(",");
                    int wid = Integer.valueOf(m[2]);
                    int x = Integer.valueOf(m[3]);
                    int y = Integer.valueOf(m[4]);
                    int w = Integer.valueOf(m[5]);
                    int h = Integer.valueOf(m[6].replaceAll("[^0-9]", ""));
                    int len = mVideoLayout.getChildCount();
                    for (int j = 0; j < len; j++) {
                        View view = mVideoLayout.getChildAt(j);
                        if (view != null) {
                            if (view.getTag() != null) {
                                int v_WID = Integer.valueOf(view.getTag().toString());
                                if (v_WID == wid) {
                                    // Wall units divided by the scale give view pixels: an x of
                                    // 1920 with sW of 4 puts the view at 480.
                                    view.setX((int) (x / sW));
                                    view.setY((int) (y / sH));

                                    ViewGroup.LayoutParams params = view.getLayoutParams();
                                    params.height = (int) (h / sH);
                                    params.width = (int) (w / sW);
                                    view.setLayoutParams(params);
                                }

                            }
                        }
                    }

                    // The record takes the wall-unit geometry the device reports, except while a
                    // window is full screen.
                    for (int i = 0; i < mWinList.size(); i++) {
                        if (mWinList.get(i).getWid() == wid) {
                            if (isFull) {                           //全屏不改变
                            } else {
                                mWinList.get(i).setX(x);
                                mWinList.get(i).setY(y);
                                mWinList.get(i).setW(w);
                                mWinList.get(i).setH(h);
                            }

                        }
                    }
                    break;
                case 0x142: {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "handleMessage: 设置预览成功" + msg.obj.toString());
                    }
                    // Eight channel ids from the first line, fields 1 to 8, with the outer two
                    // stripped to digits. They replace the preview selection and are sorted before
                    // the tiles are rebuilt.
                    String[] str = res[0].split(",");
                    mChannel_id[0] = Integer.valueOf(str[1].replaceAll("[^0-9]", ""));
                    mChannel_id[1] = Integer.valueOf(str[2]);
                    mChannel_id[2] = Integer.valueOf(str[3]);
                    mChannel_id[3] = Integer.valueOf(str[4]);
                    mChannel_id[4] = Integer.valueOf(str[5]);
                    mChannel_id[5] = Integer.valueOf(str[6]);
                    mChannel_id[6] = Integer.valueOf(str[7]);
                    mChannel_id[7] = Integer.valueOf(str[8].replaceAll("[^0-9]", ""));
                    Arrays.sort(mChannel_id);
                    setData();
                    setGridView();
                    break;
                }
                case 0x136:        //场景播放
                    // Playback has started on the device, so the button becomes a stop button and
                    // the windows are fetched again.
                    mScenePlayStatus = true;
                    mScenePlay_Btn.setText(getText(R.string.scene_stop));
                    cleanScreen(null);
                    GetScreenWnd();
                    break;
            }

        }
    }

    /**
     * Only creates the client thread, looks up the two layouts and opens preferences. Everything
     * else waits for onResume, which starts the thread and the query chain.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);

        // The client thread gets myHandler so that its replies reach MyHandler. It is started in
        // onResume and stopped in onStop.
        mClientThread = new TCPClientThread(this, myHandler);
        mScreenLayout = findViewById(R.id.screen_show_view);
        mVideoLayout = findViewById(R.id.video_gridlayout);
        // Same preference file as mConnectIPSp, so the playback settings ClickScreenBtn writes
        // here are read back through mConnectIPSp in ScenePlay.
        mScene_pref = getSharedPreferences(Config.LOGIN_PREF, MODE_PRIVATE);
    }

    /**
     * Runs on every resume, after SendMsg has only scheduled the first query. Replies are handled
     * on the main thread after onResume returns, so the lists and adapters made here exist before
     * any reply is read.
     */
    private void initView() {
        mDao = new UserInfoDao(this);
        mConnectIPSp = mContext.getSharedPreferences(Config.LOGIN_PREF, Context.MODE_PRIVATE);
        SERVER_IP = mConnectIPSp.getString(Config.CONNECT_IP, "192.168.0.200");

        mInputList = findViewById(R.id.expand_input);
        mSceneList = findViewById(R.id.expand_scene);
        mInputGroup = new ArrayList<>();
        mSceneGroup = new ArrayList<>();
        mScenePlay_Btn = findViewById(R.id.scene_play_btn);
        mScenePlaySettingView = findViewById(R.id.scene_play_setting);
        mScenePlayList = findViewById(R.id.scene_play_list);
        mScenePlayTime_ed = findViewById(R.id.scene_play_time);
        mScreenBtnGrid = findViewById(R.id.screen_grid);
        mPreviewList = new ArrayList<>();
        mVideoGrid = findViewById(R.id.video_grid);
        mPreviewAdapter = new GridViewAdapter(this, mPreviewList);
        mVideoGrid.setAdapter(mPreviewAdapter);

        // One builder is shared by saveScene and renameScene, which set its title, name and
        // buttons before each create.
        mSceneDialogBuilder = new SceneSaveDialog.Builder(this);
        mSceneDialog = mSceneDialogBuilder.create();

        // With no previews yet, this sizes the strip for a single empty column.
        setGridView();

        // Permission comes from the stored record of the logged-in user; if none is found it keeps
        // its last value, 1 at first.
        String select_user = mConnectIPSp.getString(Config.LOGIN_USER_NAME, "admin");
        UserInfo userInfo = mDao.findByName(select_user);
        if (userInfo != null) {
            mScreen_Permission = userInfo.getScreen1();
            Log.e(TAG, "initView: screen = " + mScreen_Permission);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is started on each resume, matching stopClient in onStop.
        new Thread(mClientThread).start();
        // Starts the query chain; its steps run later through delayed posts.
        SendMsg();
        mInitView = true;
        initView();
    }


    /** 发送tcp查询请求*/
    private void SendMsg() {
        // First link of the query chain; the later links are started from MyHandler as each reply
        // arrives.
        getInputCard();
    }


    /** 异步查询输入卡信息*/
    private void getInputCard() {
        // Sends {Qinprop} after 100 ms if connected, and clears mGetInputRcv only then. A second
        // post checks after mTcpTimeOut: while the activity is active and no reply has come, the
        // method runs again, so it retries every 5 seconds, even while disconnected. GetScene,
        // GetScreen, GetOutCard and GetScreenWnd follow the same pattern.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClientThread.isConnect) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "SendMsg: 查询输入卡信息");
                    }
                    mGetInputRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qinprop}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInitView && !mGetInputRcv) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "run: 重新获取输入卡");
                    }
                    getInputCard();
                }
            }
        }, mTcpTimeOut);
    }

    /** 查询场景列表*/
    private void GetScene() {
        // Last link of the chain: queries the scenes with {Qpreset}.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClientThread.isConnect) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "GetScene: 查询场景列表");
                    }
                    mGetSceneRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qpreset}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInitView && !mGetSceneRcv) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "run: 重新获取场景");
                    }
                    GetScene();
                }
            }
        }, mTcpTimeOut);
    }

    /** 查询大屏信息*/
    private void GetScreen() {
        // Besides sending {Qrect}, the first post resets screenNum whether or not a query was
        // sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClientThread.isConnect) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "GetScreen: 查询大屏信息");
                    }
                    mGetScreenRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qrect}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                screenNum = 0;
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInitView && !mGetScreenRcv) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "run: 重新获取大屏");
                    }
                    GetScreen();
                }
            }
        }, mTcpTimeOut);
    }

    /** 查询输出卡信息*/
    private void GetOutCard() {
        // Waits 200 ms rather than 100 before sending {Qoutprop:}.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClientThread.isConnect) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "GetOutCard: 查询输出卡信息");
                    }
                    mGetOutputRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qoutprop:}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInitView && !mGetOutputRcv) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "run: 重新获取输出卡");
                    }
                    GetOutCard();
                }
            }
        }, mTcpTimeOut);
    }

    /** 查询窗口列表*/
    private void GetScreenWnd() {
        // Queries the windows with {Qwnd}. It runs in the chain, after a clear reply (0x128) and
        // when scene playback starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClientThread.isConnect) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "GetScreenWnd: 查询窗口信息");
                    }
                    mGetWndRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qwnd}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                screenNum = 0;
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInitView && !mGetWndRcv) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "run: 重新获取窗口列表");
                    }
                    GetScreenWnd();
                }
            }
        }, mTcpTimeOut);
    }

    /**
     * 设置预览
     */
    private void setPreView(int[] args) {
        // Joins the ids with commas and drops the last comma: ids 1 to 8 send
        // {Preview:1,2,3,4,5,6,7,8}. The previews change only on the 0x142 reply.
        String channel_text = "";
        for (int i = 0; i < args.length; i++) {
            channel_text = channel_text + args[i] + ",";
        }
        channel_text = channel_text.substring(0, channel_text.length() - 1);
        Log.e(TAG, "setPreView: channel_text = " + channel_text);
        if (mClientThread.isConnect) {
            if (Config.mLog_STA) {
                Log.e(TAG, "setPreView: 预览设置");
            }
            Message msg = new Message();
            msg.obj = "{Preview:" + channel_text + "}";
            mClientThread.sendHandler.sendMessage(msg);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the counters that carry window id, scene index and full-screen state.
        mWopen_Wid = 0;
        mSceneIndex = 0;
        mFullBtnClick = 0;
        finish();
        if (Config.mLog_STA) {
            Log.e(TAG, "onDestroy: ");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Config.mLog_STA) {
            Log.e(TAG, "onStop: ");
        }
        // Stopping the connection here pairs with the new thread started in each onResume.
        mClientThread.stopClient();
        // Adapters are detached and the layout is emptied, so the next onResume rebuilds the
        // screen from the query chain.
        if (mInputList != null) {
            mInputList.setAdapter((ExpandableListAdapter) null);
        }
        if (mSceneList != null) {
            mSceneList.setAdapter((ExpandableListAdapter) null);
        }
        if (mScenePlayList != null) {
            mScenePlayList.setAdapter(null);
        }
        if (mScreenBtnGrid != null) {
            mScreenBtnGrid.setAdapter(null);
        }
        screenNum = 0;
        nIndex = 0;
        // Stops the retry checks of any pending Get... calls.
        mInitView = false;
        mSelVlcView = null;
        // Window records are dropped with the views, and the 0x126 reply rebuilds them.
        mWinList.clear();
        if (mSceneDialog != null) {
            mSceneDialog.dismiss();
        }
        mVideoLayout.removeAllViews();
    }


    /**
     * Wired to buttons by id: the settings button opens SettingActivity and closes this activity,
     * and the exit button only closes it.
     */
    public void enterSetting(View view) {
        switch (view.getId()) {
            case R.id.sys_setting:
                Intent sysIntent = new Intent(this, SettingActivity.class);
                startActivity(sysIntent);
                finish();
                break;
            case R.id.exit:
                finish();
                break;
        }
    }

    /**
     * A new child list and adapter are made for each reply, so a reply replaces the inputs rather
     * than adding to them.
     */
    private void setInPutListDate(String[] str) {
        mInputGroup.clear();
        mInputGroup.add(getResources().getString(R.string.input_group_title));


        mInputChildList = new ArrayList<>();
        mInputListAdapter = new InputGroupAdapter(mContext, mInputGroup, mInputChildList);
        mInputList.setAdapter(mInputListAdapter);

        for (int i = 0; i < str.length; i++) {
            try {
                JSONObject object = new JSONObject(str[i]);
                JSONArray jsonArray = object.getJSONArray("Incards");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        int index = obj.getInt("Index");
                        int type = obj.getInt("Type");
                        int signal = obj.getInt("Signal");
                        String name = obj.getString("Name");
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取输入信号\r\nIndex = " + index + "\r\nType = " + type + "\r\nSignal = " + signal + "\r\nName = " + name + "\r\n");
                        }
                        InCardInformation.IncardsBean incardsBean = new InCardInformation.IncardsBean();
                        incardsBean.setIndex(index);
                        incardsBean.setType(type);
                        incardsBean.setSignal(signal);
                        incardsBean.setName(name);
                        // Inputs with Type 0 are left out. Positions in mInputChildList then no
                        // longer match Index, which is why most lookups compare Index.
                        if (type != 0) {
                            loadInputData(incardsBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mInputList.expandGroup(0);

        // The preview request goes out once the input list is known, because the 0x142 reply looks
        // inputs up in it.
        setPreView(mChannel_id);
    }

    /**
     * Keeps every output, Type 0 included, so positions follow the reply order that Outch counts
     * in.
     */
    private void setOutPutListDate(String[] str) {
        mOutputChildList = new ArrayList<>();

        for (int i = 0; i < str.length; i++) {
            try {
                JSONObject object = new JSONObject(str[i]);
                JSONArray jsonArray = object.getJSONArray("Outcards");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        int index = obj.getInt("Index");
                        int type = obj.getInt("Type");
                        int signal = obj.getInt("Signal");
                        String name = obj.getString("Name");
                        if (Config.mLog_STA) {
                            Log.e(TAG, "handleMessage: 获取输出信号\r\nIndex = " + index + "\r\nType = " + type + "\r\nSignal = " + signal + "\r\nName = " + name + "\r\n");
                        }

                        OutCardInformation outCardInformation = new OutCardInformation();
                        outCardInformation.setIndex(index);
                        outCardInformation.setType(type);
                        outCardInformation.setSignal(signal);
                        outCardInformation.setName(name);
                        mOutputChildList.add(outCardInformation);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取场景信息
     */
    private void setSceneListData(String[] str) {
        // Rebuilds both scene lists from the reply: mScreenSceneList gets every scene, and
        // mSceneChildList only those of mSid.
        mSceneGroup.clear();
        mSceneGroup.add(getResources().getString(R.string.scene));

        mSceneChildList = new ArrayList<>();
        mScreenSceneList = new ArrayList<>();
        mSceneListAdapter = new SceneGroupAdapter(mContext, mSceneGroup, mSceneChildList);
        mSceneList.setAdapter(mSceneListAdapter);

        for (int i = 0; i < str.length; i++) {
            try {
                JSONObject object = new JSONObject(str[i]);
                JSONArray jsonArray = object.getJSONArray("Presets");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        int index = obj.getInt("Index");
                        int sid = obj.getInt("Sid");
                        String name = obj.getString("Name");
                        SceneInfo sceneInfo = new SceneInfo();
                        sceneInfo.setIndex(index);
                        sceneInfo.setSid(sid);
                        sceneInfo.setName(name);
                        if (mSid == sid) {
                            loadSceneData(sceneInfo);
                        }
                        mScreenSceneList.add(sceneInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mSceneList.expandGroup(0);
        // The playback button shows only when the current screen has scenes.
        if (mSceneChildList.size() > 0) {
            mScenePlay_Btn.setVisibility(View.VISIBLE);
        } else {
            mScenePlay_Btn.setVisibility(View.GONE);
        }
        // Playback selection, one slot per visible scene, all cleared.
        mSelScene = new int[mSceneChildList.size()];
    }

    /**
     * 获取大屏信息
     */
    private void setScreenData(String[] str) {
        // Both lists are cleared, so the reply replaces all screens and output rectangles. Each
        // line is tried for a ScreenInfo object and, separately, for a RectPara array, so a line
        // holding only one of them still counts.
        mScreenList.clear();
        mRectPara.clear();
        for (int i = 0; i < str.length; i++) {
            try {
                JSONObject object = new JSONObject(str[i]);
                JSONObject screenInfo = object.getJSONObject("ScreenInfo");
                int isCurrent = screenInfo.getInt("isCurrent");
                int index = screenInfo.getInt("Index");
                int Row = screenInfo.getInt("Row");
                int Col = screenInfo.getInt("Col");
                int SubRow = screenInfo.getInt("SubRow");
                int SubCol = screenInfo.getInt("SubCol");
                int Hspacing = screenInfo.getInt("Hspacing");
                int Vspacing = screenInfo.getInt("Vspacing");
                int Mode = screenInfo.getInt("Mode");
                int type = screenInfo.getInt("Type");
                int BKGvalid = screenInfo.getInt("BKGvalid");
                String res = screenInfo.getString("Res");
                String name = screenInfo.getString("Name");
                int Brightness = screenInfo.getInt("Brightness");
                JSONObject scenePollingPara = screenInfo.getJSONObject("ScenePollingPara");
                int status = scenePollingPara.getInt("Status");
                int s_index = scenePollingPara.getInt("Index");
                int timeCycle = scenePollingPara.getInt("TimeCycle");

                ScreenInfoJson.ScreenInfoBean screenInfoBean = new ScreenInfoJson.ScreenInfoBean();
                screenInfoBean.setIsCurrent(isCurrent);
                screenInfoBean.setIndex(index);
                screenInfoBean.setRow(Row);
                screenInfoBean.setCol(Col);
                screenInfoBean.setSubRow(SubRow);
                screenInfoBean.setSubCol(SubCol);
                screenInfoBean.setHspacing(Hspacing);
                screenInfoBean.setVspacing(Vspacing);
                screenInfoBean.setMode(Mode);
                screenInfoBean.setType(type);
                screenInfoBean.setBKGvalid(BKGvalid);
                screenInfoBean.setRes(res);
                // An empty name is shown as the default label plus the screen index.
                if (name.length() <= 0) {
                    screenInfoBean.setName(getResources().getString(R.string.def_screen_name) + index);
                } else {
                    screenInfoBean.setName(name);
                }
                screenInfoBean.setBrightness(Brightness);
                // The screen flagged current becomes mSid, sets the grid size and has the empty
                // grid redrawn at once.
                if (isCurrent == 1) {
                    mSid = index;
                    mGridRow = Row;
                    mGridColumn = Col;
                    screenNum = 0;
                    mVideoLayout.removeAllViews();
                    SetVideoFrame(mGridRow, mGridColumn);
                }

                ScreenInfoJson.ScreenInfoBean.ScenePollingParaBean scenePollingParaBean = new ScreenInfoJson.ScreenInfoBean.ScenePollingParaBean();
                scenePollingParaBean.setStatus(status);
                scenePollingParaBean.setIndex(s_index);
                scenePollingParaBean.setTimeCycle(timeCycle);

                mScreenList.add(screenInfoBean);
                if (Config.mLog_STA) {
                    Log.e(TAG, "获取大屏信息:  Name = " + name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Output rectangles of every screen are appended. After each RectPara array the scale
            // is recomputed and the grid redrawn, so cell labels can match outputs.
            try {
                JSONObject object = new JSONObject(str[i]);
                JSONArray jsonArray = object.getJSONArray("RectPara");
                if (jsonArray != null) {
                    int w = 0, h = 0;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        int sid = obj.getInt("Sid");
                        int s_index = obj.getInt("Index");
                        int outch = obj.getInt("Outch");
                        int x = obj.getInt("X");
                        int y = obj.getInt("Y");
                        w = obj.getInt("W");
                        h = obj.getInt("H");
                        int spacing = obj.getInt("Spacing");
                        if (Config.mLog_STA) {
                            Log.e(TAG, "setScreenData: Index = " + s_index);
                        }

                        RectParaJson.RectParaBean rectParaBean = new RectParaJson.RectParaBean();
                        rectParaBean.setSid(sid);
                        rectParaBean.setIndex(s_index);
                        rectParaBean.setOutch(outch);
                        rectParaBean.setX(x);
                        rectParaBean.setY(y);
                        rectParaBean.setW(w);
                        rectParaBean.setH(h);
                        rectParaBean.setSpacing(spacing);

                        mRectPara.add(rectParaBean);
                    }
                    screenNum = 0;
                    mVideoLayout.removeAllViews();
                    getScreenMulitple();
                    SetVideoFrame(mGridRow, mGridColumn);
                    // w and h here are those of the array's last entry.
                    mScreenWidth = mGridRow * w;
                    mScreenHeight = mGridColumn * h;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Screen buttons are rebuilt after all lines, once mScreenList is complete.
        setScreenBtnView();
    }

    /**
     * Sizes the button grid as one column per screen plus one spare column width: three screens
     * with a 100 px button width give a 400 px grid with 3 columns.
     */
    private void setScreenBtnView() {
        int len = mScreenList.size();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int listW = (int) getResources().getDimension(R.dimen.screen_edit_btn_w);
        int n = len + 1;
        int ListviewWidth = listW * n;
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ListviewWidth, RelativeLayout.LayoutParams.FILL_PARENT);
        mScreenBtnGrid.setLayoutParams(listParams);
        mScreenBtnGrid.setColumnWidth(listW);
        mScreenBtnGrid.setHorizontalSpacing(10);
        mScreenBtnGrid.setStretchMode(GridView.NO_STRETCH);
        mScreenBtnGrid.setNumColumns(len);

        mScreenBtnAdapter = new ScreenBtnAdapter(this, mScreenList);
        mScreenBtnGrid.setAdapter(mScreenBtnAdapter);
        mScreenBtnGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // mSid changes at once, so the highlight moves before the device answers. The
                // layout is rebuilt by SxSuccess when the 0x139 reply arrives.
                int sid = mScreenList.get(i).getIndex();
                mSid = mScreenList.get(i).getIndex();
                mScreenBtnAdapter.notifyDataSetChanged();
                screenNum = 0;
                nIndex = 0;
                // mSelWid goes to 0, so full-screen and z-order commands do nothing until a window
                // on the new screen is added or touched.
                mSelWid = 0;
                if (mClientThread.isConnect && sid > 0) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "切换大屏 " + mScreenList.get(i).getName() + " index = " + sid);
                    }
                    Message msg = new Message();
                    // Sends {Sx:index} for the pressed screen.
                    msg.obj = "{Sx:" + sid + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * One button per screen; the button whose Index equals mSid gets the selected background. Each
     * getView call inflates a fresh view.
     */
    public class ScreenBtnAdapter extends BaseAdapter {
        List<ScreenInfoJson.ScreenInfoBean> list;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.screen_btn_item, null);
            holder.screenName = view.findViewById(R.id.screen_name_btn);
            final ScreenInfoJson.ScreenInfoBean s = list.get(i);
            holder.screenName.setText(s.getName());

            if (mSid == s.getIndex()) {
                holder.screenName.setBackgroundResource(R.drawable.switch_btn_sel);
            } else {
                holder.screenName.setBackgroundResource(R.drawable.btn_bg);
            }

            return view;
        }

        private class ViewHolder {
            Button screenName;
        }
    }

    /**
     * Runs on the 0x139 reply after mSid is set. It redraws the grid for that screen's size and
     * puts back its windows from mWinList, with no query needed.
     */
    private void SxSuccess(int sid) {
        // Screen numbers can have gaps after a deletion, so the screen is found by its number.
        for (ScreenInfoJson.ScreenInfoBean screen : mScreenList) if (screen.getIndex() == sid) {
            mGridRow = screen.getRow();
            mGridColumn = screen.getCol();
            // The scale is recomputed for the new grid before any window view is sized.
            getScreenMulitple();
            screenNum = 0;
            mVideoLayout.removeAllViews();
            SetVideoFrame(mGridRow, mGridColumn);
            for (int j = 0; j < mWinList.size(); j++) {
                if (mWinList.get(j).getSid() == sid) {
                    setVideoItem(mWinList.get(j).getXSrc(), mWinList.get(j).getWid(),
                            mWinList.get(j).getW(), mWinList.get(j).getH(),
                            mWinList.get(j).getX(), mWinList.get(j).getY());
                }
            }

            // The visible scene list is rebuilt from mScreenSceneList for the new screen.
            mSceneChildList.clear();
            for (int i = 0; i < mScreenSceneList.size(); i++) {
                if (mScreenSceneList.get(i).getSid() == sid) {
                    loadSceneData(mScreenSceneList.get(i));
                } else {
                    mSceneListAdapter.notifyDataSetChanged();
                }
            }
            // The playback selection is parallel to the scene list.
            mSelScene = new int[mSceneChildList.size()];
            mScreenBtnAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens ScreenConfigActivity and closes this activity.
     */
    public void ScreenConfig(View view) {

        Intent intent = new Intent(this, ScreenConfigActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Adds a window view for wall-unit geometry and records it in mWinVideo. The URL channel is
     * the input number minus one, so input 3 plays channel=2.
     */
    private VideoItem setVideoItem(int xSrc, int wid, int w, int h, int x, int y) {
        String url = "rtsp://" + SERVER_IP + "/realmonitor?channel=" + (xSrc - 1) + "&subtype=0";
        VideoItem videoItem = new VideoItem();
        videoItem.setSignalName(String.valueOf(wid));
        videoItem.setSignalURL(url);
        // The item takes mSid rather than a screen argument; both callers pass only windows of the
        // current screen.
        videoItem.setSid(mSid);
        videoItem.setWid(wid);
        videoItem.setxSrc(xSrc);
        videoItem.setW(w);
        videoItem.setH(h);
        videoItem.setX(x);
        videoItem.setY(y);
        addItem(videoItem, ((double) x / sW), ((double) y / sH));
        mWinVideo.add(videoItem);
        return videoItem;
    }

    /**
     * For windows every field is filled, with x, y, w and h in wall units. Preview tiles and
     * pending drops set only name, URL and input, and a default size for drops.
     */
    public class VideoItem {
        private String signalName;          //信号名
        private String signalURL;
        private int xSrc;
        private int sid;
        private int wid;
        private int w;
        private int h;
        private int x;
        private int y;

        public String getSignalName() {
            return signalName;
        }

        public void setSignalName(String signalName) {
            this.signalName = signalName;
        }

        public String getSignalURL() {
            return signalURL;
        }

        public void setSignalURL(String signalURL) {
            this.signalURL = signalURL;
        }

        public int getxSrc() {
            return xSrc;
        }

        public void setxSrc(int xSrc) {
            this.xSrc = xSrc;
        }

        public int getSid() {
            return sid;
        }

        public void setSid(int sid) {
            this.sid = sid;
        }

        public int getWid() {
            return wid;
        }

        public void setWid(int wid) {
            this.wid = wid;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * Replaces all window records with the reply and rebuilds views for the windows on mSid. The
     * reverse loop keeps indexes valid while tagged children are removed.
     */
    private void LoadWnd(String[] str) {
        mWinVideo.clear();
        mWinList.clear();
        // The window views go with their records, so a reload after a scene load or playback
        // does not leave the old windows on the wall.
        for (int i = mVideoLayout.getChildCount() - 1; i >= 0; i--) {
            if (mVideoLayout.getChildAt(i).getTag() != null) {
                mVideoLayout.removeViewAt(i);
            }
        }
        for (int i = 0; i < str.length; i++) {
            try {
                JSONObject object = new JSONObject(str[i]);
                JSONArray jsonArray = object.getJSONArray("Windows");
                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = jsonArray.getJSONObject(j);
                        int wid = obj.getInt("Wid");
                        // Rev is read only so that an entry without it fails like one missing any
                        // other key.
                        obj.getInt("Rev");
                        int sid = obj.getInt("Sid");
                        int zindex = obj.getInt("Zindex");
                        int xSrc = obj.getInt("xSrc");
                        int CropIndex = obj.getInt("CropIndex");
                        int x = obj.getInt("X");
                        int y = obj.getInt("Y");
                        int w = obj.getInt("W");
                        int h = obj.getInt("H");
                        int Wprop = obj.getInt("Wprop");

                        WindowInfomation.WindowsBean windowsBean = new WindowInfomation.WindowsBean();
                        windowsBean.setWid(wid);
                        windowsBean.setSid(sid);
                        windowsBean.setZindex(zindex);
                        windowsBean.setXSrc(xSrc);
                        windowsBean.setCropIndex(CropIndex);
                        windowsBean.setX(x);
                        windowsBean.setY(y);
                        windowsBean.setW(w);
                        windowsBean.setH(h);
                        windowsBean.setWprop(Wprop);

                        mWinList.add(windowsBean);

                        // Records of every screen are kept, but only windows on mSid get a view,
                        // with the scale recomputed before each one.
                        if (sid == mSid) {
                            getScreenMulitple();
                            setVideoItem(xSrc, wid, w, h, x, y);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a preview tile for each channel id that has an input at position id minus one; ids
     * beyond the list are skipped. With 5 inputs and ids 1 to 8, tiles are made for 1 to 5.
     */
    private void setData() {
        mPreviewList.clear();

        for (int i = 0; i < mChannel_id.length; i++) {
            int index = 0;
            int type = 0;
            String name = "";
            if (mInputChildList.size() >= mChannel_id[i]) {
                index = mInputChildList.get(mChannel_id[i] - 1).getIndex();
                type = mInputChildList.get(mChannel_id[i] - 1).getType();
                name = mInputChildList.get(mChannel_id[i] - 1).getName();
            } else {
                continue;
            }
            if (i > 7) {
                return;
            }
            VideoItem video = new VideoItem();
            if (name.length() < 1) {
                // A blank name falls back to the type label plus the formatted index.
                video.setSignalName(Config.mInputType[type] + "  " + Config.FormattingInputNum(index));
            } else {
                video.setSignalName(name);
            }
            video.setSignalURL("rtsp://" + SERVER_IP + "/realmonitor?channel=" + (index - 1) + "&subtype=0");
            video.setxSrc(index);
            mPreviewList.add(video);
        }
    }

    /**
     * The grid is one item wider than its columns and does not stretch: eight tiles at 200 px give
     * a 1800 px grid with 8 columns.
     */
    private void setGridView() {
        int len = mPreviewList.size();
        int itemW = (int) getResources().getDimension(R.dimen.video_view_w);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams((len + 1) * itemW, RelativeLayout.LayoutParams.FILL_PARENT);
        mVideoGrid.setLayoutParams(gridParams);
        mVideoGrid.setColumnWidth(itemW);
        mVideoGrid.setHorizontalSpacing(10);
        mVideoGrid.setStretchMode(GridView.NO_STRETCH);
        mVideoGrid.setNumColumns(len);
        mPreviewAdapter.notifyDataSetChanged();
    }

    /*左侧列表预览轮调*/
    public void SetPreviewL(View view) {
        // Steps the eight ids back from the lowest one, wrapping below 1 to the last input. With
        // 10 inputs and ids 1 to 8, the index wraps to 11 first, giving 10 down to 3, sorted as 3
        // to 10. Does nothing with eight or fewer inputs.
        if (mInputChildList.size() <= 8) {
            return;
        }
        int index = mChannel_id[0];
        for (int i = 0; i < 8; i++) {
            if (index <= 1) {
                index = mInputChildList.size() + 1;
            }
            mChannel_id[i] = --index;
        }
        Arrays.sort(mChannel_id);
        // Only the request is sent. The previews change when the 0x142 reply arrives, and its ids
        // replace this array.
        setPreView(mChannel_id);

    }

    /*左侧列表预览轮调*/
    public void SetPreviewR(View view) {
        // Steps the eight ids on from the highest one, wrapping past the last input to 1. With 10
        // inputs and ids 1 to 8 it writes 9, 10, then 1 to 6, sorted as 1 to 6, 9, 10. Like
        // SetPreviewL, it only sends the request.
        if (mInputChildList.size() <= 8) {
            return;
        }

        int index = mChannel_id[7];
        for (int i = 0; i < 8; i++) {
            if (index >= mInputChildList.size()) {
                index = 0;
            }
            mChannel_id[i] = ++index;
        }

        Arrays.sort(mChannel_id);
        setPreView(mChannel_id);
    }

    /**
     * Adds one input and refreshes the list. The listeners are set again on each call, and each
     * replacement behaves the same.
     */
    private void loadInputData(InCardInformation.IncardsBean incardsBean) {
        mInputChildList.add(incardsBean);
        mInputListAdapter.notifyDataSetChanged();
        mInputList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                //位置0是分组标题，子项从1开始
                if (i < 1 || i > mInputChildList.size()) {
                    return false;
                }
                if (Config.mLog_STA) {
                    Log.e(TAG, "onLongClick: 长按了数据___" + mInputChildList.get(i - 1).getName());
                }
                // Dragging needs permission exactly 1. The drag carries no clip data; the drop
                // listener reads the pending input from mSelVideoView instead.
                if (mScreen_Permission == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.startDragAndDrop(null,
                                new View.DragShadowBuilder(view),
                                null,
                                0);
                    } else {
                        view.startDrag(null,
                                new View.DragShadowBuilder(view),
                                null,
                                0);
                    }
                    // The drop listener is attached on each drag start because a window touch
                    // detaches it.
                    mScreenLayout.setOnDragListener(onDragListener);
                    InCardInformation.IncardsBean bean = mInputChildList.get(i - 1);
                    mSelVideoView = new VideoItem();
                    mSelVideoView.setSignalName(bean.getName());
                    mSelVideoView.setxSrc(bean.getIndex());
                    // Default size only; the drop takes the window size from RectPara.
                    mSelVideoView.setW(1920);
                    mSelVideoView.setH(1080);
                    String url = "rtsp://" + SERVER_IP + "/realmonitor?channel=" + (bean.getIndex() - 1) + "&subtype=0";
                    mSelVideoView.setSignalURL(url);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
                // Returns false, so the long press is not consumed.
                return false;
            }
        });

        // Keeps only the expanded group open.
        mInputList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (Config.mLog_STA) {
                    Log.e(TAG, "onGroupExpand: 展开了数据___" + mInputGroup.get(groupPosition));
                }
                for (int i = 0; i < mInputGroup.size(); i++) {
                    if (i != groupPosition) {
                        mInputList.collapseGroup(i);
                    }
                }
            }
        });
    }



    /*******************************WindowsManage*********************************/
    public class GridViewAdapter extends BaseAdapter {
        /**
         * Preview tile adapter. Each getView inflates a fresh tile and starts its stream 20 ms
         * later, and a touch on the tile picks it as the input for a drop.
         */
        List<VideoItem> list;
        Context context;

        public GridViewAdapter(Context context, List<VideoItem> list) {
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

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.input_preview_item, null);
            holder.videoLayout = view.findViewById(R.id.video_layout);
            holder.videoView = view.findViewById(R.id.video_view);
            holder.signalTitle = view.findViewById(R.id.video_title);

            final VideoItem video = list.get(i);

            holder.signalTitle.setText(video.getSignalName());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.videoView.playVideo(video.getSignalURL());
                }
            }, 20);

            holder.videoLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drop listener is reattached here because a window touch removes it.
                    mScreenLayout.setOnDragListener(onDragListener);

                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (Config.mLog_STA) {
                                Log.e(TAG, "onLongClick: mOld_Y = " + mOld_Y);
                            }
                            // ACTION_DOWN only records the pending input; the drag itself starts
                            // on the first ACTION_MOVE.
                            mSelVideoView = list.get(i);
                            mOld_Y = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:

                            if (Config.mLog_STA) {
                                Log.e(TAG, "onTouch: ACTION_MOVE   event.getY() = " + event.getY());
                            }
                            // As in the input list, dragging needs permission exactly 1.
                            if (mScreen_Permission == 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    v.startDragAndDrop(null,
                                            new View.DragShadowBuilder(v),
                                            null,
                                            0);
                                } else {
                                    v.startDrag(null,
                                            new View.DragShadowBuilder(v),
                                            null,
                                            0);
                                }
                            } else {
                                Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            mOld_Y = 0;
                            break;
                    }

                    // Returning true consumes the whole gesture, so the tile keeps getting MOVE
                    // and UP.
                    return true;
                }
            });
            return view;
        }

        private class ViewHolder {
            VlcMediaView videoView;
            FrameLayout videoLayout;
            TextView signalTitle;
        }
    }

    /**
     * Hit test in layout coordinates: the rect runs from 0 to the layout's right and bottom edges
     * in its parent, and y is shifted by the layout's own top. With the layout at top 100 and
     * bottom 700, a local y from 0 to 599 passes.
     */
    private boolean isActionDownEventArea(int x, int y) {
        mVideoLayoutRect = new Rect(0, 0, mVideoLayout.getRight(), mVideoLayout.getBottom());
        if (Config.mLog_STA) {
            Log.e(TAG, "rect = " + mVideoLayoutRect.toString() + ", x = " + x + ", y = " + y);
        }
        boolean isHit = mVideoLayoutRect.contains(x, y + (int) mVideoLayout.getY());
        if (Config.mLog_STA) {
            Log.e(TAG, "isHit = " + isHit);
        }
        return isHit;
    }

    /**
     * Overlay drawn over the grid cells: a dashed horizontal and vertical line through the middle
     * of each cell, marking the half-cell grid that snapping and double-tap sizing work on.
     */
    public class ScreenView extends View {
        private Paint mPaint = null;
        private int StrokeWidth = 5;        //线宽
        private List<Rect> mRrect = new ArrayList<>();

        public ScreenView(Context context, List<Rect> data) {
            super(context);
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mRrect = data;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(StrokeWidth);
            // Alpha is set after the color, so the lines stay white but are drawn translucent.
            mPaint.setAlpha(100);

            PathEffect effects = new DashPathEffect(new float[]{1, 2, 4, 8}, 1);
            mPaint.setAntiAlias(true);
            mPaint.setPathEffect(effects);
            for (int i = 0; i < mRrect.size(); i++) {
                float y = (mRrect.get(i).bottom - mRrect.get(i).top) / 2 + mRrect.get(i).top;
                float[] lineData = {mRrect.get(i).left, y, mRrect.get(i).right, y};
                canvas.drawLines(lineData, mPaint);
                float x = (mRrect.get(i).right - mRrect.get(i).left) / 2 + mRrect.get(i).left;
                float[] lineData2 = {x, mRrect.get(i).top, x, mRrect.get(i).bottom};
                canvas.drawLines(lineData2, mPaint);
            }
        }
    }

    /**
     * Cell size is the screen layout's size divided by the grid count, in whole pixels: 1200 by
     * 600 with 3 by 3 gives 400 by 200 cells. Each cell is labelled with screenNum and with the
     * name of the output whose rectangle falls in it, or NULL.
     */
    private void SetVideoFrame(int row, int col) {
        int screenWidth = mScreenLayout.getWidth();
        int screenHeight = mScreenLayout.getHeight();
        int Width = screenWidth / col;
        int Height = screenHeight / row;
        List<Rect> mRectList = new ArrayList<>();
        List<RectParaJson.RectParaBean> rectBean = new ArrayList<>();

        // Only this screen's rectangles are kept, ordered by Index.
        if (mRectPara.size() > 0) {
            for (int k = 0; k < mRectPara.size(); k++) {
                if (mRectPara.get(k).getSid() == mSid) {
                    rectBean.add(mRectPara.get(k));
                    Collections.sort(rectBean, new Comparator<RectParaJson.RectParaBean>() {
                        @Override
                        public int compare(RectParaJson.RectParaBean t1, RectParaJson.RectParaBean t2) {
                            int diff = t1.getIndex() - t2.getIndex();
                            if (diff < 0) {
                                return -1;
                            } else if (diff > 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
            }
        }
        for (int j = 0; j < row; j++) {
            for (int i = 0; i < col; i++) {
                screenNum++;
                int left = Width * i;
                int top = Height * j;
                Rect rect = new Rect(left, top, left + Width, top + Height);
                mRectList.add(rect);
                View view = LayoutInflater.from(mContext).inflate(R.layout.screen_child_item, null, true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Width, Height);
                view.setX(left);
                view.setY(top);
                view.setLayoutParams(params);
                TextView view_index = view.findViewById(R.id.screen_index);
                view_index.setText(String.valueOf(screenNum));
                TextView view_output = view.findViewById(R.id.out_screen_name);
                view_output.setText("NULL");
                // For each cell, the rectangles are checked in Index order and the first one
                // inside the cell names it.
                for (int k = 0; k < rectBean.size(); k++) {
                    if (rectBean.get(k) != null && rectBean.get(k).getSid() == mSid) {
                        // The rectangle's wall position, scaled down by sW and sH cut to whole
                        // numbers, decides which cell it belongs to.
                        int col_index = Config.ReturnCol(mVideoLayout.getWidth(), mGridColumn, rectBean.get(k).getX(), (int) sW);
                        int row_index = Config.ReturnRow(mVideoLayout.getHeight(), mGridRow, rectBean.get(k).getY(), (int) sH);
                        if (col_index == (i + 1) && row_index == (j + 1)) {
                            // Outch counts from 1 into mOutputChildList; an Outch past the end of
                            // the list leaves the cell at NULL.
                            if (mOutputChildList.size() > 0 && (rectBean.get(k).getOutch() - 1) < mOutputChildList.size()) {
                                OutCardInformation output = mOutputChildList.get(rectBean.get(k).getOutch() - 1);
                                if (output != null) {                       //匹配输出卡
                                    if (output.getName() != null && output.getName().length() > 0) {
                                        view_output.setText(output.getName());
                                    } else {
                                        // A blank output name falls back to the type label plus
                                        // the Outch number.
                                        view_output.setText(Config.mInputType[output.getType()] + " " + Config.FormattingInputNum(rectBean.get(k).getOutch()));
                                    }
                                    break;
                                }
                            }
                            break;
                        } else {
                            view_output.setText("NULL");
                        }
                    } else {
                        view_output.setText("NULL");
                    }
                }
                mVideoLayout.addView(view);
            }
        }

        // The overlay is added after the cells so it draws above them; window views added later
        // sit above it.
        ScreenView mLineView = new ScreenView(mContext, mRectList);
        mVideoLayout.addView(mLineView);
        // Only the on-screen location is kept, because the second call overwrites the first.
        mVideoLayout.getLocationInWindow(location);
        mVideoLayout.getLocationOnScreen(location);
    }

    /**
     * Builds a window view sized from wall units: 1920 by 1080 with sW and sH of 4 gives 480 by
     * 270 px. x and y arrive already in view pixels.
     */
    private void addItem(VideoItem video, double x, double y) {

        final GridLayout.LayoutParams params;
        final GridLayout.Spec rowSpec = GridLayout.spec(0);
        final GridLayout.Spec colSpec = GridLayout.spec(0);
        params = new GridLayout.LayoutParams(rowSpec, colSpec);
        params.width = (int) (video.getW() / sW);
        params.height = (int) (video.getH() / sH);
        Log.e(TAG, "addItem: params.width = " + params.width + " params.height = " + params.height);
        params.setGravity(Gravity.CENTER);
        params.setMargins(0, 0, 5, 5);

        View videoView = LayoutInflater.from(mContext).inflate(R.layout.screen_child_rectpara, null);
        VlcMediaView video_view = videoView.findViewById(R.id.screen_video_view);
        TextView title = videoView.findViewById(R.id.screen_video_title);
        ImageButton shutBtn = videoView.findViewById(R.id.w_shut);

        // The title comes from the input whose Index equals the window's input; a blank name falls
        // back to the type label plus the number.
        for (int j = 0; j < mInputChildList.size(); j++) {
            if (mInputChildList.get(j).getIndex() == video.getxSrc()) {
                if (mInputChildList.get(j).getName().length() > 0) {
                    title.setText(mInputChildList.get(j).getName());
                } else {
                    int type = mInputChildList.get(j).getType();
                    title.setText(Config.mInputType[type] + " " + Config.FormattingInputNum(video.getxSrc()));
                }
                break;
            }
        }

        video_view.setBackgroundColor(getResources().getColor(R.color.video_view_bg));
        // The window id as tag is how the close, move, z-order and reload code find this view and
        // tell it apart from untagged grid children.
        videoView.setTag(video.getWid());

        //设置按钮监听事件
        shutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only while a child with this tag is still in the layout. The
                // view itself is removed when the 0x138 reply arrives.
                if (videoView.getTag() != null && mClientThread.isConnect) {
                    if (mScreen_Permission == 1) {
                        int tag_wid = (int) videoView.getTag();
                        if (Config.mLog_STA) {
                            Log.e(TAG, "onClick: 关闭窗口 " + tag_wid);
                        }
                        int childCount = mVideoLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            Object tag = mVideoLayout.getChildAt(i).getTag();
                            if (tag != null && Integer.valueOf(tag.toString()) == tag_wid) {
                                Message msg = new Message();
                                msg.obj = "{Wshut:1," + tag_wid + "}";
                                mClientThread.sendHandler.sendMessage(msg);
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Without a VideoItem, MoveVideoView snaps and places the view but sends nothing.
        MoveVideoView(videoView, (int) x, (int) y, params, null);
        // Playback is posted, so it starts after the view has been set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                video_view.playVideo(video.getSignalURL());
            }
        });
        videoView.requestFocus();         //视频view获取焦点
        // The newest window becomes the selected one.
        mSelWid = (Integer) videoView.getTag();
        mVideoLayout.addView(videoView, params);
        // The first switch handles single-finger drag and double tap through getAction. The second
        // uses the masked action for the pinch, since pointer events carry the pointer index in
        // getAction.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                // Touching a window detaches the drop listener so its drag is not taken as a new
                // window.
                mScreenLayout.setOnDragListener(null);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mScreen_Permission != 0) {
                            mSelWid = (Integer) videoView.getTag();
                            mSelVlcView = videoView;
                            mOld_Y = (int) event.getRawY();
                            mOld_X = (int) event.getRawX();
                            mClickX = (int) event.getX();
                            mClickY = (int) event.getY();

                            // Two downs within 200 ms make a double tap. The first saves the
                            // view's position and size, unless it is already enlarged, so that the
                            // second double tap can restore them.
                            CLICK_COUNT++;
                            if (CLICK_COUNT == 1) {
                                mClickTime = System.currentTimeMillis();
                                if (!CLICK_D) {
                                    mOldClick_X = videoView.getX();
                                    mOldClick_Y = videoView.getY();
                                    mOld_W = videoView.getWidth();
                                    mOld_H = videoView.getHeight();
                                }
                            } else if (CLICK_COUNT == 2) {
                                if (System.currentTimeMillis() - mClickTime <= 200) {     //判断是否双击
                                    // The edges are pulled in by 5 px so a view ending exactly on
                                    // a half-cell line does not count the next half-cell.
                                    float viewLeftX = videoView.getX() + 5;
                                    float viewTopY = videoView.getY() + 5;
                                    float viewRightX = videoView.getX() + videoView.getWidth() - 5;
                                    float viewBottomY = videoView.getY() + videoView.getHeight() - 5;

                                    int bottomRow = 0, rightCol = 0;
                                    int topRow = 0, leftCol = 0;

                                    // Half-cell rows and columns of each edge, on a grid twice as
                                    // fine as the outputs.
                                    topRow = Config.ReturnRow(mVideoLayout.getHeight(), mGridRow * 2, viewTopY, 1);
                                    bottomRow = Config.ReturnRow(mVideoLayout.getHeight(), mGridRow * 2, viewBottomY, 1);

                                    leftCol = Config.ReturnCol(mVideoLayout.getWidth(), mGridColumn * 2, viewLeftX, 1);
                                    rightCol = Config.ReturnCol(mVideoLayout.getWidth(), mGridColumn * 2, viewRightX, 1);
                                    // An edge past the last half-cell (0) lies in the last one.
                                    if (bottomRow == 0) bottomRow = mGridRow * 2;
                                    if (rightCol == 0) rightCol = mGridColumn * 2;

                                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                                    int mTopX = 0, mTopY = 0;
                                    int new_w = 0, new_h = 0;

                                    // Enlarging snaps to whole half-cells. On a 1200 by 600 layout
                                    // with a 3 by 3 grid they are 200 by 100; a view from x 250 to
                                    // 650 has edges 255 and 645, and if these fall in columns 2
                                    // and 4, the view becomes 600 wide at x 200.
                                    if (!CLICK_D) {
                                        int mHeightInterval = mVideoLayout.getHeight() / (mGridRow * 2);
                                        int mWidthInterval = mVideoLayout.getWidth() / (mGridColumn * 2);

                                        new_h = (bottomRow - topRow + 1) * mHeightInterval;
                                        new_w = (rightCol - leftCol + 1) * mWidthInterval;

                                        params.height = new_h;
                                        params.width = new_w;

                                        videoView.setLayoutParams(params);

                                        mTopX = (leftCol - 1) * mWidthInterval;
                                        mTopY = (topRow - 1) * mHeightInterval;
                                        CLICK_D = true;
                                    } else {
                                        // Restoring puts back the size and position saved by the
                                        // first tap and clears them.
                                        params.height = mOld_H;
                                        params.width = mOld_W;

                                        videoView.setLayoutParams(params);

                                        new_w = mOld_W;
                                        new_h = mOld_H;
                                        mTopX = (int) mOldClick_X;
                                        mTopY = (int) mOldClick_Y;

                                        mOldClick_X = 0;
                                        mOldClick_Y = 0;
                                        mOld_H = 0;
                                        mOld_W = 0;
                                        CLICK_D = false;
                                    }
                                    videoView.setX(mTopX);
                                    videoView.setY(mTopY);

                                    // The window's stored size follows the view, in wall units.
                                    for (int i = 0; i < mWinVideo.size(); i++) {
                                        if (mWinVideo.get(i).getWid() == mSelWid) {
                                            mWinVideo.get(i).setW((int) (new_w * sW));
                                            mWinVideo.get(i).setH((int) (new_h * sH));
                                        }
                                    }

                                    // Position and size go to the device in wall units; 3 and 4
                                    // are added to the width and height, as zoom does.
                                    MoveWindow(video.getWid(), (int) (mTopX * sW), (int) (mTopY * sH), (int) (new_w * sW) + 3, (int) (new_h * sH) + 4);
                                }
                                // The count resets after a second down either way, so a slow
                                // second tap is dropped and the next down starts a new pair.
                                CLICK_COUNT = 0;
                                mClickTime = 0;
                            }
                            if (Config.mLog_STA) {
                                Log.e(TAG, "videoView onLongClick: mOld_X = " + mOld_X + "  mOld_Y = " + mOld_Y + "  wid = " + video.getWid());
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mScreen_Permission != 0) {
                            float _x = event.getRawX() - mOld_X;
                            float _y = event.getRawY() - mOld_Y;
                            // Movements of 20 px or less are ignored, so a tap is not read as a
                            // drag.
                            if (Math.abs(_x) > 20 || Math.abs(_y) > 20) {
                                if (!isZoom && !isFull) {
                                    // The new left and top keep the finger at the same spot in the
                                    // view: the previous raw position minus the layout's on-screen
                                    // origin minus where the finger first touched inside the view.
                                    mMoveX = mOld_X - location[0] - mClickX;
                                    mMoveY = mOld_Y - location[1] - mClickY;
                                    view.setX(mMoveX);
                                    view.setY(mMoveY);
                                    mOld_X = (int) event.getRawX();
                                    mOld_Y = (int) event.getRawY();
                                    isMove = true;
                                }
                                // Moving cancels a pending double tap and the enlarged state, so
                                // the next double tap enlarges again.
                                CLICK_COUNT = 0;
                                CLICK_D = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mScreen_Permission != 0) {
                            // The raw position is made relative to the layout for the hit test.
                            int mX = (int) event.getRawX() - location[0];
                            int mY = (int) event.getRawY() - location[1];
                            if (isActionDownEventArea(mX, mY)) {
                                // Only a real drag is snapped and sent; a plain tap or a pinch
                                // releases without Wmove.
                                if (isMove && !isZoom && !isFull) {
                                    MoveVideoView(view, mMoveX, mMoveY, params, video);
                                }
                                mOld_X = 0;
                                mOld_Y = 0;
                                mMoveX = 0;
                                mMoveY = 0;
                                mClickX = 0;
                                mClickY = 0;
                                isMove = false;
                                isZoom = false;
                            } else {
                                // Releasing outside the layout closes the window: Wshut is sent
                                // and the view and its records are removed at once, without
                                // waiting for the 0x138 reply.
                                Message msg = new Message();
                                msg.obj = "{Wshut:1," + video.getWid() + "}";
                                mClientThread.sendHandler.sendMessage(msg);
                                mVideoLayout.removeView(view);
                                updateWid(mSid, video.getWid(), true);
                            }
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                        }

                        break;
                }

                int actionMasked = event.getActionMasked();

                switch (actionMasked) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (mScreen_Permission != 0) {
                            // The second finger's down records the starting distance between the
                            // fingers; index 1 is the second pointer, and the first one's position
                            // comes from the masked ACTION_DOWN.
                            if (event.getActionIndex() == 1) {
                                isZoom = true;
                                mSecondTouchX = event.getX(1);
                                mSecondTouchY = event.getY(1);
                                // 计算两点坐标差值
                                float field_x = Math.abs(mFirstTouchX - mSecondTouchX);
                                float field_y = Math.abs(mFirstTouchY - mSecondTouchY);
                                // 算出开始两点距离
                                firstPointerLength = Math.sqrt(Math.pow(field_x, 2) + Math.pow(field_y, 2));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mScreen_Permission != 0) {
                            isZoom = true;
                            // The last step of the pinch reapplies the last ratio with send true,
                            // which sends the new size to the device.
                            zoom(view, mZoomRate, video, true);
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mScreen_Permission != 0) {
                            // Each move with two fingers sets the ratio of current to starting
                            // distance and resizes the view without telling the device; any drag
                            // is cancelled.
                            if (event.getPointerCount() >= 2) {
                                isMove = false;
                                float x = event.getX(0);
                                float y = event.getY(0);
                                float x1 = event.getX(1);
                                float y1 = event.getY(1);
                                // 计算两点坐标差值
                                float field_x1 = Math.abs(x - x1);
                                float field_y1 = Math.abs(y - y1);
                                // 算出移动后两点距离
                                double secondPointerLength = Math.sqrt(Math.pow(field_x1, 2) + Math.pow(field_y1, 2));
                                mZoomRate = secondPointerLength / firstPointerLength;
                                zoom(view, mZoomRate, video, false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (mScreen_Permission != 0) {
                            mFirstTouchX = event.getX();
                            mFirstTouchY = event.getY();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Pinch state: the starting finger distance, both fingers' first positions and the last
     * distance ratio.
     */
    private double firstPointerLength;  // 开始两点距离
    private float mFirstTouchX;
    private float mFirstTouchY;
    private float mSecondTouchX;
    private float mSecondTouchY;
    private double mZoomRate;

    /**
     * 统计指定大屏的窗口数，或移除指定窗口
     */
    private int updateWid(int sid, int wid, boolean remove) {

        // With remove false it counts this screen's windows in mWinList. With remove true it
        // deletes window wid of screen sid from mWinList and mWinVideo and returns 0. The result
        // is also left in nIndex.
        nIndex = 0;
        if (mWinList.size() > 0) {
            for (int i = 0; i < mWinList.size(); i++) {
                if (mWinList.get(i).getSid() == sid) {
                    if (remove) {
                        for (int j = 0; j < mWinVideo.size(); j++) {
                            if (mWinVideo.get(j).getWid() == wid) {
                                mWinVideo.remove(j);
                            }
                        }
                        if (mWinList.get(i).getWid() == wid) {
                            mWinList.remove(i);
                        }
                    } else {
                        nIndex++;
                    }

                }
            }
        }
        if (Config.mLog_STA) {
            Log.e(TAG, "LoadWnd: nIndex = " + nIndex);
        }

        return nIndex;
    }


    /**
     * Window id of the selected window: the newest one added or the last touched, and 0 after a
     * screen switch.
     */
    private int mSelWid = 0;

    /**
     * View position saved on the first tap of a double tap and restored by the second double tap.
     */
    private float mOldClick_Y;

    private float mOldClick_X;

    /**
     * Grows or shrinks the view by a fixed step per call rather than by the full ratio, so a pinch
     * adds up steps over its move events. Growth is ratio * 6 px in each direction, capped at the
     * layout; shrinking takes ratio * 16 off the width and ratio * 12 off the height, floored at
     * half an output cell in pixels.
     */
    private void zoom(View view, double ratio, VideoItem video, boolean send) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (ratio > 1) {
            params.width = params.width + (int) (ratio * 6);
            params.height = params.height + (int) (ratio * 6);
            if (params.width > mVideoLayout.getWidth()) {
                params.width = mVideoLayout.getWidth();
            }

            if (params.height > mVideoLayout.getHeight()) {
                params.height = mVideoLayout.getHeight();
            }
        } else {
            // A ratio of 0.5 takes 8 px off the width and 6 off the height; with 1920 by 1080
            // outputs and sW and sH of 4, the floor is 240 by 135.
            params.width = params.width - (int) (ratio * 16);
            params.height = params.height - (int) (ratio * 12);
            if (params.width < (mScreenWnd_W / sW) / 2) {
                params.width = (int) (mScreenWnd_W / sW) / 2;
            }
            if (params.height < (mScreenWnd_H / sH) / 2) {
                params.height = (int) (mScreenWnd_H / sH) / 2;
            }
        }
        // A result under 200 px wide is not applied at all.
        if (params.width >= 200) {
            view.setLayoutParams(params);
            // The device is told only on the final call of a pinch (send true) and only when no
            // drag is in progress.
            if (!isMove && send) {
                for (int i = 0; i < mWinVideo.size(); i++) {
                    if (mWinVideo.get(i).getWid() == mSelWid) {
                        mWinVideo.get(i).setW((int) (params.width * sW));
                        mWinVideo.get(i).setH((int) (params.height * sH));
                    }
                }
                MoveWindow(video.getWid(), (int) (view.getX() * sW), (int) (view.getY() * sH), (int) (params.width * sW) + 3, (int) (params.height * sH) + 4);
            }
        }
    }

    /**
     * True while a window is in its double-tap enlarged state.
     */
    private boolean CLICK_D = false;

    /**
     * Snaps x and y down to a multiple of half the view's size when they lie within a quarter of
     * that half past it: a 480 px wide view gives steps of 240, so x 250 becomes 240 while x 320
     * stays. With a VideoItem, the selected window's new position is then sent.
     */
    private void MoveVideoView(View view, int x, int y, GridLayout.LayoutParams params, VideoItem video) {
        if (params != null) {
            int widget_w = params.width / 2;
            int widget_h = params.height / 2;
            for (int i = 1; i < ((mGridColumn * 2) + 1); i++) {
                if (x > (i - 1) * widget_w && x < (i - 1) * widget_w + widget_w / 4) {
                    x = (i - 1) * widget_w;
                }
            }

            for (int i = 1; i < (mGridRow * 2 + 1); i++) {
                if (y > (i - 1) * widget_h && y < (i - 1) * widget_h + widget_h / 4) {          //上下间隙
                    y = (i - 1) * widget_h;
                }
            }
        }

        view.setX(x);
        view.setY(y);
        if (video != null) {
            for (int i = 0; i < mWinList.size(); i++) {
                if (mWinList.get(i).getWid() == mSelWid) {
                    int w = mWinList.get(i).getW();
                    int h = mWinList.get(i).getH();
                    // The size sent is the record's, in wall units, so only the position changes.
                    MoveWindow(mSelWid, (int) (x * sW), (int) (y * sH), w, h);
                }
            }
        }
        // Ends the drop state begun in onDrag.
        isDraging = false;
    }

    /**
     * Drag and double-tap state shared by every window view's touch listener.
     */
    private int mClickX = 0, mClickY = 0;
    private int mMoveX = 0, mMoveY = 0;
    private long mClickTime = 0;
    private int CLICK_COUNT = 0;

    /**
     * Sends {Wmove:1,wid,x,y,w,h} in wall units and updates the window's record unless it is full
     * screen; nothing happens while disconnected. An odd x is raised by one: 1921 becomes 1922 and
     * -3 becomes -2.
     */
    private void MoveWindow(int wid, int x, int y, int w, int h) {
        if (mClientThread.isConnect) {
            if (Config.mLog_STA) {
                Log.e(TAG, "onResume: 移动窗口");
            }

            if ((Math.abs(x) % 2) > 0) {
                x = x + 1;
            }
            Message msg = new Message();
            msg.obj = "{Wmove:1," + wid + "," + x + "," + y + "," + w + "," + h + "}";
            mClientThread.sendHandler.sendMessage(msg);
            for (int i = 0; i < mWinList.size(); i++) {
                if (mWinList.get(i).getWid() == wid) {
                    if (isFull) {                           //全屏不改变
                    } else {
                        mWinList.get(i).setX(x);
                        mWinList.get(i).setY(y);
                        mWinList.get(i).setW(w);
                        mWinList.get(i).setH(h);
                    }

                }
            }
        }
    }

    /**
     * Wall units per view pixel, horizontally and vertically, set by getScreenMulitple.
     * mScreenWnd_W and mScreenWnd_H hold one output's size.
     */
    private double sW = 4, sH = 4;
    private int mScreenWnd_W = 1920, mScreenWnd_H = 1080;

    /**
     * Wall size is one output's size times the grid count, from the last RectPara entry for mSid
     * or else the output size already kept. With 1920 by 1080 outputs on 3 by 3 and a 1440 by 810
     * layout, both ratios are 4.0.
     */
    private void getScreenMulitple() {
        int mScreenWidth = 0, mScreenHeight = 0;
        if (mRectPara.size() > 0) {
            for (int j = 0; j < mRectPara.size(); j++) {
                if (mRectPara.get(j).getSid() == mSid) {
                    mScreenWnd_W = mRectPara.get(j).getW();
                    mScreenWnd_H = mRectPara.get(j).getH();
                    mScreenWidth = mScreenWnd_W * mGridColumn;
                    mScreenHeight = mScreenWnd_H * mGridRow;
                }
            }
        }

        if (mScreenWidth == 0 || mScreenHeight == 0) {
            mScreenWidth = mScreenWnd_W * mGridColumn;
            mScreenHeight = mScreenWnd_H * mGridRow;
        }

        // Config.round is given 1 as its second argument.
        sW = Config.round((double) mScreenWidth / mVideoLayout.getWidth(), 1);
        sH = Config.round((double) mScreenHeight / mVideoLayout.getHeight(), 1);

        if (Config.mLog_STA) {
            Log.e(TAG, "mVideoLayout: w =" + mVideoLayout.getWidth() + "  h = " + mVideoLayout.getHeight());
            Log.e(TAG, "addItem: screenW = " + mScreenWidth + "\r\n screenH = " + mScreenHeight + "\r\n sW = " + sW + "\r\n sH = " + sH + "\r\n");
        }
    }

    /**
     * isMove marks a single-finger drag past the threshold and isZoom a pinch; a release inside
     * the layout clears both.
     */
    private boolean isMove = false;
    private boolean isZoom = false;

    public void cleanScreen(View view) {
        if (mScreen_Permission == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a button press sends Wclear. The views are cleared on the 0x141 reply.
        if (view != null) {
            if (mClientThread.isConnect) {
                if (Config.mLog_STA) {
                    Log.e(TAG, "cleanScreen: 清空大屏映射 " + mSid);
                }
                Message msg = new Message();
                msg.obj = "{Wclear:" + mSid + "}";
                mClientThread.sendHandler.sendMessage(msg);
            }
        }
    }

    private SceneSaveDialog mSceneDialog;

    private int mSceneIndex = 0;
    private SceneSaveDialog.Builder mSceneDialogBuilder;
    private String mSceneName = "";

    /**
     * Proposes the first free scene number, then sends Psave for mSid once confirmed. The search
     * walks mScreenSceneList, all screens' scenes, expecting index i + 1 at position i: [1, 2, 4]
     * gives 3, [1, 2] gives 3, and an empty list gives 1.
     */
    public void saveScene(View view) {

        if (mScreen_Permission == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSceneDialog != null && mSceneDialog.isShowing()) {
            mSceneDialog.dismiss();
        }

        if (mScreenSceneList.size() > 0) {
            for (int i = 0; i < mScreenSceneList.size(); ) {
                if (i < mScreenSceneList.size()) {
                    if (mScreenSceneList.get(i).getIndex() == (i + 1)) {
                        i = i + 2;
                        mSceneIndex = i;
                        i = i - 1;
                    } else {
                        mSceneIndex = i + 1;
                        break;
                    }
                } else {
                    mSceneIndex = i + 1;
                    break;
                }
            }

        } else {
            mSceneIndex = 1;
        }

        mSceneDialogBuilder.setTitle(getResources().getString(R.string.scene_save));
        mSceneDialogBuilder.setSceneName(getResources().getString(R.string.scene) + mSceneIndex);
        mSceneDialogBuilder.setIndexVisibility(View.VISIBLE);
        mSceneDialogBuilder.setSceneIndex(String.valueOf(mSceneIndex));
        // The positive slot carries the cancel label, and the negative slot the ok action.
        mSceneDialogBuilder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mSceneDialogBuilder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mSceneName = mSceneDialogBuilder.getSceneName();
                try {
                    // A non-numeric index becomes 0, which the check below refuses.
                    mSceneIndex = Integer.valueOf(mSceneDialogBuilder.getSceneIndex());
                } catch (NumberFormatException e) {
                    mSceneIndex = 0;
                }
                // The lists are updated when the 0x127 reply arrives, not here.
                if (mSceneName.length() > 0 && mSceneIndex > 0 && mClientThread.isConnect && mSid > 0) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "场景保存 " + mSid + " Index = " + mSceneIndex + " Name = " + mSceneName);
                    }

                    Message msg = new Message();
                    // Sends {Psave:screen,index,name}.
                    msg.obj = "{Psave:" + mSid + "," + mSceneIndex + "," + mSceneName + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                dialogInterface.dismiss();
                mSceneName = "";
            }
        });

        mSceneDialog = mSceneDialogBuilder.create();
        mSceneDialog.show();
    }

    /**
     * The index field is hidden, so only the name can change. On ok with a non-blank name it sends
     * {Rename:2,index,name}.
     */
    public void renameScene(String title, final int index) {
        if (mSceneDialog != null && mSceneDialog.isShowing()) {
            mSceneDialog.dismiss();
        }
        mSceneDialogBuilder.setTitle(getResources().getString(R.string.scene_rename));
        mSceneDialogBuilder.setSceneName(title);
        mSceneDialogBuilder.setIndexVisibility(View.GONE);
        mSceneDialogBuilder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mSceneDialogBuilder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mSceneName = mSceneDialogBuilder.getSceneName();
                if (mSceneName.length() > 0) {
                    if (mClientThread.isConnect) {
                        Message msg = new Message();
                        msg.obj = "{Rename:2," + index + "," + mSceneName + "}";
                        mClientThread.sendHandler.sendMessage(msg);
                    }
                }
                dialogInterface.dismiss();
                mSceneName = "";
            }
        });

        mSceneDialog = mSceneDialogBuilder.create();
        mSceneDialog.show();
    }

    /**
     * Uses the data field of the last line that has one and applies the saved, deleted or renamed
     * scene to both lists.
     */
    private void upDateSceneList(String[] str) {
        String data = "";
        for (int i = 0; i < str.length; i++) {
            try {
                JSONObject object = new JSONObject(str[i]);
                data = object.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Comma field 1 is the index; the name is field 2 with its last three characters dropped.
        // The new scene is filed under mSid.
        if (data.contains("Psave")) {
            String[] m = data.split(",");
            SceneInfo sceneInfo = new SceneInfo();
            sceneInfo.setSid(mSid);
            sceneInfo.setIndex(Integer.valueOf(m[1]));
            String name = m[2];
            sceneInfo.setName(name.substring(0, name.length() - 3));
            mSceneChildList.add(sceneInfo);
            mScreenSceneList.add(sceneInfo);
        } else if (data.contains("Pdelete")) {
            // Fields after the colon: more than one means every scene of screen m[0] is deleted,
            // one means a single scene by index.
            String[] m = data.split(":")[1].split(",");
            if (m.length > 1) {
                //删除整个大屏的场景
                if (mScreenSceneList.size() > 0) {
                    for (int i = mScreenSceneList.size() - 1; i >= 0; i--) {
                        if (mScreenSceneList.get(i).getSid() == Integer.valueOf(m[0])) {
                            mScreenSceneList.remove(i);
                        }
                    }
                }
                mSceneChildList.clear();
            } else {
                if (mSceneChildList.size() > 0) {
                    for (int i = 0; i < mSceneChildList.size(); i++) {
                        int index = Integer.valueOf(m[0].replaceAll("[^0-9]", ""));
                        if (mSceneChildList.get(i).getIndex() == index) {
                            mSceneChildList.remove(i);
                        }
                    }
                }
                if (mScreenSceneList.size() > 0) {
                    for (int i = 0; i < mScreenSceneList.size(); i++) {
                        int index = Integer.valueOf(m[0].replaceAll("[^0-9]", ""));
                        if (mScreenSceneList.get(i).getIndex() == index) {
                            mScreenSceneList.remove(i);
                        }
                    }
                }
            }
        } else if (data.contains("Rename")) {
            String[] m = data.split(",");
            if (mSceneChildList.size() > 0) {
                for (int i = 0; i < mSceneChildList.size(); i++) {
                    if (mSceneChildList.get(i).getIndex() == Integer.valueOf(m[1])) {
                        String name = m[2];
                        mSceneChildList.get(i).setName(name.substring(0, name.length() - 3));
                    }
                }
            }
            if (mScreenSceneList.size() > 0) {
                for (int i = 0; i < mScreenSceneList.size(); i++) {
                    if (mScreenSceneList.get(i).getIndex() == Integer.valueOf(m[1])) {
                        String name = m[2];
                        mScreenSceneList.get(i).setName(name.substring(0, name.length() - 3));
                    }
                }
            }
        }
        // The visible list is kept ordered by index after any change.
        Collections.sort(mSceneChildList, new Comparator<SceneInfo>() {
            @Override
            public int compare(SceneInfo t1, SceneInfo t2) {
                int diff = t1.getIndex() - t2.getIndex();
                if (diff < 0) {
                    return -1;
                } else if (diff > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        mSceneListAdapter.notifyDataSetChanged();
        if (mSceneChildList.size() > 0) {
            mScenePlay_Btn.setVisibility(View.VISIBLE);
        } else {
            mScenePlay_Btn.setVisibility(View.GONE);
        }
        // Rebinds the child click to the current list.
        mSceneList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int childPosition, long l) {
                // Scene actions need permission exactly 1, as in loadSceneData.
                if (mScreen_Permission == 1) {
                    showPopupMenu(view, mSceneChildList.get(childPosition), childPosition);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        // The selection is reset to match the new list length.
        mSelScene = new int[mSceneChildList.size()];
    }

    /** 场景轮巡开关 */
    private void ScenePlayBack(final int status) {
        // Sends {Pplayback:screen,status} 200 ms later: 1 starts playback, 0 stops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClientThread.isConnect && mSid > 0) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "ScenePlayBack: 轮巡 " + mSid + " status = " + status);
                    }
                    Message msg = new Message();
                    msg.obj = "{Pplayback:" + mSid + "," + status + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        }, 200);
    }

    /**
     * A press while playing stops playback. Otherwise it opens the settings panel with the saved
     * time and marks scenes whose index is in the saved list: "2,5," splits to 2 and 5, and an
     * empty string gives one blank entry, which the length check skips.
     */
    public void ScenePlay(View view) {
        if (mScreen_Permission == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mScenePlayStatus) {
            mScenePlayStatus = false;
            mScenePlay_Btn.setText(getText(R.string.scene_play));
            ScenePlayBack(0);
        } else {
            String sceneIndex = mConnectIPSp.getString(Config.SCENE_INDEX, "");
            mScenePlayTime = mConnectIPSp.getString(Config.SCENE_TIME, "");
            mScenePlayIndex = sceneIndex.split(",");
            mScenePlayTime_ed.setText(mScenePlayTime);
            mScenePlaySettingView.setVisibility(View.VISIBLE);
            //标记上次选中的场景
            for (int i = 0; i < mSceneChildList.size(); i++) {
                int index = mSceneChildList.get(i).getIndex();
                for (int j = 0; j < mScenePlayIndex.length; j++) {
                    if (mScenePlayIndex[j].length() > 0 && Integer.valueOf(mScenePlayIndex[j]) == index) {
                        if (mSelScene.length > 0) {
                            mSelScene[i] = 1;
                        }
                    }
                }
            }
            scenePlayAdapter = new ScenePlayAdapter(this, mSceneChildList);
            mScenePlayList.setAdapter(scenePlayAdapter);
        }
    }

    /**
     * The ok button saves the selection and time, sends Pplaypara, then starts playback. Selecting
     * scenes 2 and 5 with time 10 on screen 1 sends {Pplaypara:1,10,2,5}.
     */
    public void ClickScreenBtn(View view) {
        if (mScreen_Permission == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences.Editor editor = mScene_pref.edit();
        switch (view.getId()) {
            case R.id.play_cancel:
                mScenePlaySettingView.setVisibility(View.GONE);
                break;
            case R.id.play_ok: {
                String sceneIndex = "";
                for (int i = 0; i < mSelScene.length; i++) {
                    if (mSelScene[i] == 1) {
                        sceneIndex = sceneIndex + String.valueOf(mSceneChildList.get(i).getIndex()) + ",";
                    }
                }
                mScenePlayTime = mScenePlayTime_ed.getText().toString();
                editor.putString(Config.SCENE_INDEX, sceneIndex);
                editor.putString(Config.SCENE_TIME, mScenePlayTime);
                editor.commit();
                mScenePlaySettingView.setVisibility(View.GONE);
                mScenePlayStatus = true;
                mScenePlay_Btn.setText(getText(R.string.scene_stop));
                if (mClientThread.isConnect && mSid > 0) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "轮巡设置 " + mSid + " scene_index = " + sceneIndex + " mScenePlayTime = " + mScenePlayTime);
                    }
                    // Drops the trailing comma left by the loop.
                    String indexList = sceneIndex.length() > 0 ? sceneIndex.substring(0, sceneIndex.length() - 1) : sceneIndex;
                    Message msg = new Message();
                    msg.obj = "{Pplaypara:" + mSid + "," + mScenePlayTime + "," + indexList + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                ScenePlayBack(1);
                break;
            }
        }
    }

    /**
     * Playback selection grid; tapping a row toggles its slot in mSelScene, which has to be as
     * long as the list.
     */
    public class ScenePlayAdapter extends BaseAdapter {
        Activity activity;
        List<SceneInfo> list;

        public ScenePlayAdapter(Activity activity, List<SceneInfo> list) {
            this.activity = activity;
            this.list = list;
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
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.scene_play_child_item, viewGroup, false);
                holder = new ViewHolder();
                holder.sceneTitle = view.findViewById(R.id.play_scene_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SceneInfo sceneInfo = list.get(position);
            if (mSelScene.length > 0) {
                if (mSelScene[position] == 1) {
                    holder.sceneTitle.setBackgroundColor(mContext.getResources().getColor(R.color.login_title));
                } else {
                    holder.sceneTitle.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                }
            }
            holder.sceneTitle.setText(sceneInfo.getName());
            holder.sceneTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换选中状态
                    if (mSelScene[position] == 1) {
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                        mSelScene[position] = 0;
                    } else {
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.login_title));
                        mSelScene[position] = 1;
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView sceneTitle;
        }
    }

    /**
     * Adds one scene, refreshes the list and sets the listeners again.
     */
    private void loadSceneData(SceneInfo sceneInfo) {
        mSceneChildList.add(sceneInfo);
        mSceneListAdapter.notifyDataSetChanged();
        mSceneList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, final int childPosition, long l) {
                if (mScreen_Permission == 1) {
                    showPopupMenu(view, mSceneChildList.get(childPosition), childPosition);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });


        mSceneList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < mSceneGroup.size(); i++) {
                    if (i != groupPosition) {
                        //groupPosition指的是当前打开的组的位置，i不等于这个位置的话就把其他的组给缩回去。
                        mSceneList.collapseGroup(i);
                    }
                }
            }
        });
    }

    private List<SceneInfo> mScreenSceneList;

    /**
     * Menu actions are sent 20 ms later, and only when they set msg.obj; rename sends its own
     * message from the dialog.
     */
    private void showPopupMenu(View view, final SceneInfo sceneInfo, final int position) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PopupMenu);
        final PopupMenu popupMenu = new PopupMenu(ctw, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final Message msg = new Message();
                switch (item.getItemId()) {
                    case R.id.scene_load:
                        // Sends {Pload:index}.
                        msg.obj = "{Pload:" + sceneInfo.getIndex() + "}";
                        break;
                    case R.id.scene_delete:
                        // Deleting removes the scene from the visible list at once.
                        // mScreenSceneList changes on the 0x127 reply.
                        mSceneChildList.remove(position);
                        msg.obj = "{Pdelete:" + sceneInfo.getIndex() + "}";
                        break;
                    case R.id.scene_rename:
                        renameScene(sceneInfo.getName(), sceneInfo.getIndex());
                        break;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mClientThread.isConnect && msg.obj != null) {
                            if (Config.mLog_STA) {
                                Log.e(TAG, "showPopupMenu:  " + msg.obj.toString());
                            }
                            mClientThread.sendHandler.sendMessage(msg);
                        }
                    }
                }, 20);
                return false;
            }
        });
    }

    /**
     * 开窗成功
     */
    private void WopenSucces(int sid, int wid, int xSrc, int x, int y, int w, int h) {
        // Runs on the 0x137 reply and adds the view, the VideoItem and the record for the new
        // window.
        if (mSelVideoView == null) {
            mSelVideoView = new VideoItem();
        }
        mSelVideoView.setSid(sid);
        mSelVideoView.setWid(wid);
        mSelVideoView.setxSrc(xSrc);
        mSelVideoView.setW(w);
        mSelVideoView.setH(h);
        mSelVideoView.setX(x);
        mSelVideoView.setY(y);
        // The title comes from the input whose index is xSrc; empty slots are not listed.
        InCardInformation.IncardsBean input = null;
        // When several inputs share the index, the last match wins.
        for (InCardInformation.IncardsBean bean : mInputChildList) if (bean.getIndex() == xSrc) input = bean;
        String signalName = input.getName();

        if (signalName.length() < 1) {
            mSelVideoView.setSignalName(Config.mInputType[input.getType()] + "  " + Config.FormattingInputNum(xSrc));
        } else {
            mSelVideoView.setSignalName(signalName);
        }
        String url = "rtsp://" + SERVER_IP + "/realmonitor?channel=" + (xSrc - 1) + "&subtype=0";
        mSelVideoView.setSignalURL(url);
        addItem(mSelVideoView, ((double) x / sW), ((double) y / sH));
        mWinVideo.add(mSelVideoView);
        WindowInfomation.WindowsBean windowsBean = new WindowInfomation.WindowsBean();
        windowsBean.setWid(wid);
        windowsBean.setSid(sid);
        windowsBean.setXSrc(mSelVideoView.getxSrc());
        windowsBean.setX(x);
        windowsBean.setY(y);
        windowsBean.setW(w);
        windowsBean.setH(h);

        mWinList.add(windowsBean);

        // Cleared so the next window needs a new input to be picked.
        mSelVideoView = null;
    }

    /**
     * 1 or 0 per row of mSceneChildList, reset whenever that list is rebuilt.
     */
    private int mSelScene[];                //选中的场景
    /**
     * True while the selected window is full screen; MoveWindow and the 0x140 reply then leave
     * records unchanged.
     */
    private boolean isFull = false;
    /**
     * One counter for the activity, not per window: odd counts switch to full screen, even counts
     * switch back.
     */
    private int mFullBtnClick = 0;
    private int mOld_W, mOld_H;

    /**
     * 窗口全屏切换
     */
    public void WinProperties(View view) {
        // Full screen covers the whole layout and sends the whole wall, from the last RectPara
        // entry times the grid: 1920 by 1080 on 3 by 3 gives a move to 0, 0, 5760, 3240. Turning
        // it off restores the view and the device from the stored record.
        int prop = 0;
        if (mScreen_Permission == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.full_screen:
                if (mSelWid > 0 && mSelVlcView != null) {
                    mFullBtnClick++;
                    if ((mFullBtnClick % 2) > 0) {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "onResume: 全屏");
                        }
                        prop = 1;
                    } else {
                        if (Config.mLog_STA) {
                            Log.e(TAG, "onResume: 关闭全屏");
                        }
                        prop = 0;
                    }

                    // Without a connection or output rectangles nothing is resized, though the
                    // counter has still advanced.
                    if (mClientThread.isConnect && mRectPara.size() > 0) {
                        ViewGroup.LayoutParams params = mSelVlcView.getLayoutParams();
                        if (prop == 1) {                        //全屏
                            int size = mRectPara.size();
                            RectParaJson.RectParaBean rect = mRectPara.get(size - 1);

                            final int Width = rect.getW();
                            final int Height = rect.getH();
                            int fullW = Width * mGridColumn;
                            int fullH = Height * mGridRow;
                            mSelVlcView.setX(0);
                            mSelVlcView.setY(0);
                            params.width = mVideoLayout.getWidth();
                            params.height = mVideoLayout.getHeight();
                            mSelVlcView.setLayoutParams(params);
                            // isFull is set before MoveWindow so that MoveWindow and the 0x140
                            // reply leave the window's old geometry in mWinList; the restore
                            // branch reads it back from there.
                            isFull = true;
                            MoveWindow(mSelWid, 0, 0, fullW, fullH);
                        } else if (prop == 0) {                                 //关闭全屏
                            // The restore reads the geometry that mWinList kept while isFull was
                            // set.
                            for (int j = 0; j < mWinList.size(); j++) {
                                if (mWinList.get(j).getWid() == mSelWid) {
                                    WindowInfomation.WindowsBean windowsBean = mWinList.get(j);
                                    int w = windowsBean.getW();
                                    int h = windowsBean.getH();
                                    int x = windowsBean.getX();
                                    int y = windowsBean.getY();
                                    mSelVlcView.setX((int) (x / sW));
                                    mSelVlcView.setY((int) (y / sH));

                                    params.width = (int) (windowsBean.getW() / sW);
                                    params.height = (int) (windowsBean.getH() / sH);
                                    mSelVlcView.setLayoutParams(params);
                                    isFull = false;
                                    MoveWindow(mSelWid, x, y, w, h);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Wprop is sent whenever a window is selected and connected, even if the view was
                // not resized above.
                if (mClientThread.isConnect && mSelWid > 0) {
                    if (Config.mLog_STA) {
                        Log.e(TAG, "WinProperties: 全屏 " + mSelWid + " mode = " + 1);
                    }
                    Message msg = new Message();
                    msg.obj = "{Wprop:" + mSelWid + "," + 1 + "," + prop + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * 窗口置顶/置底
     */
    public void setTopBottom(View view) {
        // Bottom (mode 1) brings every other window view to the front in order, leaving the
        // selected one under them; top (mode 2) brings only the selected one forward. Untagged
        // children are not moved. Sends {Wzindex:wid,mode}.
        int mode = 0;
        if (mScreen_Permission == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.set_bottom:
                if (Config.mLog_STA) {
                    Log.e(TAG, "setTopBottom: 置底 " + mSelWid);
                }
                mode = 1;
                break;
            case R.id.set_top:
                if (Config.mLog_STA) {
                    Log.e(TAG, "setTopBottom: 置顶 " + mSelWid);
                }
                mode = 2;
                break;
        }

        // Marks the bottom case; this local hides the field of the same name.
        boolean isMove = false;
        List<View> mViewList = new ArrayList<>();
        int childCount = mVideoLayout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View view_a = mVideoLayout.getChildAt(j);
            if (view_a != null) {
                if (view_a.getTag() != null) {
                    Log.e(TAG, "setTopBottom: tag = " + view_a.getTag().toString());
                    mViewList.add(view_a);
                }
            }
        }

        if (mViewList.size() > 0) {
            for (int i = 0; i < mViewList.size(); i++) {                         //判断置顶还是置底
                if (Integer.valueOf(mViewList.get(i).getTag().toString()) == mSelWid) {
                    if (mode == 2) {
                        mViewList.get(i).bringToFront();
                        break;
                    } else if (mode == 1) {
                        isMove = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < mViewList.size(); i++) {
                if (isMove && Integer.valueOf(mViewList.get(i).getTag().toString()) != mSelWid) {
                    mViewList.get(i).bringToFront();
                }
            }
        }
        if (mClientThread.isConnect && mSelWid > 0) {
            Message msg = new Message();
            msg.obj = "{Wzindex:" + mSelWid + "," + mode + "}";
            mClientThread.sendHandler.sendMessage(msg);
        }
    }

}
