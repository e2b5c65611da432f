/*
 * Checks AppConsts' price and product-name lookups. Prices exist only for the plain and V crystal
 * item ids, including their F variants; any other family, a bare code or an unknown id gives 0.
 * Names resolve from a bare code, a prefixed code or a full item id, and an unknown id gives an
 * empty string.
 */
package jp.valdefen.wcatkr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConstsTest {
    @Test
    public void pricesByFamilyAndNoneForTheRest() {
        assertEquals(3000, AppConsts.getPrice(AppConsts.ITEM_ID_CRYSTAL20));
        assertEquals(3080, AppConsts.getPrice(AppConsts.ITEM_ID_V_CRYSTAL20));
        assertEquals(100000, AppConsts.getPrice(AppConsts.ITEM_ID_F_CRYSTAL875));
        assertEquals(45100, AppConsts.getPrice(AppConsts.ITEM_ID_F_V_CRYSTAL360));

        assertEquals(0, AppConsts.getPrice(AppConsts.ITEM_ID_D_CRYSTAL20));
        assertEquals(0, AppConsts.getPrice(AppConsts.ITEM_ID_CB1_CRYSTAL50));
        assertEquals(0, AppConsts.getPrice(AppConsts.ITEM_ID_ADS_REMOVER));
        assertEquals(0, AppConsts.getPrice(AppConsts.ITEM_ID_G_ITEM_1));
        // The bare code has no price, even though the same code gives a name in the next test.
        assertEquals(0, AppConsts.getPrice("crystal20"));
        assertEquals(0, AppConsts.getPrice("jp.valdefen.wcatkr.unknown"));
    }

    @Test
    public void productNamesFromTheFirstMatchingCode() {
        // getProductNameById needs a Context, and starting StartActivity also fills
        // AppConsts.appContext as the app does.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Crystal 20", AppConsts.getProductNameById("crystal20", activity));
        assertEquals("D Crystal 20", AppConsts.getProductNameById("d_crystal20", activity));
        assertEquals("F V Crystal 875", AppConsts.getProductNameById(AppConsts.ITEM_ID_F_V_CRYSTAL875, activity));
        assertEquals("RU Crystal 250", AppConsts.getProductNameById("ru_crystal250", activity));
        assertEquals("O Crystal 250", AppConsts.getProductNameById("o_crystal250", activity));
        assertEquals("Gacha Item 3", AppConsts.getProductNameById("g.gachaitem_3", activity));
        // An id that matches no code gives an empty string, not null.
        assertEquals("", AppConsts.getProductNameById("unknown", activity));
    }
}
