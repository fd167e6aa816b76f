/*
 * Splash activity that decides whether a newer native game library must be downloaded before
 * launching the game. After the splash, update() takes a wake lock, reads the locally saved
 * version (m_sDfVerson when the file is missing) and fetches the server string "lib_data:apk"
 * through HttpDownload. An equal version starts the game right away; otherwise DownUtil downloads
 * the zip, MyZip extracts libgame.so into the files directory, and then the game starts. StartGame
 * launches AppActivity, loads the library and finishes. Loading a downloaded library writes "0" to
 * the version file before the load and the new version after, so a crash during loading forces a
 * fresh download on the next start.
 */
package renneRio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbezo.bwzj.yijie.R;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.cpp.AppActivity;

/**
 * 主程序蓝本，决定是否需要更新后启动游戏主程序
 */
public class UpdateActivity extends SFOnlineSplashActivity
{
	private static final String lancherActivityClassName = UpdateActivity.class.getName();
	/**
	 * Static handle used by HttpDownload's retry dialog and by the static LoadSharedObjectFile;
	 * set in onCreate.
	 */
	public static UpdateActivity acThiz = null;
	
	private String verPath = null;
	private String soPath = null;
	private String oldVersion = null;
	private String newVersion = null;
	private String zeroVersion = null;
	private String zipPath = null;
	private ProgressBar pBar = null;
	private TextView  hint = null;
	private String dataVerson = null;
	private String apkVerson  = null;
	/**
	 * Used when no version file exists, and compared in LoadSharedObjectFile: a server version
	 * equal to it loads the packaged library instead of the downloaded file.
	 */
	public String m_sDfVerson = "3700";
	public String m_sNewVerson = "3700" ;
	private boolean m_bUseLocal = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		acThiz = this ;
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public int getBackgroundColor()
	{
		return Color.WHITE;
	}
	@Override
	public void onSplashStop()
	{
		update();
	}
	// 休眠限制
	public static PowerManager.WakeLock mWakeLock = null;
	// 更新服务器，可由系统属性 update.server 指定
	private final String updateServer = System.getProperty("update.server", "http://203.0.113.10");
	// 服务器动态库版本
	private final String soVersionURL = updateServer + "/zhanji/bwzj_a/20000so/sonew.txt";
	// 服务器动态库位置
	private final String soFileURL = updateServer + "/zhanji/bwzj_a/20000so/libgame.zip";
	private void update() 
	{
		// Keeps the screen on during the check and download; StartGame releases it.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "winggodpower"
        );

		mWakeLock.acquire();
		setContentView(R.layout.update_main);
		pBar=(ProgressBar)findViewById(R.id.progressBar);
		hint =(TextView)findViewById(R.id.textView);
		zeroVersion = "0";
		// 本地版本信息的保存文件
		verPath = this.getFilesDir().getAbsolutePath() + "/version";
		// 本地动态库的地址
		soPath = this.getFilesDir().getAbsolutePath() + "/libgame.so";
		// 本地动态库zip的地址
		zipPath = this.getFilesDir().getAbsolutePath() + "/libgame.zip";
		FileInputStream rVer;
		try 
		{
			rVer = new FileInputStream(verPath);
			 // The whole small local file is read in one go, giving text such as "3712" to compare
			 // with the server version.
			 byte[] data = new byte[rVer.available()];  
		        rVer.read(data);  
		        rVer.close();  
		         
		        oldVersion = new String(data);
		        DownloadSharedObjectVersion(soVersionURL);

		}
		catch (FileNotFoundException e)
		{
			// 设置默认版本
			oldVersion = m_sDfVerson;
			e.printStackTrace();
			 // With no saved version the server check still runs, against the default.
			 DownloadSharedObjectVersion(soVersionURL);
		} catch (IOException e) 
		{
			// Any other read error ends here without contacting the server.
			e.printStackTrace();
		}

	}
	/**
	 * "0" never equals a server version, so if loading crashes before EndProtect the next start
	 * downloads again.
	 */
	public void BeginProtect()
	{
		try {
			FileOutputStream wVer = new FileOutputStream(verPath);
			wVer.write(zeroVersion.getBytes());
			wVer.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}  
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Needs newVersion, which is set only after the server string has been parsed.
	 */
	public void EndProtect()
	{
		try {
			FileOutputStream wVer = new FileOutputStream(verPath);
			wVer.write(newVersion.getBytes());
			wVer.close();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}  
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void DownloadSharedObjectVersion(String url) 
	{
		new HttpDownload(new Handler() 
		{
			public void handleMessage(android.os.Message msg) 
			{
				switch (msg.what)
				{
				case HttpDownload.DOWNLOAD_BEGIN:
					hint.setText("正在检查更新");
					break;
				case HttpDownload.DOWNLOAD_COMPLETE:

					Bundle data = msg.getData();
					String version = data.getString("data");
					// For "3712_105:220", underscore is 4 and colon is 9, giving newVersion
					// "3712", dataVerson "105" and apkVerson "220".
					int underscore = version.indexOf("_");
					int colon = version.indexOf(":");
					// 不是版本信息（如出错页面）时同下载出错：提示后重试
					if (underscore < 0 || colon < underscore)
					{
						// Shows the dialog and starts a new HttpDownload, which waits until the
						// user confirms; the previous worker has already finished.
						HttpDownload.m_bInDl = true;
						HttpDownload.Uphandler.sendEmptyMessage(0);
						DownloadSharedObjectVersion(url);
						break;
					}
					newVersion = version.substring(0, underscore);
					dataVerson = version.substring(underscore + 1, colon);
					apkVerson = version.substring(colon + 1);
					m_sNewVerson = newVersion ;
					// A matching version skips the download; LoadSharedObjectFile then uses the
					// existing file or the packaged library.
					if (newVersion.equals(oldVersion))
					{
						m_bUseLocal = true ;
						StartGame(AppActivity.class);			
					} 
					else 
					{
						DownloadSharedObjectFile(soFileURL);
					}
					break;
				default:
					break;
				}
			};
		}, url).Start();
	}

	private void DownloadSharedObjectFile(String url) {
		try {
			new DownUtil(url, zipPath, 1, new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// 开始更新
					case 256:
						pBar.setVisibility(View.VISIBLE);
						hint.setText("0%");
						break;
					// 更新进度
					case 257:
					{
						pBar.setProgress(msg.arg1);
						hint.setText("正在更新...."+ msg.arg1 + "%");
						break;
					}
					// 下载结束，解压动态库
					case 258: 
					{
						boolean error = false;
						try { 
							// When the zip has no libgame.so entry, nothing is written and error
							// stays false, so the game still starts.
							InputStream ZPInput = MyZip.UpZip(zipPath,
									"libgame.so");
							if (ZPInput != null) {

								File file = new File(soPath);
								// FileOutputStream truncates an existing file, so an older
								// libgame.so is fully replaced.
								file.createNewFile();
								FileOutputStream output = new FileOutputStream(
										file);
								byte[] buffer = new byte[1024];
								int i;
								while (true) {
									i = ZPInput.read(buffer);
									if (i == -1) {
										break;
									}
									output.write(buffer, 0, i);
									output.flush();
								}
								output.close();
								ZPInput.close();
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
							error = true ;
						}
						//没出错才进行下一步操作
						if ( !error )
						{
							// StartGame loads the library first; the write below then records
							// newVersion even when the packaged library was loaded and EndProtect
							// did not run.
							StartGame(AppActivity.class);
							// 获得版本文件输出流
							FileOutputStream wVer;
							try {
								wVer = new FileOutputStream(verPath);
								wVer.write(newVersion.getBytes());
								wVer.close();
							}catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} 
						}
					}
						break;
					}
				};
			}).download();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    // 启动游戏并加载动态库
	private void StartGame(Class<? extends Activity> mEntryClass) {
		// Releases the lock taken in update(); both routes into the game pass through here.
		mWakeLock.release();
	
		Intent intent = new Intent();
		intent.setClass(this, mEntryClass);
		// Both extras were set while parsing the server string, which happens before either call
		// to StartGame.
		intent.putExtra("str",dataVerson);
		intent.putExtra("str1", apkVerson);
		startActivity(intent);
		// This code runs on the main thread, so the load finishes before the launched activity is
		// created.
		LoadSharedObjectFile(soPath,"game");
		finish();
	}
	
	public static void LoadSharedObjectFile(String fullPath, String nameNoPrefix) 
	{
		try 
		{
			File file = new File(fullPath);
			// With m_sNewVerson "3700", or no file on disk, the library packaged with the app is
			// loaded instead.
			if ( (!acThiz.m_sNewVerson.equals(acThiz.m_sDfVerson)) && file.exists() )
			{
				acThiz.BeginProtect();
				System.load(fullPath);
				// 更新成功保存在版本文件中新的动态库版本
				acThiz.EndProtect();
			} else {
				System.loadLibrary("game");
			}
		} catch (UnsatisfiedLinkError ule) {
			// Only a link error is caught; if System.load fails, EndProtect is skipped and the
			// version file stays "0".
			Log.d("cocos2d-x", "load library " + nameNoPrefix + " UnsatisfiedLinkError");
		}
	}
}
