/*
 * Shows anti-addiction and payment-limit notices as modal dialogs on an Activity, and runs a
 * repeating reminder for the play-time limit. showPromptAntiAddiction resets a static tick
 * counter, builds a Timer and task once, and schedules the task. Each tick alternates between a
 * one-hour warning and a 1.5-hour stop notice and posts the dialog to the UI thread. The timer
 * cancels itself after the eleventh tick. The static mContext is shared between the entry points
 * and the running task, so the dialog a tick shows lands on whichever context was set last.
 */
package com.game.usdk.platform.third;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示管理类
 *
 */
public class PromptManager {

	private static PromptManager instance;
	private static Context mContext;
	private static String mContent;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Static; counts timer ticks since the last showPromptAntiAddiction, which resets it to 0.
	 */
	private static int promptTimes;
	/**
	 * Static guard read by startTimer and cleared by cancelTimer.
	 */
	private static boolean timerRun;

	private PromptManager() {
	}

	/**
	 * Lazily creates the single instance; the method-level lock serializes all callers.
	 */
	public static synchronized PromptManager getInstance() {
		if (instance == null) {
			synchronized (AntiAddictionManager.class) {
				if (instance == null) {
					instance = new PromptManager();
				}
			}
		}

		return instance;
	}

	/**
	 * 防沉迷提示
	 */
	public void showPromptAntiAddiction(Context context) {
		mContext = context;
		// If a timer is already running, startTimer does nothing and initTimer reuses the old
		// task. Only the counter restarts, so the next tick again shows the one-hour message.
		promptTimes = 0;
		initTimer(context);
		startTimer();
	}

	/**
	 * 不能充值提示
	 */
	public void showPromptCannotPay(Context context) {
		showDialog(context, "提示", "根据健康系统限制，您暂时无法进行充值/购买行为，谢谢您的理解");
	}

	/**
	 * 单次充值超限提示
	 */
	public void showPromptCannotPayWithSingleTime(Context context) {
		showDialog(context, "提示", "根据健康系统限制，您本次的充值/购买金额已达系统上限，请降低金额或选择更低价商品。");
	}

	/**
	 * 月充值超限提示
	 */
	public void showPromptCannotPayWithMonth(Context context) {
		showDialog(context, "提示", "根据健康系统限制，您本月的充值/购买金额已达系统上限，将无法继续，请于次月重试。");
	}

	/**
	 * 未成年防沉迷提示判断逻辑
	 */
	public void showPromptCannotLogin(Context context) {
		// Also replaces mContext, so later timer dialogs appear on this context.
		mContext = context;
		showDialog(context, "游戏温馨提示", "根据健康系统限制，由于您是未成年玩家，每天22:00~次日8:00无法登录游戏，请注意休息。");
	}

	/**
	 * 日志输出
	 */
	public static void writeLog(String msg) {
		LoggerU.i("[tencentsdk] ==> " + msg);
	}

	/**
	 * 初始化定时器响应内容
	 */
	private void initTimer(final Context context) {
		// Built only on first use or after cancelTimer has nulled both fields; otherwise the
		// existing task keeps the context it captured.
		if (timer == null && timerTask == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						promptTimes++;
						// The task runs on the Timer thread, so each dialog is posted through the
						// captured context. That context must be an Activity, or the cast throws
						// and the catch below absorbs it. Odd counts show the one-hour warning and
						// even counts show the stop notice.
						if (promptTimes % 2 == 1) {
							writeLog("promptTimes = 1");
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(mContext, "游戏温馨提示", "根据健康系统限制，由于您是未成年玩家，非节假日仅能游戏1.5小时，今天您已经游戏1小时，请注意休息。");
								}
							});
						} else if (promptTimes % 2 == 0) {
							writeLog("promptTimes = 2");
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(mContext, "游戏温馨提示", "根据健康系统限制，由于您是未成年玩家，非节假日仅能游戏1.5小时，今天您已经游戏1.5小时，不能继续游戏，请注意休息。");
								}
							});
						}

						// With a 2 s delay and a 30 s period, tick 11 fires at 2 + 10 × 30 = 302
						// s, shows the one-hour warning, and then stops the timer.
						if (promptTimes == 11) {
							cancelTimer();
						}
						writeLog(" getPayResult type: " + ",timerTask :");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			};
		}
	}

	/**
	 * 取消定时器
	 */
	private void cancelTimer() {
		// A cancelled Timer cannot schedule again, so both fields are nulled. That lets initTimer
		// build fresh objects and lets startTimer run again.
		if (timer != null && timerTask != null) {
			timerTask.cancel();
			timerTask = null;
			timer.cancel();
			timer = null;
			timerRun = false;
		}
	}

	/**
	 * 启动定时器
	 */
	private void startTimer() {
		// Prevents scheduling the same TimerTask twice, which Timer rejects with an
		// IllegalStateException.
		if (!timerRun) {
			if (timer != null && timerTask != null) {
				timerRun = true;
				timer.schedule(timerTask, 2 * 1000, 30 * 1000);
			}
		}
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog(final Context context, String title, String msg) {
		try {
			// Contexts that are not an Activity get no dialog.
			if (context instanceof Activity) {
				final GameUSDKCommonDialog normalDialog = new GameUSDKCommonDialog(context);
				normalDialog.show();
				normalDialog.setTitle(title);
				normalDialog.setMessage(msg);
				normalDialog.setButton2("我知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});
				// Both buttons only dismiss the dialog. Because setCancelable(false) blocks back
				// and outside taps, the buttons are the only way to close it.
				normalDialog.setButton1("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});
				//点击空白处不关闭弹窗
				normalDialog.setCancelable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
