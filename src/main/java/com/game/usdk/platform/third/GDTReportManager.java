/*
 * Gates reporting on a configuration flag. init copies the action set id and secret key into
 * TencentConfig and sets the static isGDTInit only when both are non-empty. Each report method
 * logs and then returns early while that flag is false. reportAppStart also keeps a
 * PermissionManager bound to the calling Activity, which checkAndRequestPermission needs before it
 * can test for the phone-state permission. init must run before the report calls have any effect,
 * because the flag starts false.
 */
package com.game.usdk.platform.third;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.game.usdk.platform.TencentConfig;
import com.game.usdk.xutils.tools.PermissionManager;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广点通（GDT）数据上报管理
 */
public class GDTReportManager {

	private static GDTReportManager instance;
	private static Context mContext;
	/**
	 * Public and static, so it is shared process-wide and readable from other classes; only init
	 * assigns it.
	 */
	public static boolean isGDTInit = false;
	/**
	 * Set by reportAppStart only when it is given an Activity; while it is null,
	 * checkAndRequestPermission returns at once.
	 */
	private PermissionManager permissionManager;

	private GDTReportManager(Context context) {
	}

	public static GDTReportManager getInstance(Context context) {
		// Replaces mContext with the application context on every call, even when the instance
		// already exists; the constructor ignores its argument.
		mContext = context.getApplicationContext();
		if (instance == null) {
			instance = new GDTReportManager(context);
		}
		return instance;
	}

	public void writeLog(String msg) {
		LoggerU.i("[GDTData] " + msg);
	}

	/**
	 * 初始化
	 */
	public void init(Application application, String userActionSetId, String appSecretKey) {
		writeLog(" GDT init");
		try {
			// If either value is null or "", the flag goes false and TencentConfig keeps whatever
			// values it held before.
			if (!TextUtils.isEmpty(userActionSetId) && !TextUtils.isEmpty(appSecretKey)) {
				TencentConfig.USER_ACTION_SET_ID = userActionSetId;
				TencentConfig.APP_SECRET_KEY = appSecretKey;
				isGDTInit = true;
			} else {
				LoggerU.e("Tencent ActionID not config, GDT be ignore ! ");
				isGDTInit = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 首次激活数据上报
	 */
	public void reportAppStart(final Context context) {
		writeLog("reportAppStart：" + isGDTInit);
		// The PermissionManager is captured before the init check, so it is stored even when this
		// call then returns early.
		if (context instanceof Activity) {
			permissionManager = PermissionManager.getInstance((Activity) context);
		}
		if (!isGDTInit) {
			return;
		}
		// Runtime permissions start at API 23 (M), so older devices skip the check; any exception
		// from the check is swallowed here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				checkAndRequestPermission();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 支付上报数据
	 */
	public void reportGDTPayData() {
		writeLog("reportGDTPayData:" + isGDTInit);
		if (!isGDTInit) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("price", 0);
			jsonObject.put("name", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付上报数据
	 */
	public void reportGDTPayNumData() {

		writeLog("reportGDTPayData:" + isGDTInit);
		if (!isGDTInit) {
			return;
		}
	}

	/**
	 * 注册上报
	 */
	public void reportGDTRegisterData(String type) {
		writeLog("reportGDTRegisterData:" + isGDTInit + ":" + type);
		if (!isGDTInit) {
			return;
		}
	}

	private void checkAndRequestPermission() {
		List<String> lackedPermissions = new ArrayList<String>();
		if (permissionManager == null) {
			return;
		}

		// Only READ_PHONE_STATE is checked, so the list ends with zero or one entry.
		if (permissionManager.lacksPermission("android.permission.READ_PHONE_STATE")) {
			lackedPermissions.add("android.permission.READ_PHONE_STATE");
		}

		if (lackedPermissions.size() == 0) {
		} else {
		}
	}

	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			// One denial makes the result false, and an empty array returns true.
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
}
