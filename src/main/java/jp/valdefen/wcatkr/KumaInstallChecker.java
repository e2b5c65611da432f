/*
 * Checks whether the app with the fixed package name is installed as a non-system app, and
 * launches either its fixed activity or its market details page. Every method relies on the static
 * context stored by Init; until then each one returns false or does nothing.
 */
package jp.valdefen.wcatkr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * ＜概要＞KTBのインストールチェッククラス
 * ＜説明＞KTBがインストールされているかを確認します。
 */

public class KumaInstallChecker {
	/**
	 * Set only by Init and shared by all the static methods; while it is null every method is a
	 * no-op.
	 */
	private static Context context;
	private static final String ktbPackageName = "jp.valdefen.ktbnews";
	private static final String ktbActivityName = "jp.valdefen.ktbnews.KtbNewsTabActivity";
	
	public static void Init(Context cont) {
		context = cont;
	}
	/**
	 * クマホがインストールされているかチェック
	 * @return [out] インストールされていればtrue
	 */
	public static boolean checkInstallKumaHome() {
		boolean isInstall = false;
		if(context == null ) return isInstall;
		// Scans every installed application, skipping system apps, and stops at the first one
		// whose package name matches exactly.
		List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo info : appList) {
			//システムアプリ以外でかつKTBを見つけたらTrue
			if((info.flags&ApplicationInfo.FLAG_SYSTEM) == 1) continue;
			if(ktbPackageName.equals(info.packageName)) {
				isInstall = true;
			  	break;
			}
		}
		Log.e("KumaInstallChecker","Has KtBHome App = "+isInstall);
		return isInstall;
	}
	
	public static void launchKumaHomeApp() {
		if(context == null ) return;
		Intent intent = new Intent();
		// An explicit intent that names both the package and the activity, so it opens that screen
		// directly instead of resolving by action.
		intent.setClassName(ktbPackageName, ktbActivityName);
		context.startActivity(intent);
	}
	
	public static void launchKumaHomeMarket() {
		if(context == null ) return;
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				 					Uri.parse("market://details?id="+ktbPackageName));
		 context.startActivity(browserIntent);
	}
}
