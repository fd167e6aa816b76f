/*
 * Dialog that plays a live stream from two HLS urls beside a chat list, with a button that hides
 * or shows the chat area. The url constructor supplies the streams. onCreate starts playback,
 * binds msgList to a ChatMsgAdapter and stores the instance in the static myliveView.
 * ShowMyChatMsg adds messages on the left or right according to a type prefix. Send forwards
 * CHATMSG_-prefixed text through AppActivity.AddLoginEvent. ShowMyChatMsg uses views and the
 * adapter assigned in onCreate, so it can only run after the dialog has been created.
 */
package org.cocos2dx.cpp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbezo.bwzj.yijie.R;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class MyLiveView extends Dialog {
	/**
	 * Holds the most recent dialog whose onCreate has run.
	 */
	public static MyLiveView myliveView;
	private final String TAG = "MyLive";
	private Context mContext;
	private ChatMsgAdapter msgAdapter;
	private ListView msgListView;
	private EditText editText;
	private Button btnSend;
	private Button btnCloseChat;
	private LinearLayout chatLayout;
	private String urlLow = "";
	private String urlHigh = "";
	private List<ChatMsg> msgList = new ArrayList<ChatMsg>();
	private String OpenChat  = "开启弹幕";
	private String CloseChat = "关闭弹幕";
	/**
	 * Cap for AutoClean. Above 100 messages, each call removes one oldest.
	 */
	private static final int itemLimit = 100;
	/**
	 * Sizes the window in dp: width and height are multiplied by screen density, so 300 at density
	 * 2.0 becomes 600 pixels, centred. onCreate later sets the layout to match parent, which
	 * replaces these sizes. This constructor leaves both urls empty.
	 */
	public MyLiveView(Context context, int width, int height, int theme) {
		super(context, theme);
		mContext = context;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		float density = getDensity(context);
		lp.width = (int) (width * density);
		lp.height = (int) (density * height);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);

	}

	/**
	 * The only constructor that sets the stream urls; the others keep them empty.
	 */
	public MyLiveView(Context context, int theme,String urllow, String urlhigh) {
		super(context, theme);
		mContext = context;
		urlLow = urllow;
		urlHigh = urlhigh;
	}

	public MyLiveView(Context context) {
		super(context);
		mContext = context;

	}
	public MyLiveView(Context context, int theme) {
		super(context, theme);
		mContext = context;

	}
	/**
	 * Removes the oldest message and tells the adapter, so the list matches it.
	 */
	private void AutoClean()
	{
		if(msgList.size() > itemLimit)
		{
			msgList.remove(0);
			msgAdapter.notifyDataSetChanged();
		}
	}
	private void CleanChatList()
	{
		int chatCount = msgList.size();
		if(chatCount > 0)
		{
			System.out.println("chat live msg count = "+chatCount);
			msgList.clear();
			msgAdapter.notifyDataSetChanged();
			msgListView.setAdapter(msgAdapter);
		}
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	private void testMsgs()
	{
		ChatMsg m2 = new ChatMsg("【系统】", "欢迎主公进入直播间！", 0);
	}
	
	// tempcode starts with the message type before "+": 1 = own message, otherwise received
	public void ShowMyChatMsg(String tempcode, String tempName, String content)
	{
		
		// The type is the number before the first '+', so "1+abc" gives 1. A tempcode without '+'
		// makes substring throw, and a non-numeric prefix throws NumberFormatException.
		int type = Integer.parseInt(tempcode.substring(0, tempcode.indexOf("+")));

		if(!content.equals(""))
		{
			// Own messages go on the right and also clear the input box; any other type goes on
			// the left. Both branches scroll to the end.
			if(type == 1)
			{
				msgList.add(new ChatMsg(tempName, content, 1));
				msgAdapter.notifyDataSetChanged();
				msgListView.setSelection(msgList.size()); 
				editText.setText("");
			}
			else
			{
				msgList.add(new ChatMsg(tempName, content, 0));
				msgAdapter.notifyDataSetChanged();
				msgListView.setSelection(msgList.size()); 
			}
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Fills the screen, overriding any size set by the width/height constructor.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		myliveView = this;
		VideoRootFrame frame = (VideoRootFrame) findViewById(R.id.player);
		frame.setMenu(new ArrayList<String>());
		// 视频播放地址列表
		List<VideoInfo> lists = new ArrayList<VideoInfo>();
		VideoInfo v = new VideoInfo();
		// 视频标清
		v.description = "标清";
		v.type = VideoInfo.VideoType.HLS;
		// Both quality entries are played as HLS.
		v.url = urlLow;
		lists.add(v);

		// 视频高清
		v = new VideoInfo();
		v.description = "高清";
		v.type = VideoInfo.VideoType.HLS;
		v.url = urlHigh;
		lists.add(v);

		frame.setListener(new PlayerListener() {
			@Override
			public void onStateChanged(int states) {
				Log.d(TAG, "player states:" + states);
			}
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		});
		frame.play(lists);
		testMsgs();
		// The adapter uses the context given to the constructor and shares msgList with the
		// dialog.
		msgAdapter = new ChatMsgAdapter(mContext,R.layout.chatmsg_item,msgList);
		editText = (EditText) findViewById(R.id.edit_text);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnCloseChat = (Button) findViewById(R.id.btn_closechat);
		chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
		msgListView = (ListView) findViewById(R.id.msg_list_view);
		msgListView.setAdapter(msgAdapter);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoClean();
				String content = editText.getText().toString();
				if(!content.equals(""))
				{
					String tempinfo = String.format("CHATMSG_%s", content);
					AppActivity.AddLoginEvent(tempinfo);
				}
			}
		});
		
		btnCloseChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, including GONE, becomes visible. INVISIBLE keeps
				// the chat area's space, and the button label names the action the next click will
				// take.
				int chatlayoutVisible = chatLayout.getVisibility();
				if(chatlayoutVisible == View.VISIBLE )
				{
					chatLayout.setVisibility(View.INVISIBLE);
					btnCloseChat.setText(OpenChat);
				}
				else
				{
					chatLayout.setVisibility(View.VISIBLE);
					btnCloseChat.setText(CloseChat);
				}
				
			}
		});
	}

}
