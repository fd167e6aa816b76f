/*
 * Fetches a URL's body as text on a worker thread and reports to the caller's Handler:
 * DOWNLOAD_BEGIN once a connection object exists, then DOWNLOAD_COMPLETE with the body in a Bundle
 * under "data". On any exception the worker sets the shared static m_bInDl flag and posts to the
 * static Uphandler, which shows a retry dialog on UpdateActivity.acThiz. While the flag is set the
 * worker waits in 500 ms steps, and it retries once the dialog button clears the flag. The loop
 * ends only after a successful send.
 */
package renneRio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.selbezo.bwzj.yijie.R;

/*
 * 下载类程序源代码
 */
public class HttpDownload
{
	//handler:表示对数据进行实际处理的方法预定义
	private Handler handler = null;
	// 表示主协议和地址
	private String urlStr = null;
	//--------------------------------------------------------
	public static final int DOWNLOAD_BEGIN = 256;
	/**
	 * UpdateActivity switches on these two values in its handler.
	 */
	public static final int DOWNLOAD_COMPLETE = 257;
	//--------------------------------------------------------
	
	public static volatile boolean m_bInDl = false ;
	
	
	public HttpDownload(Handler h, String urlstr) {
		handler = h;
		urlStr = urlstr;
	}

	/**
	 * Needs UpdateActivity.acThiz to be set, which happens in its onCreate, before any dialog can
	 * be built.
	 */
	static Handler Uphandler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.acThiz);
			builder.setTitle("更新提示");
			builder.setIcon(R.drawable.fengshen);
			builder.setMessage("更新出错，请更换较好的网络点'确定'重试！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clearing the flag is what lets a waiting worker leave its sleep loop and
					// retry.
					m_bInDl = false;
				}
			});
			builder.create().show();

		};
	};

	/**
	 *启动线程，在这里的线程不仅能实现从服务器端下载数据，完成这里功能的同时，
	 *必须将数据发到handler中，以便发送完整的HttpMessage到主界面线程处理
	 */
	public void Start() 
	{
		new Thread()
		{
			public void run()
			{
				boolean done = false;
				while(!done)
				{
					
					
					if ( m_bInDl)
					{
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					
					else{
						try 
						{
							URL url = new URL(urlStr);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							// Sent before connecting, so the UI shows its checking hint even when
							// the connect then fails.
							handler.sendEmptyMessage(DOWNLOAD_BEGIN);
							// 5000 ms limits on connect and on each read, so a stalled network
							// raises an exception and leads to the retry dialog.
							connection.setConnectTimeout(5000);
							connection.setReadTimeout(5000);
							connection.connect();
							InputStream is = connection.getInputStream();
							byte[] buffer = new byte[1024];
							int count = 0 ;
							StringBuffer httpData =  new StringBuffer();
							while((count = is.read(buffer))>0)
							{
								httpData.append(new String(buffer),0,count);
							}
							is.close();
							
							
							Message msg =Message.obtain();
							msg.what = DOWNLOAD_COMPLETE;
							Bundle bundle=new Bundle();
							bundle.putString("data",httpData.toString());
							msg.setData(bundle);
							// 向handler发送信息
							handler.sendMessage(msg);
							// Set only on this success path; every failure loops back for another
							// attempt.
							done = true;
						} 
						catch (Exception e)
						{
							// Set before posting the dialog, so the next loop pass sleeps until
							// the user confirms.
							m_bInDl = true ;
							Uphandler.sendEmptyMessage(0);
							e.printStackTrace();
							
							 try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
					
					
				}
			}
		}.start();
	}
}
