/*
 * Keeps shared app state and the in-app purchase catalogue: product IDs are built from one prefix,
 * mapped index by index to display-name string resources, and partly priced in a lookup table.
 * appContext and versionName are mutable statics that other code writes and reads, so their values
 * depend on when they are set. getProductNameById resolves a display name by scanning the ID array
 * and reading the name array at the same index, and getPrice reads the price map. Loading the
 * class also loads the native library that backs getAppLicenseKey, in a static initializer that
 * runs before any member is used.
 */
package jp.valdefen.wcatkr;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import jp.valdefen.util.Util;

/**
 * アプリ定数管理
 */
public final class AppConsts {
	// Android用
	// 共通
	public static Context appContext;
	/**
	 * Starts as an empty string, so callers that read it before it is assigned get "" rather than
	 * null.
	 */
	public static String versionName = "";

	// Billing用
	public static final String SHOPITEM_PREFIX = "jp.valdefen.wcatkr.";
	
	/**
	 * Each ID joins the shared prefix and a suffix, e.g. "jp.valdefen.wcatkr." + "crystal20" gives
	 * "jp.valdefen.wcatkr.crystal20". Both parts are constant strings, so the result is a
	 * compile-time constant.
	 */
	public static final String ITEM_ID_CRYSTAL20 = SHOPITEM_PREFIX + "crystal20";
	public static final String ITEM_ID_CRYSTAL50 = SHOPITEM_PREFIX + "crystal50";
	public static final String ITEM_ID_CRYSTAL125 = SHOPITEM_PREFIX + "crystal125";
	public static final String ITEM_ID_CRYSTAL250 = SHOPITEM_PREFIX + "crystal250";
	public static final String ITEM_ID_CRYSTAL360 = SHOPITEM_PREFIX + "crystal360";
	public static final String ITEM_ID_CRYSTAL585 = SHOPITEM_PREFIX + "crystal585";
	public static final String ITEM_ID_CRYSTAL875 = SHOPITEM_PREFIX + "crystal875";
	
	/**
	 * Each group below repeats the same seven quantities (20, 50, 125, 250, 360, 585, 875) under
	 * its own suffix prefix, which keeps every full ID distinct.
	 */
	public static final String ITEM_ID_D_CRYSTAL20 = SHOPITEM_PREFIX + "d_crystal20";
	public static final String ITEM_ID_D_CRYSTAL50 = SHOPITEM_PREFIX + "d_crystal50";
	public static final String ITEM_ID_D_CRYSTAL125 = SHOPITEM_PREFIX + "d_crystal125";
	public static final String ITEM_ID_D_CRYSTAL250 = SHOPITEM_PREFIX + "d_crystal250";
	public static final String ITEM_ID_D_CRYSTAL360 = SHOPITEM_PREFIX + "d_crystal360";
	public static final String ITEM_ID_D_CRYSTAL585 = SHOPITEM_PREFIX + "d_crystal585";
	public static final String ITEM_ID_D_CRYSTAL875 = SHOPITEM_PREFIX + "d_crystal875";
	
	public static final String ITEM_ID_CB1_CRYSTAL20 = SHOPITEM_PREFIX + "cb1_crystal20";
	public static final String ITEM_ID_CB1_CRYSTAL50 = SHOPITEM_PREFIX + "cb1_crystal50";
	public static final String ITEM_ID_CB1_CRYSTAL125 = SHOPITEM_PREFIX + "cb1_crystal125";
	public static final String ITEM_ID_CB1_CRYSTAL250 = SHOPITEM_PREFIX + "cb1_crystal250";
	public static final String ITEM_ID_CB1_CRYSTAL360 = SHOPITEM_PREFIX + "cb1_crystal360";
	public static final String ITEM_ID_CB1_CRYSTAL585 = SHOPITEM_PREFIX + "cb1_crystal585";
	public static final String ITEM_ID_CB1_CRYSTAL875 = SHOPITEM_PREFIX + "cb1_crystal875";
	
	public static final String ITEM_ID_CB2_CRYSTAL20 = SHOPITEM_PREFIX + "cb2_crystal20";
	public static final String ITEM_ID_CB2_CRYSTAL50 = SHOPITEM_PREFIX + "cb2_crystal50";
	public static final String ITEM_ID_CB2_CRYSTAL125 = SHOPITEM_PREFIX + "cb2_crystal125";
	public static final String ITEM_ID_CB2_CRYSTAL250 = SHOPITEM_PREFIX + "cb2_crystal250";
	public static final String ITEM_ID_CB2_CRYSTAL360 = SHOPITEM_PREFIX + "cb2_crystal360";
	public static final String ITEM_ID_CB2_CRYSTAL585 = SHOPITEM_PREFIX + "cb2_crystal585";
	public static final String ITEM_ID_CB2_CRYSTAL875 = SHOPITEM_PREFIX + "cb2_crystal875";

	public static final String ITEM_ID_DB1_CRYSTAL20 = SHOPITEM_PREFIX + "db1_crystal20";
	public static final String ITEM_ID_DB1_CRYSTAL50 = SHOPITEM_PREFIX + "db1_crystal50";
	public static final String ITEM_ID_DB1_CRYSTAL125 = SHOPITEM_PREFIX + "db1_crystal125";
	public static final String ITEM_ID_DB1_CRYSTAL250 = SHOPITEM_PREFIX + "db1_crystal250";
	public static final String ITEM_ID_DB1_CRYSTAL360 = SHOPITEM_PREFIX + "db1_crystal360";
	public static final String ITEM_ID_DB1_CRYSTAL585 = SHOPITEM_PREFIX + "db1_crystal585";
	public static final String ITEM_ID_DB1_CRYSTAL875 = SHOPITEM_PREFIX + "db1_crystal875";
	
	public static final String ITEM_ID_DB2_CRYSTAL20 = SHOPITEM_PREFIX + "db2_crystal20";
	public static final String ITEM_ID_DB2_CRYSTAL50 = SHOPITEM_PREFIX + "db2_crystal50";
	public static final String ITEM_ID_DB2_CRYSTAL125 = SHOPITEM_PREFIX + "db2_crystal125";
	public static final String ITEM_ID_DB2_CRYSTAL250 = SHOPITEM_PREFIX + "db2_crystal250";
	public static final String ITEM_ID_DB2_CRYSTAL360 = SHOPITEM_PREFIX + "db2_crystal360";
	public static final String ITEM_ID_DB2_CRYSTAL585 = SHOPITEM_PREFIX + "db2_crystal585";
	public static final String ITEM_ID_DB2_CRYSTAL875 = SHOPITEM_PREFIX + "db2_crystal875";
	
	public static final String ITEM_ID_F_CRYSTAL20 = SHOPITEM_PREFIX + "f_crystal20";
	public static final String ITEM_ID_F_CRYSTAL50 = SHOPITEM_PREFIX + "f_crystal50";
	public static final String ITEM_ID_F_CRYSTAL125 = SHOPITEM_PREFIX + "f_crystal125";
	public static final String ITEM_ID_F_CRYSTAL250 = SHOPITEM_PREFIX + "f_crystal250";
	public static final String ITEM_ID_F_CRYSTAL360 = SHOPITEM_PREFIX + "f_crystal360";
	public static final String ITEM_ID_F_CRYSTAL585 = SHOPITEM_PREFIX + "f_crystal585";
	public static final String ITEM_ID_F_CRYSTAL875 = SHOPITEM_PREFIX + "f_crystal875";
	
	public static final String ITEM_ID_V_CRYSTAL20 = SHOPITEM_PREFIX + "v_crystal20";
	public static final String ITEM_ID_V_CRYSTAL50 = SHOPITEM_PREFIX + "v_crystal50";
	public static final String ITEM_ID_V_CRYSTAL125 = SHOPITEM_PREFIX + "v_crystal125";
	public static final String ITEM_ID_V_CRYSTAL250 = SHOPITEM_PREFIX + "v_crystal250";
	public static final String ITEM_ID_V_CRYSTAL360 = SHOPITEM_PREFIX + "v_crystal360";
	public static final String ITEM_ID_V_CRYSTAL585 = SHOPITEM_PREFIX + "v_crystal585";
	public static final String ITEM_ID_V_CRYSTAL875 = SHOPITEM_PREFIX + "v_crystal875";
	
	public static final String ITEM_ID_F_V_CRYSTAL20 = SHOPITEM_PREFIX + "f_v_crystal20";
	public static final String ITEM_ID_F_V_CRYSTAL50 = SHOPITEM_PREFIX + "f_v_crystal50";
	public static final String ITEM_ID_F_V_CRYSTAL125 = SHOPITEM_PREFIX + "f_v_crystal125";
	public static final String ITEM_ID_F_V_CRYSTAL250 = SHOPITEM_PREFIX + "f_v_crystal250";
	public static final String ITEM_ID_F_V_CRYSTAL360 = SHOPITEM_PREFIX + "f_v_crystal360";
	public static final String ITEM_ID_F_V_CRYSTAL585 = SHOPITEM_PREFIX + "f_v_crystal585";
	public static final String ITEM_ID_F_V_CRYSTAL875 = SHOPITEM_PREFIX + "f_v_crystal875";
	
	/**
	 * These two IDs exist only in the 250 quantity. They are declared here as O then RU, but both
	 * lookup arrays list RU before O.
	 */
	public static final String ITEM_ID_O_CRYSTAL250 = SHOPITEM_PREFIX + "o_crystal250";
	public static final String ITEM_ID_RU_CRYSTAL250 = SHOPITEM_PREFIX + "ru_crystal250";
	
	// [課金]広告削除
	public static final String ITEM_ID_ADS_REMOVER = SHOPITEM_PREFIX + "removeads";
	
	/**
	 * The suffix itself contains a dot, so the full ID reads "jp.valdefen.wcatkr.g.gachaitem_1".
	 */
	public static final String ITEM_ID_G_ITEM_1 	= SHOPITEM_PREFIX + "g.gachaitem_1";
	public static final String ITEM_ID_G_ITEM_2     = SHOPITEM_PREFIX + "g.gachaitem_2";
	public static final String ITEM_ID_G_ITEM_3     = SHOPITEM_PREFIX + "g.gachaitem_3";

	// 課金アイテム数
	public static final int PURCHASE_ITEM_COUNT = 11;
	
	// Google Analytics用
	/**
	 * Google Analytics ID
	 */
	public static final String GATrackingID = "UA-00000000-0";

	/**
	 * Display-name resources, parallel to itemCodeId: entry i names the product at itemCodeId[i].
	 * Both arrays hold 68 entries, made of nine groups of seven, then RU and O, then three gacha
	 * items. The ads-remover ID appears in neither array.
	 */
	public static final int itemNameId[] = {
		R.string.item_name_crystal20,
		R.string.item_name_crystal50,
		R.string.item_name_crystal125,
		R.string.item_name_crystal250,
		R.string.item_name_crystal360,
		R.string.item_name_crystal585,
		R.string.item_name_crystal875,
		R.string.item_name_d_crystal20,
		R.string.item_name_d_crystal50,
		R.string.item_name_d_crystal125,
		R.string.item_name_d_crystal250,
		R.string.item_name_d_crystal360,
		R.string.item_name_d_crystal585,
		R.string.item_name_d_crystal875,
		R.string.item_name_cb1_crystal20,
		R.string.item_name_cb1_crystal50,
		R.string.item_name_cb1_crystal125,
		R.string.item_name_cb1_crystal250,
		R.string.item_name_cb1_crystal360,
		R.string.item_name_cb1_crystal585,
		R.string.item_name_cb1_crystal875,
		R.string.item_name_cb2_crystal20,
		R.string.item_name_cb2_crystal50,
		R.string.item_name_cb2_crystal125,
		R.string.item_name_cb2_crystal250,
		R.string.item_name_cb2_crystal360,
		R.string.item_name_cb2_crystal585,
		R.string.item_name_cb2_crystal875,
		R.string.item_name_db1_crystal20,
		R.string.item_name_db1_crystal50,
		R.string.item_name_db1_crystal125,
		R.string.item_name_db1_crystal250,
		R.string.item_name_db1_crystal360,
		R.string.item_name_db1_crystal585,
		R.string.item_name_db1_crystal875,
		R.string.item_name_db2_crystal20,
		R.string.item_name_db2_crystal50,
		R.string.item_name_db2_crystal125,
		R.string.item_name_db2_crystal250,
		R.string.item_name_db2_crystal360,
		R.string.item_name_db2_crystal585,
		R.string.item_name_db2_crystal875,
		R.string.item_name_f_crystal20,
		R.string.item_name_f_crystal50,
		R.string.item_name_f_crystal125,
		R.string.item_name_f_crystal250,
		R.string.item_name_f_crystal360,
		R.string.item_name_f_crystal585,
		R.string.item_name_f_crystal875,
		R.string.item_name_v_crystal20,
		R.string.item_name_v_crystal50,
		R.string.item_name_v_crystal125,
		R.string.item_name_v_crystal250,
		R.string.item_name_v_crystal360,
		R.string.item_name_v_crystal585,
		R.string.item_name_v_crystal875,
		R.string.item_name_f_v_crystal20,
		R.string.item_name_f_v_crystal50,
		R.string.item_name_f_v_crystal125,
		R.string.item_name_f_v_crystal250,
		R.string.item_name_f_v_crystal360,
		R.string.item_name_f_v_crystal585,
		R.string.item_name_f_v_crystal875,
		R.string.item_name_ru_crystal250,
		R.string.item_name_o_crystal250,
		R.string.item_name_g_gachaitem_1,
		R.string.item_name_g_gachaitem_2,
		R.string.item_name_g_gachaitem_3			
	};
	
	/**
	 * Must stay in the same order and length as itemNameId, because getProductNameById uses the
	 * index found here to read that array. Adding a product means inserting it at the same
	 * position in both arrays. Otherwise names shift onto the wrong products, or the lookup runs
	 * past the end of itemNameId.
	 */
	public static final String itemCodeId[] = {
		ITEM_ID_CRYSTAL20,
		ITEM_ID_CRYSTAL50,
		ITEM_ID_CRYSTAL125,
		ITEM_ID_CRYSTAL250,
		ITEM_ID_CRYSTAL360,
		ITEM_ID_CRYSTAL585,
		ITEM_ID_CRYSTAL875,
		ITEM_ID_D_CRYSTAL20,
		ITEM_ID_D_CRYSTAL50,
		ITEM_ID_D_CRYSTAL125,
		ITEM_ID_D_CRYSTAL250,
		ITEM_ID_D_CRYSTAL360, 
		ITEM_ID_D_CRYSTAL585,
		ITEM_ID_D_CRYSTAL875,
		ITEM_ID_CB1_CRYSTAL20,
		ITEM_ID_CB1_CRYSTAL50,
		ITEM_ID_CB1_CRYSTAL125,
		ITEM_ID_CB1_CRYSTAL250,
		ITEM_ID_CB1_CRYSTAL360, 
		ITEM_ID_CB1_CRYSTAL585,
		ITEM_ID_CB1_CRYSTAL875,
		ITEM_ID_CB2_CRYSTAL20,
		ITEM_ID_CB2_CRYSTAL50,
		ITEM_ID_CB2_CRYSTAL125,
		ITEM_ID_CB2_CRYSTAL250,
		ITEM_ID_CB2_CRYSTAL360, 
		ITEM_ID_CB2_CRYSTAL585,
		ITEM_ID_CB2_CRYSTAL875,
		ITEM_ID_DB1_CRYSTAL20,
		ITEM_ID_DB1_CRYSTAL50,
		ITEM_ID_DB1_CRYSTAL125,
		ITEM_ID_DB1_CRYSTAL250,
		ITEM_ID_DB1_CRYSTAL360, 
		ITEM_ID_DB1_CRYSTAL585,
		ITEM_ID_DB1_CRYSTAL875,
		ITEM_ID_DB2_CRYSTAL20,
		ITEM_ID_DB2_CRYSTAL50,
		ITEM_ID_DB2_CRYSTAL125,
		ITEM_ID_DB2_CRYSTAL250,
		ITEM_ID_DB2_CRYSTAL360, 
		ITEM_ID_DB2_CRYSTAL585,
		ITEM_ID_DB2_CRYSTAL875,
		ITEM_ID_F_CRYSTAL20,
		ITEM_ID_F_CRYSTAL50,
		ITEM_ID_F_CRYSTAL125,
		ITEM_ID_F_CRYSTAL250,
		ITEM_ID_F_CRYSTAL360, 
		ITEM_ID_F_CRYSTAL585,
		ITEM_ID_F_CRYSTAL875,
		ITEM_ID_V_CRYSTAL20,
		ITEM_ID_V_CRYSTAL50,
		ITEM_ID_V_CRYSTAL125,
		ITEM_ID_V_CRYSTAL250,
		ITEM_ID_V_CRYSTAL360, 
		ITEM_ID_V_CRYSTAL585,
		ITEM_ID_V_CRYSTAL875,
		ITEM_ID_F_V_CRYSTAL20,
		ITEM_ID_F_V_CRYSTAL50,
		ITEM_ID_F_V_CRYSTAL125,
		ITEM_ID_F_V_CRYSTAL250,
		ITEM_ID_F_V_CRYSTAL360, 
		ITEM_ID_F_V_CRYSTAL585,
		ITEM_ID_F_V_CRYSTAL875,
		ITEM_ID_RU_CRYSTAL250,
		ITEM_ID_O_CRYSTAL250,
		ITEM_ID_G_ITEM_1,
		ITEM_ID_G_ITEM_2,
		ITEM_ID_G_ITEM_3
	};
	
	/**
	 * Double-brace initialisation creates an anonymous HashMap subclass and fills it once, when
	 * the class loads. Only the base, F, V and F_V groups are priced (28 entries). Every other ID,
	 * including D, CB, DB, RU, O, gacha and the ads remover, is absent, so getPrice returns 0 for
	 * it.
	 */
	private static HashMap<String, Integer> priceMap = new HashMap<String, Integer>() {{
		put(ITEM_ID_CRYSTAL20, 3000);
		put(ITEM_ID_CRYSTAL50, 7000);
		put(ITEM_ID_CRYSTAL125, 17000);
		put(ITEM_ID_CRYSTAL250, 33000);
		put(ITEM_ID_CRYSTAL360, 45000);
		put(ITEM_ID_CRYSTAL585, 70000);
		put(ITEM_ID_CRYSTAL875, 100000);
		
		// The F group repeats the base group's prices exactly, e.g. crystal875 and f_crystal875
		// are both 100000.
		put(ITEM_ID_F_CRYSTAL20, 3000);
		put(ITEM_ID_F_CRYSTAL50, 7000);
		put(ITEM_ID_F_CRYSTAL125, 17000);
		put(ITEM_ID_F_CRYSTAL250, 33000);
		put(ITEM_ID_F_CRYSTAL360, 45000);
		put(ITEM_ID_F_CRYSTAL585, 70000);
		put(ITEM_ID_F_CRYSTAL875, 100000);
		
		// The V and F_V groups differ from the base group at most sizes, e.g. 20 gives 3080
		// instead of 3000. At 250 the price is the same, 33000.
		put(ITEM_ID_V_CRYSTAL20, 3080);
		put(ITEM_ID_V_CRYSTAL50, 7040);
		put(ITEM_ID_V_CRYSTAL125, 17050);
		put(ITEM_ID_V_CRYSTAL250, 33000);
		put(ITEM_ID_V_CRYSTAL360, 45100);
		put(ITEM_ID_V_CRYSTAL585, 70400);
		put(ITEM_ID_V_CRYSTAL875, 100100);
		
		put(ITEM_ID_F_V_CRYSTAL20, 3080);
		put(ITEM_ID_F_V_CRYSTAL50, 7040);
		put(ITEM_ID_F_V_CRYSTAL125, 17050);
		put(ITEM_ID_F_V_CRYSTAL250, 33000);
		put(ITEM_ID_F_V_CRYSTAL360, 45100);
		put(ITEM_ID_F_V_CRYSTAL585, 70400);
		put(ITEM_ID_F_V_CRYSTAL875, 100100);
	}};

	/**
	 * Checking containsKey before get avoids unboxing a null Integer into int. An unknown code, or
	 * a null code, returns 0 instead of throwing. A return of 0 therefore cannot be told apart
	 * from an unpriced product.
	 */
	public static int getPrice(String code) {
		if (priceMap.containsKey(code)) {
			return priceMap.get(code);
		}

		return 0;
	}

	/**
	 * Does a linear scan that matches with contains, not equals, so iid may be only a part of the
	 * full ID and the first match in array order wins. For example, "crystal20" matches index 0
	 * ("jp.valdefen.wcatkr.crystal20") before index 7 ("...d_crystal20") is reached. An empty iid
	 * also matches index 0, and a null iid makes contains throw.
	 */
	public static String getProductNameById(String iid, Activity ac) {
		for (int i = 0; i < itemCodeId.length; i++) {
			if (itemCodeId[i].contains(iid)) {
				// Passes to Util.dLog whether ac is null, together with iid, just before ac is
				// used.
				Util.dLog(null, (ac == null) +"  " + iid);
				// Reads itemNameId at the same index i. ac must be non-null whenever a match is
				// found, because its resources are what turn the resource ID into text.
				return ac.getResources().getString(itemNameId[i]);
			}
		}
		
		// An iid with no match gives an empty string, never null, so callers can display the
		// result without a null check.
		return "";
	}
	
	// アプリライセンスキー
	public static native String getAppLicenseKey();

	static {
		// ネイティブライブラリロード
		System.loadLibrary("appconsts");
	}
}
