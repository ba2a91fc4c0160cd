/*
 * Binds a vendor service, waits for its binder, sends one transaction and reads a string reply,
 * returning "" on every failure path. Subclasses supply the intent, interface descriptor,
 * transaction code and arguments. The binding is undone and both parcels are recycled before
 * returning.
 */
package com.lanrato.gamessdk.modules.oaid.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.lanrato.gamessdk.modules.SdkLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 绑定厂商的 OAID 服务，发一次 Binder 调用：请求以接口 token 开头，应答为异常头加字符串
 */
public abstract class BinderOAIDProvider extends ContextOAIDProvider {

    private static final long BIND_TIMEOUT_MS = 3000;

    protected static Intent serviceIntent(String action, String packageName, String className) {
        Intent intent = new Intent(action);
        // A null className leaves only the package set, letting the system pick the matching
        // service; otherwise the intent names the exact component.
        return className == null ? intent.setPackage(packageName) : intent.setComponent(new ComponentName(packageName, className));
    }

    protected String query(Intent intent, String descriptor, int code, String... args) {
        // Capacity one: the connection offers the first non-null binder and the waiting thread
        // takes it.
        final BlockingQueue<IBinder> bound = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    bound.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return "";
            }
            // onServiceConnected is delivered on the main thread, so query must run on another
            // thread; on the main thread this wait would always time out after 3 s.
            IBinder binder = bound.poll(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (binder == null) {
                SdkLogger.warn("oaid service not connected: " + descriptor);
                return "";
            }
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            binder.transact(code, data, reply, 0);
            // Throws if the service wrote an exception header; the catch below turns that into "".
            reply.readException();
            String oaid = reply.readString();
            return oaid == null ? "" : oaid;
        } catch (Exception e) {
            SdkLogger.warn("oaid service error: " + descriptor + ", " + e);
            return "";
        } finally {
            data.recycle();
            reply.recycle();
            try {
                // Runs even when bindService returned false; an error from unbinding is ignored so
                // cleanup cannot throw.
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
        }
    }
}
