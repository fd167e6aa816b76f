/*
 * Binds ChatMsg items to chat rows that each hold a left and a right name/message pair, of which
 * only one is shown. A row is inflated once and then recycled, with its child views cached in a
 * ViewHolder stored as the row's tag.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbezo.bwzj.yijie.R;

import java.util.List;

public class ChatMsgAdapter extends ArrayAdapter<ChatMsg> {

	/**
	 * Layout inflated for every new row; it must contain the left/right layouts and the
	 * name/message views that getView looks up.
	 */
	private int resourceId;

	public ChatMsgAdapter(Context context, int textViewResourceId,
			List<ChatMsg> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}
	
	/**
	 * Caches the six child views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView userLeft;
		TextView userRight;
		TextView msgLeft;
		TextView msgRight;
		LinearLayout layoutLeft;
		LinearLayout layoutRight;
	}
	  @Override
	  @SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMsg msg = getItem(position);
			View view;
			ViewHolder viewholder;
			// A null convertView means there is no row to reuse, so one is inflated and its holder
			// is attached with setTag; a reused row reads its holder back with getTag.
			if(convertView == null)
			{
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewholder = new ViewHolder();
				viewholder.layoutLeft =  (LinearLayout) view.findViewById(R.id.left_layout);
				viewholder.layoutRight =  (LinearLayout) view.findViewById(R.id.right_layout);
				viewholder.userLeft = (TextView) view.findViewById(R.id.left_name);
				viewholder.userRight = (TextView) view.findViewById(R.id.right_name);
				viewholder.msgLeft = (TextView) view.findViewById(R.id.left_msg);
				viewholder.msgRight = (TextView) view.findViewById(R.id.right_msg);
				view.setTag(viewholder);
			}
			else
			{
				view = convertView;
				viewholder = (ViewHolder)view.getTag();
			}
			// 0: received message (left), 1: sent message (right)
			if(msg.getType() == 0)
			{
				viewholder.layoutLeft.setVisibility(View.VISIBLE);
				viewholder.layoutRight.setVisibility(View.GONE);
				viewholder.userLeft.setText(msg.getName()+":");
				viewholder.msgLeft.setText(msg.getContent());
			}
			else if( msg.getType() == 1)
			{
				viewholder.layoutRight.setVisibility(View.VISIBLE);
				viewholder.layoutLeft.setVisibility(View.GONE);
				viewholder.userRight.setText(":"+msg.getName());
				viewholder.msgRight.setText(msg.getContent());
			}
			return view;	 
		}

}
