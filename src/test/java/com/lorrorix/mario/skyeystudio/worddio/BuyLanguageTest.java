/*
 * Covers the buy-language screen and language promo codes against the server replacement, with
 * BillingProcessor.paidForTests deciding whether a purchase is paid. Unpaid, the screen lists
 * three languages with word count and price, and promo codes either cut the price or show an
 * expired or invalid toast; buying fails and the list keeps three rows. Paid, buying language 7
 * unlocks libraries 1 to 6, fetches sounds for 30 words, and makes the server report [7]; it also
 * marks the used code expired. A third test deserializes promo replies directly to map JSON to
 * offers or errors.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetUserBoughtLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ValidatePromoCodeLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BuyLanguageTest extends HomeBase {

    @After
    public void unpaid() {
        // paidForTests is static, so it is reset after each test to keep the next one unpaid.
        BillingProcessor.paidForTests = false;
    }

    @Test
    public void listsLanguagesNotBoughtAndPromoCodeChangesOfferButPurchaseIsUnpaid() {
        MainActivity main = home();
        ListView list = buyLanguage(main);
        // rows returns a TreeSet, so the expected string is in sorted order whatever order the
        // adapter uses.
        assertEquals("[French 30 $4.99, German 30 $4.99, Spanish 30 $4.99]", rows(list).toString());

        type(main, R.id.promo_input, "LANGOLD");
        click(main, R.id.promo_button);
        waitUntil("the expired error", () -> main.getString(R.string.error_promo_code_expired).equals(ShadowToast.getTextOfLatestToast()));
        type(main, R.id.promo_input, "QR50");
        click(main, R.id.promo_button);
        waitUntil("the invalid error", () -> main.getString(R.string.error_promo_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
        type(main, R.id.promo_input, "LANG25");
        click(main, R.id.promo_button);
        // Sorted, the first row is French; 25% off $4.99 is 3.7425, shown as $3.74.
        waitUntil("the offer", () -> rows(list).iterator().next().endsWith("$3.74"));

        buy(main, list, "German");
        waitUntil("the error", () -> main.getString(R.string.error_buy_language).equals(ShadowToast.getTextOfLatestToast()));
        // 7 is the id that the paid test confirms for German, which stays unbought here.
        assertFalse(BuyHelper.isLanguageBought(7));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void paidPurchaseBuysLanguageUnlocksLibrariesAndUsesPromoCode() throws Exception {
        BillingProcessor.paidForTests = true;
        MainActivity main = home();
        ListView list = buyLanguage(main);
        // Library 2 starts locked, so the unlocks checked below come from the purchase.
        assertFalse(BuyHelper.isLibraryUnlocked(Library.getLibById(2)));
        type(main, R.id.promo_input, "LANG50");
        click(main, R.id.promo_button);
        // 50% off $4.99 is 2.495, shown as $2.49.
        waitUntil("the offer", () -> rows(list).iterator().next().endsWith("$2.49"));

        buy(main, list, "German");
        waitUntil("bought", () -> main.getString(R.string.success_buy_language).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the list without German", () -> rows(list).toString().equals("[French 30 $4.99, Spanish 30 $4.99]"));
        assertTrue(BuyHelper.isLanguageBought(7));
        for (int id = 1; id <= 6; id++) {
            assertTrue(BuyHelper.isLibraryUnlocked(Library.getLibById(id)));
        }
        waitUntil("the sounds of the unlocked words", () -> Word.getAllDownloaded().size() == 30);
        // The processor's own request is sent and its reply awaited, so the server's record of
        // purchases is checked, not the app's.
        GetUserBoughtLanguages.Response bought = (GetUserBoughtLanguages.Response) server(WApp.inst.processor::getUserBoughtLanguages);
        assertEquals("[7]", bought.languages.keySet().toString());
        // LANG50 was spent by the purchase and now replies expired, while the unused LANG25 still
        // passes with no error.
        WResponse.Error used = error(r -> WApp.inst.processor.validatePromoLanguage("LANG50", r));
        assertEquals(main.getString(R.string.error_promo_code_expired), used.message);
        assertNull(error(r -> WApp.inst.processor.validatePromoLanguage("LANG25", r)));
    }

    @Test
    public void languagePromoCodeRepliesAndDiscounts() throws Exception {
        // Status is matched without regard to case; 25 maps to LANGUAGE_PROMO_1 and 50 to
        // LANGUAGE_PROMO_2.
        assertEquals(BillingEnum.LANGUAGE_PROMO_1, promo("{status:'active',type:'languages',discount:25}").promoOffer);
        assertEquals(BillingEnum.LANGUAGE_PROMO_2, promo("{status:'ACTIVE',type:'languages',discount:50}").promoOffer);
        String expired = app().getString(R.string.error_promo_code_expired), invalid = app().getString(R.string.error_promo_code_invalid);
        assertEquals(expired, promo("{status:'Expired',type:'languages',discount:25}").error.message);
        assertEquals(invalid, promo("{status:'invalid'}").error.message);
        assertEquals(invalid, promo("{status:'active',type:'qr',discount:50}").error.message);
        // Any other type or discount, like qr or 30, gives the invalid error, not the expired one.
        assertEquals(invalid, promo("{status:'active',type:'languages',discount:30}").error.message);
    }

    static ListView buyLanguage(MainActivity main) {
        click(main, R.id.drawer_buy_language);
        ListView list = main.findViewById(R.id.language_list);
        // A first sorted row without " 0 " means the word counts have arrived, not just the
        // language names.
        waitUntil("the languages with word counts", () -> list.isShown() && list.getAdapter().getCount() > 0 && !rows(list).iterator().next().contains(" 0 "));
        return list;
    }

    /** Taps the language's row and answers yes. */
    static void buy(MainActivity main, ListView list, String language) {
        int position = 0;
        // Steps through the rows until the name matches, building each row view fresh from the
        // adapter.
        while (!text(list.getAdapter().getView(position, null, list), R.id.list_item_language_name).equals(language)) {
            position++;
        }
        // The clicked row's position goes to the list's item click, the same path a tap takes.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.buy_language_dialog), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // Answering yes on the confirm dialog starts the purchase.
        clickView(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Each row as "name words price", sorted. */
    static Set<String> rows(ListView list) {
        Set<String> rows = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            rows.add(text(v, R.id.list_item_language_name) + " " + text(v, R.id.list_item_language_words) + " " + text(v, R.id.list_item_language_price));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ValidatePromoCodeLanguage.Response promo(String json) throws Exception {
        ValidatePromoCodeLanguage.Response r = new ValidatePromoCodeLanguage.Response();
        r.deserialize(json);
        return r;
    }

    /**
     * Lets a processor method such as getUserBoughtLanguages stand for the request, so server()
     * can supply the receiver.
     */
    private interface Call<T extends WResponse> {
        void send(IMessageReceived<T> receiver);
    }

    /** Sends a request through the app's processor and waits for the reply. */
    private static <T extends WResponse> Object server(Call<T> call) {
        // A one-slot array lets the anonymous receiver store the reply that the waiting lambda
        // reads.
        Object[] reply = new Object[1];
        call.send(new IMessageReceived<T>() {
            @Override
            public void onMessageReceived(T response) {
                reply[0] = response;
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                // Errors land in the same slot, so callers tell a reply from an error by its type.
                reply[0] = message;
            }
        });
        waitUntil("the server's reply", () -> reply[0] != null);
        return reply[0];
    }

    private static WResponse.Error error(Call<ValidatePromoCodeLanguage.Response> call) {
        Object reply = server(call);
        // Null means the server sent a normal reply, so the code was accepted.
        return reply instanceof WResponse.Error ? (WResponse.Error) reply : null;
    }
}
