/*
 * Abstract base for Tencent payment flows. It holds the game's pay listener and the logged-in
 * platform user for subclasses, and offers static log helpers that prefix messages with a common
 * tag. Subclasses implement pay, which takes the order and a raw pay-data string.
 */
package com.game.usdk.platform.pay;

import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;

public abstract class BaseTencentPay {

    private GameUPayListener payListener;
    private GameUPlatformUser platformUser;

    public GameUPlatformUser getPlatformUser() {
        return platformUser;
    }

    public void setPlatformUser(GameUPlatformUser platformUser) {
        this.platformUser = platformUser;
    }

    public static void writeLog(String message) {
        LoggerU.i("[tencent pay] ==> " + message);
    }

    public static void writeLoge(String message) {
        LoggerU.e("[tencent pay] ==> " + message);
    }

    public void setPayListener(GameUPayListener payListener) {
        this.payListener = payListener;
    }

    public GameUPayListener getPayListener() {
        return payListener;
    }


    public abstract void pay(GameUOrder order, String payData);


}
