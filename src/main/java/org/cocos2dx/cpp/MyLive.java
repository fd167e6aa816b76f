/*
 * Activity that plays a stream from two urls passed in its intent and shows a chat list under it.
 * onCreate starts the player, then binds msgList to a ChatMsgAdapter. ShowMyChatMsg parses
 * incoming text lines into received-side entries. Send wraps the typed text with a CHATMSG_ prefix
 * and hands it to AppActivity rather than adding it to the list. The static liveActivity is set in
 * onCreate so other code can reach the running instance.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selbezo.bwzj.yijie.R;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class MyLive extends Activity {
	static public  Activity liveActivity;
	private final String TAG = "MyLive";
	private ChatMsgAdapter msgAdapter;
	private ListView msgListView;
	private EditText editText;
	private Button btnSend;
	private String urlLow = "http://2895.liveplay.myqcloud.com/2895_786407741b0a11e6b91fa4dcbef5e35a_550.m3u8";
	private String urlHigh = "http://2527.vod.myqcloud.com/2527_117134a2343111e5b8f5bdca6cb9f38c.f20.mp4";
	private List<ChatMsg> msgList = new ArrayList<ChatMsg>();
	
	/**
	 * Cap checked by AutoClean. Once the list holds more than 20 messages, each call drops one
	 * oldest message.
	 */
	private static final int itemLimit = 20;
	
	private void AutoClean()
	{
		if(msgList.size() > itemLimit)
		{
			msgList.remove(0);
			msgAdapter.notifyDataSetChanged();
			msgListView.setAdapter(msgAdapter);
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
	
	private void testMsgs()
	{
	}
	
	// Message format: accountID_nickName:...:content
	public void ShowMyChatMsg( String tempLiveMsg)
	{
		// For "42_Tom:x:hi", index1 is 2, index2 is 6 and index3 is 8, which gives accountID "42",
		// nickName "Tom" and content "hi". If there is no second colon, index3 is -1 and content
		// becomes the whole line. parseInt throws NumberFormatException when the part before '_'
		// is not a number, and then nothing is added.
		int index1 = tempLiveMsg.indexOf("_");
		int index2 = tempLiveMsg.indexOf(":");
		int index3 = tempLiveMsg.indexOf(":",index2+1);
		String accountID = tempLiveMsg.substring(0, index1);
		String nickName = tempLiveMsg.substring(index1+1, index2);
		String content = tempLiveMsg.substring(index3+1,tempLiveMsg.length());
		int account = Integer.parseInt(accountID);
		// Empty content adds nothing. Otherwise the message is shown on the received (left) side
		// and the list scrolls to the end.
		if(!content.equals(""))
		{
			msgList.add(new ChatMsg(nickName, content, 0));
			msgAdapter.notifyDataSetChanged();
			msgListView.setSelection(msgList.size());
		}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		liveActivity = this; 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// getExtras() must be non-null, so the launching intent has to carry the extras; a missing
		// "urllow" or "urlhigh" key yields a null url.
		urlLow = getIntent().getExtras().getString("urllow");
		urlHigh = getIntent().getExtras().getString("urlhigh");
		VideoRootFrame frame = (VideoRootFrame) findViewById(R.id.player);
		frame.setMenu(new ArrayList<String>());
		// 视频播放地址列表
		List<VideoInfo> lists = new ArrayList<VideoInfo>();
		// Quality entries go to the player in this order: first the HLS low url, then the MP4 high
		// url.
		VideoInfo v = new VideoInfo();
		// 视频标清
		v.description = "标清";
		v.type = VideoInfo.VideoType.HLS;
		v.url = urlLow;
		lists.add(v);

		// 视频高清
		v = new VideoInfo();
		v.description = "高清";
		v.type = VideoInfo.VideoType.MP4;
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
		// The adapter shares msgList, so later edits to msgList appear only after
		// notifyDataSetChanged.
		msgAdapter = new ChatMsgAdapter(this,R.layout.chatmsg_item,msgList);
		editText = (EditText) findViewById(R.id.edit_text);
		btnSend = (Button) findViewById(R.id.btn_send);
		msgListView = (ListView) findViewById(R.id.msg_list_view);
		msgListView.setAdapter(msgAdapter);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trims the list before sending; the sent text itself is not added to msgList
				// here.
				AutoClean();
				String content = editText.getText().toString();
				if(!content.equals(""))
				{
					String tempinfo = String.format("CHATMSG_%s", content);
					((AppActivity)AppActivity.thiz).m_loginEvent.add(tempinfo);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		((VideoRootFrame) findViewById(R.id.player)).release();
		super.onDestroy();
	}

}
