/*
 * Shows the input or output cards of a device reached through a TCP client thread, chosen by an
 * intent extra, and lets the user rename a card and change its audio gain, audio mute and, for
 * output cards, video mode. onResume starts the client, and SendMsg sends a text query until a
 * reply is seen. Replies reach MyHandler on the main thread, where JSON lines rebuild the card
 * list that ChannelListAdapter shows. Tapping a row stores its position in mSelectPosition and
 * swaps the list for a detail panel filled from that card. The rename, gain, mute and video-mode
 * senders read the card through mSelectPosition after a 100 ms delay, and some edits reach the
 * local model only when the device's reply arrives.
 */
package com.lordetec.splicing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.lordetec.splicing.json.AudioObject;
import com.lordetec.splicing.json.CardVerObj;
import com.lordetec.splicing.json.InCardInformation;
import com.lordetec.splicing.json.OutCardInformation;
import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.TCPClientThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both card kinds. mChannelType decides which list exists, which query is
 * sent, which detail panel opens and how rows and replies are read.
 */
public class ChannelSetting extends Activity {

    private String TAG = "ChannelSetting";
    /**
     * Created once in onCreate and stopped in onDestroy, but run on a new Thread on every
     * onResume. Its isConnect flag gates every send, and its sendHandler takes each command string
     * as Message.obj.
     */
    private TCPClientThread mClientThread;
    /**
     * 0 means input cards and 1 means output cards; a missing extra gives 0. Any other value
     * creates neither list nor adapter.
     */
    private int mChannelType;
    private ListView mChannelList;
    private ChannelListAdapter mChannelListAdapter;
    /**
     * Rename reads these boxes 100 ms after the tap. The rename reply reads them again to update
     * the model, so the list shows whatever text is in the box when the reply arrives.
     */
    private EditText mInputName, mOutputName;
    /**
     * Position of the opened row in the shown list, not the card's device Index. It starts at -1
     * and changes only on a row tap. Every listener and sender that edits or addresses a card
     * reads it when it runs, not when the user acted.
     */
    private int mSelectPosition = -1;
    private TextView mChannelTitle, mInputType, mInputRES, mInputHW, mInputFPGA, mInputMCU;
    private LinearLayout mInputChannelView, mOutputChannelView, mOutputAudioView;
    private TextView mOutputType, mOutputFPGA, mOutputHW, mOutputMCU, mAudioText;
    private RadioGroup mRadioGroup;
    private SeekBar mInputDgainSeekBar, mInputAgainSeekBar;
    private TextView mInputDgainText, mInputAgainText;
    private SwitchView mInputDmuteSwitch, mInputAmuteSwitch;
    private Spinner mOutputModel;
    private SeekBar mOutputDgainSeekBar, mOutputAgainSeekBar;
    private TextView mOutputDgainText, mOutputAgainText;
    private SwitchView mOutputDmuteSwitch, mOutputAmuteSwitch;
    /**
     * Gains read from the model when an input card is opened. Turning a mute switch off restores
     * these values, not the bar's last dragged value.
     */
    private int mInDgain = 0, mInAgain = 0;
    private int mOutDgain = 0, mOutAgain = 0;
    /**
     * Spinner position from the last selection. The Ovideomode reply copies it into the selected
     * output card, then resets it to 0.
     */
    private int mVideoMode = 0;
    private ArrayAdapter<String> mOutPutTypeChooseAdapter;
    /**
     * Set only in onCreate. SetVideoMode ignores the first call it sees, which the spinner's
     * initial selection triggers, and then clears this flag. Later selections, including the one
     * initOutPutModelView makes when another output card opens, are sent.
     */
    private boolean isFirst = false;

    /**
     * Cleared before each query and set by the list reply. SendMsg keeps re-sending while it stays
     * false, and case 0x123 accepts only the first reply after it is cleared.
     */
    private Boolean mGetRcv = false;
    // 输入通道数据列表
    private ArrayList mInputChannel_list;
    // 输出通道数据列表
    private ArrayList mOutputChannel_list;

    /**
     * Receives reply text from the client thread. The field initializer runs while the activity is
     * built on the main thread, so handleMessage runs there and may touch views directly.
     */
    private Handler myHandler = new MyHandler(this);
    /** Runs SendMsg's query and its 3 s repeat; emptied on pause, and onResume starts them again. */
    private Handler mQueryHandler = new Handler();

    /**
     * Only the list, title and client are set up here. The detail views and their listeners are
     * bound in initView on each resume, so a row tap can only follow a resume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        mChannelTitle = (TextView) findViewById(R.id.channel_title);
        // Read once. The same value chooses the list and adapter here and the branches in every
        // later method.
        mChannelType = getIntent().getIntExtra(Config.CHANNEL_TYPE, 0);
        mClientThread = new TCPClientThread(this,myHandler);
        mChannelList = (ListView)findViewById(R.id.channel_list);

        if(mChannelType == 0){
            mChannelTitle.setText(getResources().getString(R.string.input_setting));
            mInputChannel_list = new ArrayList();
            mChannelListAdapter = new ChannelListAdapter(this,mInputChannel_list,mChannelType);
        }else if(mChannelType == 1){
            mChannelTitle.setText(getResources().getString(R.string.output_setting));
            mOutputChannel_list = new ArrayList();
            mChannelListAdapter = new ChannelListAdapter(this,mOutputChannel_list,mChannelType);
        }
        // The adapter holds the same ArrayList object as the field, so clearing and refilling the
        // field and calling notifyDataSetChanged refreshes the rows.
        mChannelList.setAdapter(mChannelListAdapter);

        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before setSelectPosition runs, so the listeners and senders fired by the
                // detail panel see the new position.
                mSelectPosition = position;
                setSelectPosition(mChannelType,position);
            }
        });
        isFirst = true;
    }

    /**
     * Order matters: the client thread is started first, initView binds views and listeners, and
     * only then is the query scheduled. Its 100 ms delay gives the connection a moment. If it is
     * still not connected, nothing is sent and the 3 s check retries.
     */
    protected void onResume() {
        super.onResume();
        new Thread(mClientThread).start();
        initView();
        SendMsg(mChannelType);
    }

    protected void onPause() {
        super.onPause();
        // Only mQueryHandler is emptied. The one-off Handlers made by the rename, gain, mute and
        // video-mode senders keep their pending 100 ms posts.
        mQueryHandler.removeCallbacksAndMessages(null);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the client started in onResume. The client thread object itself is reused across
        // resumes.
        mClientThread.stopClient();
    }

    /**
     * Runs on every onResume, so each view is found again and each listener replaced. The input
     * bars keep their mute switches in step: a gain of 0 shows muted and any higher gain shows
     * unmuted.
     */
    private void initView() {

        mInputChannelView = (LinearLayout) findViewById(R.id.input_channel_layout);
        mOutputChannelView = (LinearLayout) findViewById(R.id.output_channel_layout);
        mInputType = (TextView) findViewById(R.id.input_type);
        mOutputType = (TextView) findViewById(R.id.output_type);
        mInputName = (EditText) findViewById(R.id.input_name_edit);
        mOutputName = (EditText) findViewById(R.id.output_name_edit);
        mAudioText = (TextView) findViewById(R.id.output_audio_text);
        mOutputAudioView = (LinearLayout) findViewById(R.id.output_audio);

        mRadioGroup = (RadioGroup) findViewById(R.id.input_radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        mInputDgainSeekBar = (SeekBar) findViewById(R.id.input_dgain_seekbar);
        mInputAgainSeekBar = (SeekBar) findViewById(R.id.input_again_seekbar);
        mInputDgainText = (TextView) findViewById(R.id.input_dgain);
        mInputAgainText = (TextView) findViewById(R.id.input_again);

        mOutputModel = (Spinner) findViewById(R.id.output_type_choose);
        // The model is not changed here. The selected card gets mVideoMode only when a reply
        // containing Ovideomode arrives.
        mOutputModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(Config.mLog_STA)Log.e(TAG, "Output onItemClick: position = " + i);
                mVideoMode = i;
                SetVideoMode(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mOutputDgainSeekBar = (SeekBar) findViewById(R.id.output_dgain_seekbar);
        mOutputAgainSeekBar = (SeekBar) findViewById(R.id.output_again_seekbar);
        mOutputDgainText = (TextView) findViewById(R.id.output_dgain);
        mOutputAgainText = (TextView) findViewById(R.id.output_again);

        mInputDmuteSwitch = (SwitchView) findViewById(R.id.input_dmute);
        mOutputDmuteSwitch = (SwitchView) findViewById(R.id.output_dmute);
        mInputAmuteSwitch = (SwitchView) findViewById(R.id.input_amute);
        mOutputAmuteSwitch = (SwitchView) findViewById(R.id.output_amute);

        // onProgressChanged fires for drags and for setProgress calls from the mute switches and
        // setSelectPosition, so the switch tracks the bar in every case. A value of 5 closes the
        // switch and 0 opens it, and opened means muted.
        mInputDgainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mInputDgainText.setText(String.valueOf(i));
                if(i > 0){
                    mInputDmuteSwitch.setOpened(false);
                }else {
                    mInputDmuteSwitch.setOpened(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only on release: the D gain is sent as type 1, then written into the model with
                // Dmute derived from it. Releasing at 0 sends {Iaudiogain:idx,1,0} and stores
                // Dmute 1. Releasing at 12 stores Dmute 0. No separate mute command is sent.
                SetInAudioAgin(1,seekBar.getProgress());
                InCardInformation.IncardsBean mInDEdit = (InCardInformation.IncardsBean) mInputChannel_list.get(mSelectPosition);
                mInDEdit.getAudio().setDgain(seekBar.getProgress());
                if(seekBar.getProgress() > 0){
                    mInDEdit.getAudio().setDmute(0);
                }else {
                    mInDEdit.getAudio().setDmute(1);
                }
                mChannelListAdapter.notifyDataSetChanged();
            }
        });

        mInputAgainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mInputAgainText.setText(String.valueOf(i));
                if(i > 0){
                    mInputAmuteSwitch.setOpened(false);
                }else {
                    mInputAmuteSwitch.setOpened(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same as the D bar, using type 2 and the model's Again and Amute fields.
                SetInAudioAgin(2,seekBar.getProgress());
                InCardInformation.IncardsBean mInDEdit = (InCardInformation.IncardsBean) mInputChannel_list.get(mSelectPosition);
                mInDEdit.getAudio().setAgain(seekBar.getProgress());
                if(seekBar.getProgress() > 0){
                    mInDEdit.getAudio().setAmute(0);
                }else {
                    mInDEdit.getAudio().setAmute(1);
                }
                mChannelListAdapter.notifyDataSetChanged();
            }
        });

        mOutputDgainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mOutputDgainText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mOutputAgainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mOutputAgainText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Turning on mutes: the bar drops to 0 and mute value 1 is sent. Turning off restores the
        // gain loaded when the channel was opened (mInDgain), not a later drag value, and sends 0.
        // The local model is not changed here.
        mInputDmuteSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // toggleSwitch(true) commits the visual state here. setProgress(0) then fires
                // onProgressChanged, which also calls setOpened(true), so the two agree.
                view.toggleSwitch(true);
                mInputDgainSeekBar.setProgress(0);
                SetInAudioMute(1,1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                mInputDgainSeekBar.setProgress(mInDgain);
                SetInAudioMute(1,0);
            }
        });

        // Same as the D switch, for the A channel with type 2, restoring mInAgain when unmuted.
        mInputAmuteSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                mInputAgainSeekBar.setProgress(0);
                SetInAudioMute(2,1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                mInputAgainSeekBar.setProgress(mInAgain);
                SetInAudioMute(2,0);
            }
        });

        mInputRES = (TextView) findViewById(R.id.input_resolution);
        mInputHW = (TextView) findViewById(R.id.input_hw_version);
        mInputFPGA = (TextView) findViewById(R.id.input_fpga_version);
        mInputMCU = (TextView) findViewById(R.id.input_mcu_version);


        // Unlike the input switches, the output switches write the mute into the selected output
        // card's model at once and refresh the list. They leave the gain bars alone, and they send
        // type 1 for D and 2 for A.
        mOutputDmuteSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                SetOutAudioMute(1,1);
                OutCardInformation mOutDEdit = (OutCardInformation) mOutputChannel_list.get(mSelectPosition);
                mOutDEdit.getAudio().setDmute(1);
                mChannelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                SetOutAudioMute(1,0);
                OutCardInformation mOutDEdit = (OutCardInformation) mOutputChannel_list.get(mSelectPosition);
                mOutDEdit.getAudio().setDmute(0);
                mChannelListAdapter.notifyDataSetChanged();
            }
        });

        mOutputAmuteSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                view.toggleSwitch(true);
                SetOutAudioMute(2,1);
                OutCardInformation mOutDEdit = (OutCardInformation) mOutputChannel_list.get(mSelectPosition);
                mOutDEdit.getAudio().setAmute(1);
                mChannelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                SetOutAudioMute(2,0);
                OutCardInformation mOutDEdit = (OutCardInformation) mOutputChannel_list.get(mSelectPosition);
                mOutDEdit.getAudio().setAmute(0);
                mChannelListAdapter.notifyDataSetChanged();
            }
        });

        mOutputHW = (TextView) findViewById(R.id.output_hw_version);
        mOutputFPGA = (TextView) findViewById(R.id.output_fpga_version);
        mOutputMCU = (TextView) findViewById(R.id.output_mcu_version);
    }

    /**
     * The same back action serves both kinds. If the matching detail panel is showing, it is
     * hidden and the list returns. Otherwise the activity finishes. v is not read, so the key
     * handler can pass null.
     */
    public void ChannelBackBtn(View v){
        if(mChannelType == 0 && mInputChannelView.getVisibility() == View.VISIBLE){
            mInputChannelView.setVisibility(View.GONE);
            mChannelList.setVisibility(View.VISIBLE);
        }else if(mChannelType == 1 && mOutputChannelView.getVisibility() == View.VISIBLE){
            mOutputChannelView.setVisibility(View.GONE);
            mChannelList.setVisibility(View.VISIBLE);
        }else {
            finish();
        }
    }

    /**
     * The back key goes through ChannelBackBtn, so it closes an open detail panel before leaving.
     * The method returns false for every key and does not call the superclass method.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ChannelBackBtn(null);
        }
        return false;
    }

    /**
     * Type 0 sends {Qinprop} and type 1 sends {Qoutprop}, each after 100 ms and only if connected.
     * Separately, after 3 s the method calls itself again while no reply has set mGetRcv. It
     * therefore repeats every 3 s until a list arrives or the screen pauses. With any other type
     * only this repeat runs.
     */
    private void SendMsg(final int type){
        if(type == 0){
            mQueryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mClientThread.isConnect){
                        if(Config.mLog_STA)Log.e(TAG, "onResume: 查询输入卡信息");
                        // Cleared just before the query, so the 0x123 reply case accepts the next
                        // list, and the 3 s check keeps repeating until that reply sets it.
                        mGetRcv = false;
                        Message msg = new Message();
                        msg.obj = "{Qinprop}";
                        mClientThread.sendHandler.sendMessage(msg);
                    }
                }
            },100L);
        }else if (type == 1){
            mQueryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mClientThread.isConnect){
                        if(Config.mLog_STA)Log.e(TAG, "onResume: 查询输出卡信息");
                        mGetRcv = false;
                        Message msg = new Message();
                        msg.obj = "{Qoutprop}";
                        mClientThread.sendHandler.sendMessage(msg);
                    }
                }
            },100L);
        }
        // Posted on every call, whether or not the query above sent anything, and each retry posts
        // its own next check. One chain therefore runs per SendMsg call from onResume. If a reply
        // sets mGetRcv at 1 s, the check at 3 s finds true and stops.
        mQueryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mGetRcv){
                    if(Config.mLog_STA)Log.e(TAG, "run: 数据未返回完全");
                    SendMsg(type);
                }
            }
        },3000L);
    }

    /**
     * For input at index 2 named Cam this sends {Rename:3,2,Cam}, and output uses Rename:4. With
     * an empty name nothing is sent.
     */
    public void RenameInputChannel(View v){
        // The name is read from the edit box when the delayed post runs, not when the button is
        // pressed. The list model is renamed only later, when a reply containing Rename:3 or
        // Rename:4 arrives.
        Config.CloseInput(this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if(mClientThread.isConnect){
                  if(Config.mLog_STA)Log.e(TAG, "RenameInputChannel: 通道重命名");
                  Message msg = new Message();
                  if(mChannelType == 0){
                      // getItemAtPosition goes through the adapter's getItem, so this is the card
                      // at mSelectPosition in the shown list. Its device Index is what the command
                      // carries.
                      InCardInformation.IncardsBean mIn_InfoModel = (InCardInformation.IncardsBean) mChannelList.getItemAtPosition(mSelectPosition);
                      int index = mIn_InfoModel.getIndex();
                      String mInName = mInputName.getText().toString();
                      if(mInName.length() > 0){
                          msg.obj = "{Rename:3," + index + "," + mInName + "}";
                      }
                  }else if(mChannelType == 1){
                      OutCardInformation mOut_InforModel = (OutCardInformation) mChannelList.getItemAtPosition(mSelectPosition);
                      int index = mOut_InforModel.getIndex();
                      String mOutName = mOutputName.getText().toString();
                      if(mOutName.length() > 0){
                          msg.obj = "{Rename:4," + index + "," + mOutName + "}";
                      }
                  }
                  // msg.obj stays null when the name is empty or mChannelType is neither 0 nor 1,
                  // and then the Message is dropped.
                  if(msg.obj != null){
                      mClientThread.sendHandler.sendMessage(msg);
                  }
              }
            }
        },100L);
    }
    /**
     * 设置输出模式
     */
    private void SetVideoMode(final int model){
        // For card Index 2 and spinner position 1 this sends {Ovideomode:2,1}. Position 0 is DVI
        // and position 1 is HDMI in the spinner built by initOutPutModelView.
        if(!isFirst){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mClientThread.isConnect){
                        if(Config.mLog_STA)Log.e(TAG, "设置输出模式");
                        OutCardInformation mOut_InforModel = (OutCardInformation) mChannelList.getItemAtPosition(mSelectPosition);
                        int index = mOut_InforModel.getIndex();
                        Message msg = new Message();
                        msg.obj = "{Ovideomode:" + index + "," + model + "}";
                        mClientThread.sendHandler.sendMessage(msg);
                    }
                }
            },100L);
        }
        // Cleared on every call, so only the first call in the activity's life is skipped.
        isFirst = false;
    }
    /**
     * 设置音频输出静音模式
     */
    private void SetOutAudioMute(final int type, final int mute){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mClientThread.isConnect){
                    if(Config.mLog_STA)Log.e(TAG, "设置输出音频静音模式");
                    OutCardInformation mOut_InforModel = (OutCardInformation) mChannelList.getItemAtPosition(mSelectPosition);
                    int index = mOut_InforModel.getIndex();
                    Message msg = new Message();
                    msg.obj = "{Oaudiomute:" + index +  "," + type + "," + mute + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        },100L);

    }

    /**
     * 设置输入音频静音模式
     */
    private void SetInAudioMute(final int type, final int mute){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mClientThread.isConnect){
                    if(Config.mLog_STA)Log.e(TAG, "设置输入音频静音模式");
                    InCardInformation.IncardsBean mIn_InfoModel = (InCardInformation.IncardsBean) mChannelList.getItemAtPosition(mSelectPosition);
                    int index = mIn_InfoModel.getIndex();
                    Message msg = new Message();
                    msg.obj = "{Iaudiomute:" + index +  "," + type + "," + mute + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        },100L);

    }

    /**
     * 输入音频增益设置
     */
    private void SetInAudioAgin(final int type, final int again){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mClientThread.isConnect){
                    if(Config.mLog_STA)Log.e(TAG, "输入音频增益设置");
                    InCardInformation.IncardsBean mIn_InfoModel = (InCardInformation.IncardsBean) mChannelList.getItemAtPosition(mSelectPosition);
                    int index = mIn_InfoModel.getIndex();
                    Message msg = new Message();
                    msg.obj = "{Iaudiogain:" + index +  "," + type + "," + again + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        },100L);

    }

    /**
     * Clears mGetRcv like SendMsg but schedules no repeat, and the 0x135 reply does not set it
     * back.
     */
    private void GetInputRes(final int index){
        // For card Index 3 this sends {Qinres:3}. The reply, handled as message 0x135, fills the
        // resolution label.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mClientThread.isConnect){
                    if(Config.mLog_STA)Log.e(TAG, "GetInputRes: 查询输入通道分辨率");
                    mGetRcv = false;
                    Message msg = new Message();
                    msg.obj = "{Qinres:" + index + "}";
                    mClientThread.sendHandler.sendMessage(msg);
                }
            }
        },100L);
    }

    /**
     * 输入卡数据处理,添加数据
     * @param stringArray
     */
    private void setInPutListDate(String[] stringArray){
        mInputChannel_list.clear();
        for(int i = 0; i < stringArray.length; i ++){
            // The try wraps the whole inner loop. A card missing Index, Type, Signal or Name
            // aborts the rest of that line's cards, while cards already added stay in the list.
            try {
                JSONObject jsonObject = new JSONObject(stringArray[i]);
                JSONArray jsonArray = jsonObject.getJSONArray("Incards");
                if(jsonArray != null){
                    for(int j = 0; j < jsonArray.length(); j ++){
                        JSONObject json_in_Obj = jsonArray.getJSONObject(j);
                        int mInIndex = json_in_Obj.getInt("Index");
                        int mInType = json_in_Obj.getInt("Type");
                        int mInSignal = json_in_Obj.getInt("Signal");
                        String mInName = json_in_Obj.getString("Name");
                        // Audio and Ver problems do not abort the card. Those helpers catch their
                        // own errors and return objects with default fields.
                        AudioObject mAudioObj = GetAudio(json_in_Obj);
                        CardVerObj mCardVerObj = getCarVer(json_in_Obj);
                        if(Config.mLog_STA)Log.e(TAG, "setInPutListDate: Index = " + mInIndex + "  Type = " + mInType + "  Signal = " + mInSignal + "  Name = " + mInName);
                        InCardInformation.IncardsBean mInCardInfor = new InCardInformation.IncardsBean();
                        mInCardInfor.setIndex(mInIndex);
                        mInCardInfor.setType(mInType);
                        mInCardInfor.setSignal(mInSignal);
                        mInCardInfor.setName(mInName);
                        mInCardInfor.setAudio(mAudioObj);
                        mInCardInfor.setVer(mCardVerObj);
                        // Cards with Type 0 are left out, so list positions can differ from device
                        // Index values. Type is also used as an index into Config.mInputType when
                        // rows and detail panels are drawn.
                        if(mInType != 0 ){
                            mInputChannel_list.add(mInCardInfor);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mChannelListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置输出卡列表
     * @param stringArray
     */
    private void setOutPutList(String[] stringArray){
        // Same scheme as setInPutListDate, reading Outcards and also Sid and VideoMode. A missing
        // key aborts the rest of that line, and Type 0 cards are dropped.
        mOutputChannel_list.clear();
        for(int i = 0; i < stringArray.length; i ++){
            try {
                JSONObject jsonObject = new JSONObject(stringArray[i]);
                JSONArray jsonArray = jsonObject.getJSONArray("Outcards");
                if(jsonArray != null){
                    for(int j = 0; j < jsonArray.length(); j ++){
                        JSONObject json_out_Obj = jsonArray.getJSONObject(j);
                        int mOutIndex = json_out_Obj.getInt("Index");
                        int mOutSid = json_out_Obj.getInt("Sid");
                        int mOutType = json_out_Obj.getInt("Type");
                        int mOutSignal = json_out_Obj.getInt("Signal");
                        int mOutVideo = json_out_Obj.getInt("VideoMode");
                        String mOutName = json_out_Obj.getString("Name");
                        AudioObject audioObject = GetAudio(json_out_Obj);
                        CardVerObj mCardVerObj = getCarVer(json_out_Obj);
                        if(Config.mLog_STA)Log.e(TAG, "setOutPutList: index = " + mOutIndex + " sid = " + mOutSid);
                        OutCardInformation mOutCardInfor = new OutCardInformation();
                        mOutCardInfor.setIndex(mOutIndex);
                        mOutCardInfor.setSid(mOutSid);
                        mOutCardInfor.setType(mOutType);
                        mOutCardInfor.setSignal(mOutSignal);
                        mOutCardInfor.setVideoMode(mOutVideo);
                        mOutCardInfor.setName(mOutName);
                        mOutCardInfor.setAudio(audioObject);
                        mOutCardInfor.setVer(mCardVerObj);
                        if(mOutType != 0 ){
                            mOutputChannel_list.add(mOutCardInfor);
                        }
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mChannelListAdapter.notifyDataSetChanged();
    }

    /**
     * 获取音频信息
     * @param jsonObject
     * @return
     */
    private AudioObject GetAudio(JSONObject jsonObject){
        AudioObject audioObject = new AudioObject();
        try {
            JSONObject jsonObject_audio = jsonObject.getJSONObject("Audio");
            int i_audio_Dmute = jsonObject_audio.getInt("Dmute");
            int i_audio_Dgain = jsonObject_audio.getInt("Dgain");
            int i_audio_Amute = jsonObject_audio.getInt("Amute");
            int i_audio_Again = jsonObject_audio.getInt("Again");
            audioObject.setDmute(i_audio_Dmute);
            audioObject.setDgain(i_audio_Dgain);
            audioObject.setAmute(i_audio_Amute);
            audioObject.setAgain(i_audio_Again);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audioObject;
    }

    /**
     * 版本信息
     * @param jsonObject
     * @return
     */
    private CardVerObj getCarVer(JSONObject jsonObject){
        // Reads hw, mcu and fpga as strings before setting any of them. A missing Ver or key
        // leaves all three at their constructed values, which the detail panel then shows after "V
        // ".
        CardVerObj cardVerObj = new CardVerObj();
        try {
            JSONObject jsonObject_ver = jsonObject.getJSONObject("Ver");
            String hw = jsonObject_ver.getString("hw");
            String mcu = jsonObject_ver.getString("mcu");
            String fpga = jsonObject_ver.getString("fpga");
            cardVerObj.setHw(hw);
            cardVerObj.setMcu(mcu);
            cardVerObj.setFpga(fpga);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cardVerObj;
    }

    /**
     * 设置输入信号分辨率
     * @param msgArray
     */
    private void GetInputRes(String[] msgArray){
        for(int i = 0; i < msgArray.length; i++){
            try {
                JSONObject jsonObject = new JSONObject(msgArray[i]);
                JSONObject jsonObject_res = jsonObject.getJSONObject("InRes");
                int width = jsonObject_res.getInt("Width");
                int height = jsonObject_res.getInt("Height");

                mInputRES.setText(width + " x " + height);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置选中项视图
     *
     * @param mChannelType
     * @param position
     */
    private void setSelectPosition(int mChannelType, int position) {
        if (mChannelType == 0 && mInputChannelView.getVisibility() == View.GONE) {
            InCardInformation.IncardsBean mIn_InfoModle = (InCardInformation.IncardsBean) mChannelList.getItemAtPosition(position);
            GetInputRes(mIn_InfoModle.getIndex());
            mInputChannelView.setVisibility(View.VISIBLE);
            // Type must be a valid index into Config.mInputType. A blank name is shown as that
            // type name plus the formatted device Index.
            mInputType.setText(Config.mInputType[mIn_InfoModle.getType()]);
            if (mIn_InfoModle.getName() != null && mIn_InfoModle.getName().length() > 0) {
                mInputName.setText(mIn_InfoModle.getName());
            } else {
                String name = Config.mInputType[mIn_InfoModle.getType()] + " " +
                        Config.FormattingInputNum(mIn_InfoModle.getIndex());
                mInputName.setText(name);
            }
            mChannelList.setVisibility(View.GONE);
            InCardInformation.IncardsBean mInDEdit = (InCardInformation.IncardsBean) mInputChannel_list.get(position);
            // The switch is set from the stored mute, then setProgress below may fire
            // onProgressChanged. That listener resets the switch from the gain, where 0 means
            // muted. The listener fires only when the value differs from the bar's current
            // progress.
            if (mInDEdit.getAudio().getDmute() == 0) {
                mInputDmuteSwitch.setOpened(false);
            }else {
                mInputDmuteSwitch.setOpened(true);
            }
            // Kept so that turning the D mute switch off restores this gain.
            mInDgain = mInDEdit.getAudio().getDgain();
            mInputDgainSeekBar.setProgress(mInDgain);
            mInputDgainText.setText(String.valueOf(mInDgain));
            if (mInDEdit.getAudio().getAmute() == 0) {
                mInputAmuteSwitch.setOpened(false);
            }else {
                mInputAmuteSwitch.setOpened(true);
            }
            mInAgain = mInDEdit.getAudio().getAgain();
            mInputAgainSeekBar.setProgress(mInAgain);
            mInputAgainText.setText(String.valueOf(mInAgain));

            mInputHW.setText("V " + mIn_InfoModle.getVer().getHw());
            mInputFPGA.setText("V " + mIn_InfoModle.getVer().getFpga());
            mInputMCU.setText("V " + mIn_InfoModle.getVer().getMcu());
        } else if (mChannelType == 1 && mOutputChannelView.getVisibility() == View.GONE) {
            OutCardInformation mOut_InforModel = (OutCardInformation) mChannelList.getItemAtPosition(position);
            // Rebuilding the spinner with the card's VideoMode fires onItemSelected. That sends
            // Ovideomode for this card unless it is the activity's first selection.
            initOutPutModelView(mOut_InforModel.getVideoMode());
            mOutputChannelView.setVisibility(View.VISIBLE);
            mOutputType.setText(Config.mInputType[mOut_InforModel.getType()]);
            if (mOut_InforModel.getName() != null && mOut_InforModel.getName().length() > 0) {
                mOutputName.setText(mOut_InforModel.getName());
            } else {
                String name = Config.mInputType[mOut_InforModel.getType()] + " " +
                        Config.FormattingInputNum(mOut_InforModel.getIndex());
                mOutputName.setText(name);
            }
            mChannelList.setVisibility(View.GONE);
            // Audio controls are hidden for VideoMode 0, the DVI entry, and shown for any other
            // mode. The Ovideomode reply applies the same rule after a change.
            if(mOut_InforModel.getVideoMode() == 0){
                mAudioText.setVisibility(View.GONE);
                mOutputAudioView.setVisibility(View.GONE);
            }else {
                mAudioText.setVisibility(View.VISIBLE);
                mOutputAudioView.setVisibility(View.VISIBLE);
            }
            if (mOut_InforModel.getAudio().getDmute() == 0) {
                mOutputDmuteSwitch.setOpened(false);
            }else {
                mOutputDmuteSwitch.setOpened(true);
            }
            mOutDgain = mOut_InforModel.getAudio().getDgain();
            mOutputDgainSeekBar.setProgress(mOutDgain);
            mOutputDgainText.setText(String.valueOf(mOutDgain));
            if (mOut_InforModel.getAudio().getAmute() == 0) {
                mOutputAmuteSwitch.setOpened(false);
            }else {
                mOutputAmuteSwitch.setOpened(true);
            }
            mOutAgain = mOut_InforModel.getAudio().getAgain();
            mOutputAgainSeekBar.setProgress(mOutAgain);
            mOutputAgainText.setText(String.valueOf(mOutAgain));

            mOutputHW.setText("V " + mOut_InforModel.getVer().getHw());
            mOutputFPGA.setText("V " + mOut_InforModel.getVer().getFpga());
            mOutputMCU.setText("V " + mOut_InforModel.getVer().getMcu());
        }
    }

    /**
     * 初始化Spinner视图
     * @param mode
     */
    private void initOutPutModelView(int mode){
        mOutPutTypeChooseAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
        String[] mOutputTypeMsWindow = {"DVI","HDMI"};
        for (int index = 0; index < 2; index ++){
            mOutPutTypeChooseAdapter.add(mOutputTypeMsWindow[index]);
        }
        mOutPutTypeChooseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOutputModel.setAdapter(mOutPutTypeChooseAdapter);
        mOutputModel.setSelection(mode);
    }

    /**
     * Draws one row per card in the list it was given. It holds the activity's own ArrayList, not
     * a copy, and mType tells it whether rows are input or output cards.
     */
    public class ChannelListAdapter extends BaseAdapter {

        Activity activity;
        public ArrayList list;
        int mType;

        public ChannelListAdapter(Activity activity, ArrayList list, int type) {
            this.activity = activity;
            this.list = list;
            this.mType = type;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so callers use the position, which onItemClick stores in
            // mSelectPosition.
            return 0;
        }

        private class ViewHolder {
            TextView channelName;
        }

        /**
         * Recycled row views keep their ViewHolder in the tag, so the name TextView is found only
         * once per inflated view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();
            if (view == null) {
                view = inflater.inflate(R.layout.channel_list_item, null);
                holder = new ViewHolder();
                holder.channelName = (TextView) view.findViewById(R.id.channel_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if(mType == 0){
                InCardInformation.IncardsBean mInCardInfor = (InCardInformation.IncardsBean) list.get(position);
                // A non-empty name is shown as is. Otherwise the label is the type name from
                // Config.mInputType plus the formatted device Index, the same fallback the detail
                // panel uses.
                if (mInCardInfor != null  && mInCardInfor.getName().length() > 0) {
                    holder.channelName.setText(mInCardInfor.getName());
                }else {
                    holder.channelName.setText(Config.mInputType[mInCardInfor.getType()] + " " + Config.FormattingInputNum(mInCardInfor.getIndex()));
                }
            }else if (mType == 1){
                OutCardInformation mOutCardInfor = (OutCardInformation) list.get(position);
                if (mOutCardInfor != null  && mOutCardInfor.getName().length() > 0) {
                    holder.channelName.setText(mOutCardInfor.getName());
                }else {
                    holder.channelName.setText(Config.mInputType[mOutCardInfor.getType()] + " " + Config.FormattingInputNum(mOutCardInfor.getIndex()));
                }
            }
            return view;
        }
    }

    /**
     * 定义一个Handler类，重写handleMessage()方法，用于处理接收的数据消息
     */
    public class MyHandler extends Handler {
        private final WeakReference<ChannelSetting> mActivity;

        public MyHandler(ChannelSetting activity) {
            mActivity = new WeakReference<ChannelSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can hold several CRLF-separated lines. The same array goes to every line
            // check below and to the parser chosen by msg.what.
            String[] stringArray = msg.obj.toString().split("\r\n");
            for(int i = 0; i < stringArray.length; i++){
                // A rename acknowledgement copies the edit box's current text into the selected
                // card. The reply's own name is not read, and either prefix is applied to the list
                // of the current mChannelType.
                if(stringArray[i].contains("Rename:3")||stringArray[i].contains("Rename:4")){
                    if(Config.mLog_STA) Log.e(TAG, "handleMessage: 通道重命名" + msg.obj.toString());
                    if(mChannelType == 0){
                        ((InCardInformation.IncardsBean)mInputChannel_list.get(mSelectPosition)).setName(mInputName.getText().toString());
                        mChannelListAdapter.notifyDataSetChanged();
                    }else {
                        ((OutCardInformation)mOutputChannel_list.get(mSelectPosition)).setName(mOutputName.getText().toString());
                        mChannelListAdapter.notifyDataSetChanged();
                    }
                }else if(stringArray[i].contains("Ovideomode")){
                    if(Config.mLog_STA) Log.e(TAG, "handleMessage: 设置输出模式" + msg.obj.toString());
                    // The size check skips the update while no output card is listed. Otherwise
                    // the chosen mode is stored and the audio controls are shown or hidden as in
                    // setSelectPosition, with 0 hiding them.
                    if(mOutputChannel_list.size() > 0){
                        ((OutCardInformation)mOutputChannel_list.get(mSelectPosition)).setVideoMode(mVideoMode);
                        if(mVideoMode == 0){
                            mAudioText.setVisibility(View.GONE);
                            mOutputAudioView.setVisibility(View.GONE);
                        }else {
                            mAudioText.setVisibility(View.VISIBLE);
                            mOutputAudioView.setVisibility(View.VISIBLE);
                        }
                        // Reset so a later acknowledgement without a new selection applies mode 0.
                        mVideoMode = 0;
                    }
                }
            }
            // 0x123 rebuilds the input list only while mGetRcv is false, so extra copies after the
            // first are ignored. 0x130 rebuilds the output list on every reply. 0x135 never sets
            // mGetRcv.
            switch (msg.what) {
                case 0x123:
                    if(!mGetRcv){
                        if(Config.mLog_STA) Log.e(TAG, "handleMessage: 获取视频输入列表");
                        // Gets every line of the message. The parser skips lines that are not JSON
                        // or lack Incards.
                        setInPutListDate(stringArray);
                        mGetRcv = true;
                    }
                    break;
                case 0x130:
                    if(Config.mLog_STA) Log.e(TAG, "handleMessage: 获取输出卡信息" + msg.obj.toString());
                    // The output list is rebuilt from each 0x130 reply, and mGetRcv is set so the
                    // SendMsg chain stops.
                    setOutPutList(stringArray);
                    mGetRcv = true;
                    break;
                case 0x135:
                    if(Config.mLog_STA) Log.e(TAG, "handleMessage: 查询输入通道分辨率" + msg.obj.toString());
                    GetInputRes(stringArray);
                    break;
            }
        }
    }
}
