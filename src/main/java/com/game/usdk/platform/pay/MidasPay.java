/*
 * Runs an app-store payment after first showing the player their balance. pay URL-decodes the pay
 * data into JSON, and showBalanceDialog reads balance, diff_money and amount from it. When the
 * difference is positive, the confirm button starts a YSDK recharge for that difference; otherwise
 * it posts a deduct request to the game server. Callers must set moid and the cached pay data
 * before pay, and the YSDKCallBack before a recharge, because the recharge result arrives there.
 * Closing the dialog with the second button reports payFail through the base-class listener.
 */
package com.game.usdk.platform.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.platform.MD5Util;
import com.game.usdk.platform.TencentConfig;
import com.game.usdk.platform.YSDKCallBack;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.tencent.ysdk.api.YSDKApi;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 应用宝支付
 * <p>
 * 先展示余额，如果余额不足，调用应用宝充值，如果余额充足，就扣款
 */

public class MidasPay extends BaseTencentPay {

    private GameUOrder mOrder;
    private YSDKCallBack ysdkCallBack;
    private String currentLoginPlatform; //当前登录平台
    /**
     * The cached pay data and moid below default to empty strings, so pay rejects them until both
     * setters have supplied non-empty values.
     */
    private String yybCachePaydata = "";
    private String moid = "";
    /**
     * Recomputed on each showBalanceDialog call and read when the confirm button is clicked.
     */
    private boolean isBalanceEnough = false;
    private Context mContext;
    public static int TYPE_MIDAS_LOGIC_GET_BALANCE = 1;
    public static int TYPE_MIDAS_LOGIC_DEDUCT = 2;
    public static String payChannel;
    /**
     * Order amount from the pay data; the deduct request sends it as text and signs it.
     */
    private double amount;

    public MidasPay(Context context) {
        this.mContext = context;
    }

    public void setCurrentLoginPlatform(String currentLoginPlatform) {
        this.currentLoginPlatform = currentLoginPlatform;
    }


    public void setYYBCachePaydata(String yybCachePaydata) {
        this.yybCachePaydata = yybCachePaydata;
    }

    public void setMoid(String moid) {
        this.moid = moid;
    }

    public void setYSDKCallBack(YSDKCallBack ysdkCallBack) {
        this.ysdkCallBack = ysdkCallBack;
    }


    /**
     * When moid or the cached pay data is missing, this returns with only log output, and no
     * listener is called.
     */
    @Override
    public void pay(GameUOrder gameUOrder, String payData) {
        if (TextUtils.isEmpty(moid) || TextUtils.isEmpty(yybCachePaydata)) {
            writeLoge("[moid] or [yybCachePaydata] must NOT null!");
            writeLog("moid:" + moid + "yybCachePaydata:" + yybCachePaydata);
            return;
        }

        mOrder = gameUOrder;

        LoggerU.i("payData:" + payData);

        // Stays empty if UTF-8 decoding throws; an empty string then fails JSON parsing below,
        // which is caught and printed, so no dialog appears.
        String decodePaydata = "";
        try {
            //URLDecoder解码
            decodePaydata = URLDecoder.decode(payData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LoggerU.i("moid:" + moid + ", payData decode:" + decodePaydata);

        try {
            JSONObject paydataObject = new JSONObject(decodePaydata);

            showBalanceDialog(mContext, paydataObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are read with optDouble, so a missing key yields NaN rather than an exception.
     */
    public void showBalanceDialog(final Context mContext, JSONObject jsonObject) {

        //获取充值差额
        final double retMoney = jsonObject.optDouble("diff_money");
        //获取余额
        double balance = jsonObject.optDouble("balance");
        //充值金额
        amount = jsonObject.optDouble("amount");

        writeLog("查询到余额为：" + balance + ",差额为：" + retMoney);

        // 余额不足，需要充值,调用应用宝充值
        isBalanceEnough = false;
        String message = "您当前余额为：" + balance + "元\r\n需要充值：" + retMoney + "元";
        // A diff_money of zero or below means the balance covers the order. For example, balance
        // 30 with diff_money -5 shows the sufficient-balance message, and confirm deducts instead
        // of recharging.
        if (retMoney <= 0) {
            isBalanceEnough = true;
            message = "您当前余额为：" + balance + "元\r\n余额足够，可直接充值";
        }
        try {
            // No dialog, and therefore no payment or cancel report, is produced unless the context
            // is an Activity.
            if (mContext instanceof Activity) {
                final GameUSDKCommonDialog normalDialog = new GameUSDKCommonDialog(mContext);
                normalDialog.show();
                normalDialog.setTitle("购买提示");
                normalDialog.setMessage(message);

                normalDialog.setButton2("立刻充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        normalDialog.dismiss();
                        LoggerU.i("yyb isBalanceEnough:" + isBalanceEnough);
                        if (!isBalanceEnough) {
                            // The difference is truncated to whole units for YSDK, so 12.8 is sent
                            // as "12".
                            _payOfTencentMidasPay(mContext, String.valueOf((int) retMoney));
                        } else {
                            //余额足够的情况，直接进行扣款
                            _payOfDeductRequest(mContext);
                        }
                    }
                });

                normalDialog.setButton1("我再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        normalDialog.dismiss();
                        // -1 is the cancel code given to the game; the pay listener must have been
                        // set before this button is clicked.
                        getPayListener().payFail(-1, "取消支付");
                    }
                });

                // Not cancelable, so the player has to close it with one of the two buttons.
                normalDialog.setCancelable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 调用腾讯应用宝充值
     */
    public void _payOfTencentMidasPay(Context context, String amt) {
        // The goods icon is looked up by resource name and passed to YSDK as PNG bytes.
        int iconResId = ResUtil.drawable(context.getApplicationContext(), "tencent_icon_goods");

        // icon转换字节流
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconResId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imgData = baos.toByteArray();

        // The recharge result is delivered to ysdkCallBack's OnPayNotify, not to this class.
        writeLog("tencent pay recharge:" + ysdkCallBack);
        //调用充值接口
        YSDKApi.recharge("1", amt, false, imgData, "ysdkExt", ysdkCallBack);
    }


    /**
     * Builds a signed server request that pays the order from the existing balance. It sends
     * game_id, yyb_gid, order_id (the moid), amt, a time in seconds and an MD5 sign, plus pdata
     * holding the login platform and the cached pay data as JSON.
     */
    public void _payOfDeductRequest(Context context) {
        String gameId = GameUSDK.getInstance().getAppId();
        String yybGameId = TencentConfig.GAME_QQ_APPID;
        // Milliseconds divided down to whole seconds, so 1234567 ms becomes "1234".
        String time = System.currentTimeMillis() / 1000 + "";
        // amount is a double, so 6 is sent as "6.0", and the same text goes into the sign.
        String amt = this.amount + "";
        String orderId = moid + "";
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("yyb_gid", yybGameId);
        params.put("order_id", orderId);
        params.put("amt", amt);
        params.put("time", time);
        // The sign covers orderId, amt and gameId concatenated in that order and followed by a
        // key; time and pdata are not included in it.
        params.put("sign", MD5Util.getMd5(orderId + amt + gameId + "YOUR_PAY_KEY"));

        com.alibaba.fastjson.JSONObject paydataObject = new com.alibaba.fastjson.JSONObject();
        // A null currentLoginPlatform is sent as the text "null" because of the concatenation.
        paydataObject.put("login_type", "" + currentLoginPlatform);
        paydataObject.put("yyb_data", yybCachePaydata);

        params.put("pdata", paydataObject.toString());

        // The URL is the pay base followed by the platform id, a slash and the game id.
        String requestUrl = TencentConfig.URL_PAY_YYB + GameUSDK.getInstance().getPlatformId() + "/" + gameId;
        writeLog("requestUrl:" + requestUrl);
        HttpTask<String> httpTask = new HttpTask<String>(context, true, true);
        httpTask.post(requestUrl, params, new GameSDKCallback() {

            // All three outcomes are only logged; this request notifies no pay listener.
            @Override
            public void onSuccess(String response, String message) {
                writeLog("_payOfDeductRequest(), onSuccess: " + response + ", message: " + message);

            }

            @Override
            public void onError(int errorCode, String message) {
                writeLog("_payOfDeductRequest(), onError: " + errorCode + ", message: " + message);

            }

            @Override
            public void onNetError(String errorMsg) {
                writeLog("_payOfDeductRequest(), onNetError: " + errorMsg);

            }

        });

    }
}
