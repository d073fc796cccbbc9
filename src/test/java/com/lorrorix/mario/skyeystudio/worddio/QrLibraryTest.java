/*
 * Robolectric UI tests for adding word libraries by scanning QR codes. The scan helper registers
 * the zxing scanner so the QR button's scan intent resolves, then returns a scanned text or a
 * cancellation. One test follows a code that adds a library straight away: the library is listed,
 * its group grid opens, a long-press delete leaves the row ready to download, and tapping the row
 * downloads it again. Another follows a code that must be bought, through the buy dialog where
 * promo codes change the price and the final order. A third checks how
 * ValidatePromoCodeQR.Response turns reply JSON into an offer or an error.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ValidatePromoCodeQR;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingEnum;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrLibraryTest extends HomeBase {

    @Test
    public void scannedCodeAddsLibraryOpensItsGroupsAndLongPressDeletesIt() {
        MainActivity main = home();
        ListView list = myLibraries(main);
        scan(main, null);
        // A cancelled scan must lead to no toast, so the settled toast count stays at zero.
        assertEquals("a cancelled scan asks for nothing", 0, settled("toasts", ShadowToast::shownToastCount));
        scan(main, "https://qr.example/library/family-qr");
        waitUntil("the library listed", () -> list.getAdapter().getCount() == 1);
        int user = WApp.inst.user.id;
        // After scanning the URL, library 501 is stored for the logged-in user.
        assertTrue(Library.isUserLibraryExisting(501, user));
        View row = row(list, 0);
        assertEquals("Family", name(row));
        // The counter reads chosen words over total words, and none of the library's three words
        // are chosen yet.
        assertEquals("0/3", ((TextView) row.findViewById(R.id.list_item_counter)).getText().toString());

        list.performItemClick(row, 0, 0);
        idle();
        GridView grid = main.findViewById(R.id.group_grid);
        waitUntil("its groups", () -> grid.isShown() && grid.getAdapter().getCount() == 1);
        assertEquals("Family", ((TextView) main.findViewById(R.id.library_name)).getText().toString());
        assertEquals("0/3", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.group_counter)).getText().toString());
        // The test waits until the first group's row no longer has a download progress view before
        // it goes back to the list.
        waitUntil("its words' sounds", () -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.download_progress) == null);

        click(main, R.id.bar_toggle);
        waitUntil("my libraries again", list::isShown);
        // The long-press is sent straight to the listener with a freshly built row view, and the
        // confirm dialog's positive button then deletes the library.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the library deleted", () -> !Library.isUserLibraryExisting(501, user));
        // After the delete the row stays in the list, keeps its name and count of 1, and loses its
        // counter, which marks it as not stored.
        waitUntil("the row kept to download", () -> row(list, 0).findViewById(R.id.list_item_counter) == null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family", name(row(list, 0)));

        // Tapping the row that lacks a counter stores library 501 for the user again.
        list.performItemClick(row(list, 0), 0, 0);
        waitUntil("the library downloaded again", () -> Library.isUserLibraryExisting(501, user));
    }

    @Test
    public void unpaidCodeOpensBuyDialogWherePromoCodesChangeThePrice() {
        MainActivity main = home();
        ListView list = myLibraries(main);
        // A code for a library that has to be bought opens the buy_qr dialog fragment and adds
        // nothing to the list.
        scan(main, "weather-qr");
        waitUntil("the buy dialog", () -> main.getFragmentManager().findFragmentByTag("buy_qr") != null);
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("buy_qr")).getView();
        TextView price = dialog.findViewById(R.id.price_text);
        assertEquals("$1.99", price.getText().toString());

        clickView(dialog.findViewById(R.id.buy_button));
        // Buying at the full price here ends with the error_buy_qr toast.
        assertEquals(main.getString(R.string.error_buy_qr), ShadowToast.getTextOfLatestToast());

        promo(dialog, "QR50");
        waitUntil("the discounted price", () -> !price.getText().toString().equals("$1.99"));
        // QR50 halves the price: 1.99 / 2 = 0.995, which is shown as $1.00.
        assertEquals("$1.00", price.getText().toString());
        promo(dialog, "QROLD");
        waitUntil("the expired error", () -> main.getString(R.string.error_promo_code_expired).equals(ShadowToast.getTextOfLatestToast()));
        promo(dialog, "NOSUCHCODE");
        waitUntil("the invalid error", () -> main.getString(R.string.error_promo_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // The promo input is empty after the rejected codes.
        assertEquals("", ((TextView) dialog.findViewById(R.id.promo_input)).getText().toString());

        promo(dialog, "QR100");
        waitUntil("free", () -> price.getText().toString().equals(main.getString(R.string.free)));
        // With QR100 the price reads the free string, and buying then stores library 502 as
        // Weather and closes the dialog.
        clickView(dialog.findViewById(R.id.buy_button));
        waitUntil("the library listed", () -> list.getAdapter().getCount() == 1);
        assertEquals(main.getString(R.string.success_buy_qr), ShadowToast.getTextOfLatestToast());
        assertEquals("Weather", name(row(list, 0)));
        assertTrue(Library.isUserLibraryExisting(502, WApp.inst.user.id));
        assertNull(main.getFragmentManager().findFragmentByTag("buy_qr"));
        // ordered at price 0, not at the earlier QR50 offer's
        waitUntil("the order", () -> serverOrders().contains("\"QR100\""));
        // serverOrders() is also the failure message, so a mismatch prints the whole order text.
        assertTrue(serverOrders(), serverOrders().contains("\"unitPrice\":\"0\""));
    }

    @Test
    public void qrPromoCodeRepliesAndDiscounts() throws Exception {
        // The status match ignores case ('Active', 'EXPIRED'). Only type qr with a discount that
        // has a billing value (50 and 100 here) becomes an offer. Any other type, an unknown
        // status, or a discount of 55 gives the invalid error.
        assertEquals(BillingEnum.QR_CODE_50, qrPromo("{status:'active',type:'qr',discount:50}").promoOffer);
        assertEquals(BillingEnum.QR_CODE_100, qrPromo("{status:'Active',type:'qr',discount:100}").promoOffer);
        String expired = app().getString(R.string.error_promo_code_expired), invalid = app().getString(R.string.error_promo_code_invalid);
        assertEquals(expired, qrPromo("{status:'EXPIRED',type:'qr',discount:50}").error.message);
        assertEquals(invalid, qrPromo("{status:'invalid'}").error.message);
        assertEquals(invalid, qrPromo("{status:'active',type:'languages',discount:50}").error.message);
        assertEquals(invalid, qrPromo("{status:'active',type:'qr',discount:55}").error.message);
    }

    private static ValidatePromoCodeQR.Response qrPromo(String json) throws Exception {
        // Deserializes one reply and asserts that offer and error are never both set, so each case
        // has at most one outcome.
        ValidatePromoCodeQR.Response r = new ValidatePromoCodeQR.Response();
        r.deserialize(json);
        assertFalse(r.promoOffer != null && r.error != null);
        return r;
    }

    /** Set words (drawer) -> My libraries. */
    private static ListView myLibraries(MainActivity main) {
        click(main, R.id.drawer_set_words);
        click(main, R.id.category_my_libraries);
        ListView list = main.findViewById(R.id.library_choose_listview);
        // The method returns only once the list is shown, so callers can read its adapter straight
        // away.
        waitUntil("my libraries", list::isShown);
        return list;
    }

    /** Taps the QR button; the scanner app (installed here) answers as zxing's scanner does (null: cancelled). */
    static void scan(MainActivity main, String contents) {
        // Registers an activity that answers the zxing SCAN action with the default category, so
        // the intent started by the QR button resolves to an installed scanner.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(scanner, filter);
        click(main, R.id.qr_button);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The scan must be started for a result with IntentIntegrator's request code, so the
        // result sent back below arrives under that code.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        // A null contents is sent back as RESULT_CANCELED. Any other text goes back as RESULT_OK
        // under SCAN_RESULT, with the format QR_CODE.
        shadowOf(main).receiveResult(started.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
    }

    /**
     * Puts the code in the dialog's promo field and presses its button. Callers wait for the
     * effect they expect.
     */
    private static void promo(View dialog, String code) {
        ((TextView) dialog.findViewById(R.id.promo_input)).setText(code);
        clickView(dialog.findViewById(R.id.promo_button));
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter instead of reading a child of the list, so the
        // row shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.list_item_library_name)).getText().toString();
    }
}
