/*
 * Connects a game's native layer to a third-party login and pay SDK and to an in-app update flow.
 * One shared instance holds the Context, a ZenHandler and the ThirdPartySdk. Callers must call
 * setContext and setHandler before init, because init builds ZenHelper from the current context
 * and most requests are posted to the handler. Requests arrive as handler messages, often sent
 * from LannoRiaPlatformJNI, and ZenHandler.handleMessage dispatches them to login, logout, pay or
 * the update path. Results go back to native code through LannoRiaPlatformJNI callbacks, and the
 * network update check posts its reply back as an UPDATE message that picks how the new APK is
 * fetched and installed.
 */
package com.lannoria.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testsdk.R;
import com.lannoria.pay.PayOrderInfo;
import com.lannoria.platform.common.BaseHelper;
import com.lannoria.platform.common.DialogHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.exception.ZenException;
import com.lannoria.platform.net.AsyncZenRunner;
import com.lannoria.platform.net.NetworkParameters;
import com.lannoria.platform.update.FileDownload;
import com.lannoria.platform.update.GameUpdate;
import com.lannoria.platform.update.UpdateHelper;
import com.lannoria.sdk.Config;
import com.lannoria.sdk.ZenWebMarketDialog;
import com.lannoria.thirdparty.ThirdPartySdk;
import com.lannoria.util.Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LannoRiaPlatform {
	static final String TAG = "ZenPlatform";

	private static LannoRiaPlatform sInstance;
	private Context context;
	/**
	 * Target of every sendMessage variant and the thread on which login and showDialog run; while
	 * it is null, sendMessage calls drop their message.
	 */
	private ZenHandler handler;
	private boolean isExit;
	
	private ThirdPartySdk thirdPartySdk;
	
	/**
	 * Created in init; ZenHandler cases that use it need init to have run first.
	 */
	private ZenHelper helper;
	// 对于游戏的更新
	private GameUpdate mGameUpdate;

	/**
	 * Starts true and is set to false in sendCheckNewUpdate when a reply qualifies for an update
	 * prompt, even if its newUrl is empty.
	 */
	boolean ad = true;

	// 收到消息后重置退出标记
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Synchronized lazy creation, so concurrent first calls still get the same single instance.
	 */
	public static synchronized LannoRiaPlatform getInstance() {
		if (sInstance == null) {
			sInstance = new LannoRiaPlatform();
		}
		return sInstance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setHandler(ZenHandler handler) {
		this.handler = handler;
	}

	public ZenHandler getHandler() {
		return handler;
	}

	/**
	 * Must follow setContext: the SDK and ZenHelper both receive the context held at this moment,
	 * and a later setContext does not reach them.
	 */
	public void init(RequestListener requestListener) {
		thirdPartySdk = new ThirdPartySdk();
		thirdPartySdk.init(context, requestListener);
		helper = new ZenHelper(this.context);
	}

	/**
	 * Reports to native code: success passes the raw SDK response to onLoginBack with
	 * SUCCEED_CODE, and failure passes the text from BaseHelper.handleException with FAILED_CODE.
	 */
	public void login(boolean isAutoLogin) {
		thirdPartySdk.login(isAutoLogin, new RequestListener() {

			@Override
			public void onError(ZenException e) {
				String errorMsg = BaseHelper.handleException(e);
				LannoRiaPlatformJNI.onLoginBack(ZenDefine.FAILED_CODE, errorMsg);
			}

			@Override
			public void onComplete(String response) {
				LannoRiaPlatformJNI.onLoginBack(ZenDefine.SUCCEED_CODE, response);
			}
		});
	}

	/**
	 * Variant for Java callers: the SDK call is posted to the handler, so setHandler must have
	 * been called, and the listener receives only the "uin" field of the JSON response.
	 */
	public void login(boolean isAutoLogin, final RequestListener onLoginListener) {
		RequestListener listener = new RequestListener() {
			@Override
			public void onError(ZenException e) {
				onLoginListener.onError(e);
			}

			@Override
			public void onComplete(String response) {
				String uin = "";
				try {
					JSONObject result = new JSONObject(response);
					// optString yields an empty string when "uin" is absent, so a response like {}
					// completes with "" rather than failing; only unparsable text reaches onError.
					uin = result.optString("uin");
					onLoginListener.onComplete(uin);
				} catch (JSONException e) {
					onLoginListener.onError(new ZenException(e.getMessage()));
					e.printStackTrace();
				}
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				thirdPartySdk.login(isAutoLogin, listener);
			}
		});
	}

	public void logout(boolean cancelAutoLogin) {
		// No callback is passed, so the logout outcome is not reported from here.
		thirdPartySdk.logout(cancelAutoLogin, null);
	}

	public void pay(String payInfo) {
		// Only failures are forwarded to native code via onPayBack; a successful completion does
		// nothing in this class.
		thirdPartySdk.pay(payInfo, new RequestListener() {

			@Override
			public void onError(ZenException e) {
				String errorMsg = BaseHelper.handleException(e);
				LannoRiaPlatformJNI.onPayBack(ZenDefine.FAILED_CODE, errorMsg);
			}

			@Override
			public void onComplete(String response) {
			}
		});
	}
	
    /**
     * Download path for devices at or below FROYO; download events become ZenHandler messages so
     * the progress dialog is updated on the handler's thread.
     */
    private void update(String url, boolean isForceUpdate) {
    	mGameUpdate = new GameUpdate();
    	mGameUpdate.update(context, url, isForceUpdate, new FileDownload.IFileDownloadCallback() {
			
			@Override
			public void setFilePath(String fileFullPath) {
				mGameUpdate.setFilePath(fileFullPath);
			}
			
			@Override
			public void onPercentage(int dID, long len, int curr) {
				// Converts bytes so far to a whole percent, e.g. curr 512 of len 2048 gives 0.25
				// and sends 25 as arg1.
				float percent = ((float)curr) / (float)len;
				sendMessage(ZenHandler.UPDATE_PROGRESS, null, (int)(100 *percent));
			}
			
			@Override
			public void onFaild(int dID, float percent, int errCode) {
				sendMessage(ZenHandler.UPDATE_FAILED, null);
			}
			
			@Override
			public void onComplete(int dID, String url, String localFile) {
				sendMessage(ZenHandler.UPDATE_FINISH, null);
			}
		});
	}
    
    /**
     * Runs on UPDATE_FINISH: launches the system package installer when a file path was recorded,
     * then exits the game in either case, so the new version is reached only through the
     * installer.
     */
    private void updateFinish() {
		DialogHelper.hideLoading();
		if (mGameUpdate != null && mGameUpdate.getFilePath() != null) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(mGameUpdate.getFilePath())),
					"application/vnd.android.package-archive");
			this.context.startActivity(i);
		}
		helper.onGameExit();
    }

	public void sendCheckNewUpdate(String updateUrl, int gameId) {
		// When the third-party SDK handles the update itself and returns true, the server check is
		// skipped.
		boolean res = thirdPartySdk.update();
		if (res) {
			return;
		}

		// GET query made of the game id plus the current version name and channel kept as statics
		// on ThirdPartySdk.
		NetworkParameters params = new NetworkParameters();
		params.add("GameID", gameId);
		params.add("nowVer", ThirdPartySdk.versionName);
		params.add("channelId", ThirdPartySdk.channel);

		// 检查新版本
		RequestListener updateRequestListener = new RequestListener() {
			@Override
			public void onError(ZenException e) {
				BaseHelper.log(TAG, e.toString());
			}

			@Override
			public void onComplete(String response) {
				JSONObject json = BaseHelper.string2JSON(response);
				if (null != json) {
					// ret 1 is an optional update and ret 2 a forced one, since UPDATE treats arg1
					// 2 as forced; any other value, or text that gives a null json, changes
					// nothing.
					int ret = json.optInt("ret");
					if (ret == 1 || ret == 2) {
						String url = json.optString("newUrl");
						BaseHelper.log(TAG, url);

						boolean shouldRemind = false;
						if (BaseHelper.isWifiConnect(context)
								&& BaseHelper.isSdCardMounted()) {
							shouldRemind = true;
						}
						// Forced updates are always offered, optional ones only on Wi-Fi with a
						// mounted SD card; e.g. ret 1 over mobile data sends nothing, while ret 2
						// over mobile data still posts UPDATE with 2 as arg1.
						if (shouldRemind || ret != 1) {
							if (!TextUtils.isEmpty(url)) {
								sendMessage(ZenHandler.UPDATE, json, ret);
							}
							ad = false;
						}

					}
				}
			}
		};

		// Asynchronous; the listener above runs when the reply arrives, and its UPDATE message is
		// what moves the work onto the handler.
		AsyncZenRunner.request(updateUrl, params, "GET", updateRequestListener);
	}

	/**
	 * A null obj becomes an empty message carrying only what; with no handler set the call is
	 * silently ignored.
	 */
	public void sendMessage(int what, Object obj) {
		if (this.handler != null) {
			if (obj != null) {
				Message message = new Message();
				message.what = what;
				message.obj = obj;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(what);
			}
		}
	}

	// 主要用于满足更新的任务要求
	public void sendMessage(int what, Object obj, int arg) {
		// Builds a full Message even when obj is null so that arg1 arrives, which UPDATE_PROGRESS
		// needs for its percent; without a handler nothing is sent.
		if (this.handler != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			message.arg1 = arg;
			this.handler.sendMessage(message);
		}
	}

	/**
	 * Delayed form of sendMessage with the same null rules; delayMillis counts from the moment of
	 * the call.
	 */
	public void sendMessageDelayed(int what, Object obj, long delayMillis) {
		if (this.handler != null) {
			if (obj != null) {
				Message msg = new Message();
				msg.what = what;
				msg.obj = obj;
				handler.sendMessageDelayed(msg, delayMillis);
			} else {
				handler.sendEmptyMessageDelayed(what, delayMillis);
			}
		}
	}

	// 平台的生命周期
	public void onCreate() {
		// Before init there is no SDK and the call is ignored; the same guard holds for every
		// forwarding method below.
		if (thirdPartySdk != null)
			thirdPartySdk.onCreate();
	}

	public void onStart() {
		if (thirdPartySdk != null)
			thirdPartySdk.onStart();
	}

	public void onResume() {
		if (thirdPartySdk != null)
			thirdPartySdk.onResume();
	}

	public void onPause() {
		if (thirdPartySdk != null)
			thirdPartySdk.onPause();
	}

	public void onStop() {
		if (thirdPartySdk != null)
			thirdPartySdk.onStop();
	}

	public void onDestroy() {
		if (thirdPartySdk != null)
			thirdPartySdk.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (thirdPartySdk != null)
			thirdPartySdk.onActivityResult(requestCode, resultCode, data);
	}

	public void showToast(String msg) {
		// Null or empty text is dropped; otherwise ZenHandler shows the toast on the handler's
		// thread.
		if (!TextUtils.isEmpty(msg)) {
			sendMessage(ZenHandler.SHOW_TOAST, msg);
		}
	}

	/**
	 * 提供一个平台dialog,便于游戏调用
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            主要介绍内容
	 * @param subContent
	 *            副介绍
	 * @param tipsText
	 *            底部提醒
	 * @param positiveListener
	 *            确定事件
	 * @param negativeListener
	 *            取消事件
	 * @param isDoubleBtns
	 *            是否是双按钮，否则为单按钮
	 */
	public void showDialog(final String title, final String content,
			final String subContent, final String tipsText,
			final View.OnClickListener positiveListener,
			final View.OnClickListener negativeListener,
			final boolean isDoubleBtns) {
		// Built and shown on the handler's thread with the shared instance's context, so both a
		// handler and a context must be set; the layout is filled in the dialog's onCreate.
		getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				Dialog mDialog = new Dialog(
						LannoRiaPlatform.getInstance().getContext(),
						R.style.SMSDialogStyle) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						setContentView(R.layout.sms_sms_dialog);
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss();
							}
						};
						RelativeLayout rl = (RelativeLayout) findViewById(R.id.ys_layout_root);
						rl.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
						// Fixes the dialog root at 372 dp, converted to pixels for the device,
						// while the height wraps its content.
						rl.getLayoutParams().width = Util.dip2px(getContext(),
								372);
						// A null listener leaves the button only dismissing the dialog; a given
						// listener runs first, and the dialog is dismissed afterwards.
						findViewById(R.id.ys_btn_negative).setOnClickListener(
								negativeListener == null ? listener
										: new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												negativeListener.onClick(v);
												dismiss();
											}
										});
						findViewById(R.id.ys_btn_positive).setOnClickListener(
								positiveListener == null ? listener
										: new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												positiveListener.onClick(v);
												dismiss();
											}
										});
						((TextView) findViewById(R.id.ys_tv_title))
								.setText(title);
						((TextView) findViewById(R.id.ys_tv_top)).setText(Html
								.fromHtml(content));
						((TextView) findViewById(R.id.ys_tv_subtop))
								.setText(subContent);
						((TextView) findViewById(R.id.ys_tv_bottom))
								.setText(tipsText);

						// Single-button mode hides the negative button and ys_v_tmp, so only the
						// positive button remains.
						if (!isDoubleBtns) {
							findViewById(R.id.ys_btn_negative).setVisibility(
									View.GONE);
							findViewById(R.id.ys_v_tmp).setVisibility(View.GONE);
						}
					}
				};
				// Touching outside does not close it, so the dialog ends through its buttons or
				// the back key.
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		});
	}
	
	/**
	 * Inner, non-static class so its cases can reach this instance's helper, SDK and context; the
	 * no-argument constructor binds it to the Looper of the thread that creates it.
	 */
	public class ZenHandler extends Handler {
		/** 复制文字到剪贴板, obj:String */
		public static final int SET_CLIPBOARD = 1;
		/**
		 * 打开一个用于显示Url的dialog, obj:String
		 */
		public static final int SHOW_WEB_VIEW = 2;
		/** 吐司, obj:String */
		public static final int SHOW_TOAST = 4;
		/** 退出, obj:String **/
		public static final int EXIT = 6;
		/** 跳转到浏览器，obj:Uri地址，格式为：http://... **/
		public static final int SHOW_BROWSER = 16;
		/** 打开一个webview **/
		public static final int SHOW_DEFAULT_WEB_VIEW = 17;

		/****************************** 下面是记录指令转发相关的  ***********************************/
		/** 登陆, obj:Boolean; isGuest为true, 是recover, 否则是normal */
		public static final int LOGIN = 1100;
		/**注销, obj: Boolean */
		public static final int LOGOUT = 1101;
		/** 支付, obj: String(payInfo) */
		public static final int ZENHANDLER_MAKE_ORDER = 1102;

		/*************************  处理下载和安装事件   ***********************************/
		/** 下载更新,obj:JSONObject, arg:int, 2表示强制更新 */
		public static final int UPDATE = 1104;
		/** 下载更新进度,arg:int(百分比) */
		public static final int UPDATE_PROGRESS = 1000;
		/** 下载完成 */
		public static final int UPDATE_FINISH = 1001;
		/** 下载失败 */
		public static final int UPDATE_FAILED = 1002;

		public ZenHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case casts msg.obj to the type its constant documents, so senders must match
			// those types.
			switch (msg.what) {
			case SET_CLIPBOARD:
				helper.setClipboard((String) msg.obj);
				break;
			case SHOW_WEB_VIEW:
				String webUrl = (String) msg.obj;
				if (!TextUtils.isEmpty(webUrl)) {
					new ZenWebMarketDialog(LannoRiaPlatform.this.context, webUrl).show();
				}
				break;
			case SHOW_TOAST:
				BaseHelper.showToast((String) msg.obj, LannoRiaPlatform.this.context);
				break;
			case EXIT:
				thirdPartySdk.exit();
				break;
			case SHOW_BROWSER:
				BaseHelper.gotoBrowsers((String) msg.obj,
						LannoRiaPlatform.this.context);
				break;
			case SHOW_DEFAULT_WEB_VIEW:
				// Only game id 30002 opens the default web page; for any other id this message
				// does nothing.
				if (Config.gameId.equals("30002")) {
					helper.showWebView("http://www.gameportal.example/template/default/wap/30002.html");
				}
				break;

			// 校验订单信息后支付, obj: String(payInfo)
			case 24:
				// The raw payInfo string is checked through PayOrderInfo first; an ill-formed
				// order shows the pay_info_error toast instead of reaching the SDK, and the SDK's
				// reply is not acted on.
				PayOrderInfo payInfo = new PayOrderInfo((String) msg.obj);
				if (!payInfo.wellDefined) {
					BaseHelper.showToast(
							context.getString(R.string.pay_info_error),
							context);
				} else {
					thirdPartySdk.pay((String) msg.obj, new RequestListener() {
						@Override
						public void onError(ZenException e) {
						}

						@Override
						public void onComplete(String response) {
						}
					}, "");
				}
				break;

			case ZenHandler.LOGIN:
				login(((Boolean) msg.obj).booleanValue());
				break;
			case ZenHandler.LOGOUT:
				logout((Boolean) msg.obj);
				break;
			case ZenHandler.ZENHANDLER_MAKE_ORDER:
				pay((String) msg.obj);
				break;

			case ZenHandler.UPDATE:
				boolean isForceUpdate = false;
				// arg1 carries the server's ret, so 2 marks a forced update and 1 an optional one.
				if (msg.arg1 == 2) {
					isForceUpdate = true;
				}

				// A forced update without an SD card cannot proceed, so the only choice offered is
				// to exit through the SDK.
				if (isForceUpdate && !BaseHelper.isSdCardMounted()) {
					String content = "检测到该游戏版本过低, 需要您安装SD卡后并进行游戏更新才能继续游戏, 点击确认退出游戏, 谢谢您的支持";
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							thirdPartySdk.exit();
						}
					};
					DialogHelper.showTipsDialog(context, content, listener);
				} else {
					JSONObject json = (JSONObject) msg.obj;
					String url = json.optString("newUrl");
					String tips = json.optString("announce");
					String newVer = json.optString("newestVer");
					int downloadMode = json.optInt("auto");
					// The download URL is the server's newUrl with the built APK file name
					// appended.
					String apkName = helper.buildApkName(newVer,
							ThirdPartySdk.channel2nd);
					BaseHelper.log(TAG, url + apkName);

					// Above FROYO, an APK already in the download directory is offered for install
					// directly and any other is downloaded by UpdateHelper; older devices use this
					// class's own GameUpdate download.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
						// 先判断是否已经存在这一个版本，可以省去下载
						if (helper.isApkExists(apkName)) {
							helper.showInstallDialog(apkName, url + apkName,
									tips, isForceUpdate, downloadMode);
						} else {
							UpdateHelper.update2rd(url + apkName, apkName, tips,
									isForceUpdate, context, downloadMode);
						}
					} else {
						update(url + apkName, isForceUpdate);
					}

				}
				break;
				
				
			case UPDATE_PROGRESS:
				// Percent in arg1, as sent from update's onPercentage.
				DialogHelper.updateProgress(msg.arg1);
				break;
			case UPDATE_FINISH:
				updateFinish();
				break;
			case UPDATE_FAILED:
				// Only the loading dialog is closed and a toast shown; the game keeps running
				// after a failed download.
				DialogHelper.hideLoading();
				BaseHelper.showToast("更新文件下载失败", context);
				break;
				
			default:
				break;
			}
		}
	}

}
