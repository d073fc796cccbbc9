/*
 * Lists the languages the user has not bought yet, each with its word count and one shared price
 * taken from a billing product, and lets the user buy one. A promo code can replace the offer,
 * which is the product being bought. Every onShown resets the offer to the user's default, loads
 * word counts once, filters the app's language list and looks up the product. A list click asks
 * for confirmation, records buyingLanguage and hands the offer to BuyHelper; billing then calls
 * payment(), which records the purchase on the server, consumes the product, notifies observers
 * and consumes any promo code.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.buy_language;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.SkuDetails;
import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.BuyLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ConsumePromoCode;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetWordsCountInLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ValidatePromoCodeLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.PromoCodes;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BuyLanguageFragment extends UIFragment implements BillingHelper.IPay {

    EditText promoInput;
    View promoButton;
    ListView langList;

    /**
     * Details of the product for the current offer; every row shows its price, and while it is
     * null a click only shows an error.
     */
    SkuDetails sku;
    BuyAdapter adapter;
    ArrayList<Language> languages = new ArrayList<>();
    /**
     * Word counts keyed by language name; until it is filled, rows show 0.
     */
    HashMap<String, Integer> countHash = new HashMap<>();

    /**
     * The product bought by the next purchase: the user's default from BuyHelper, replaced by a
     * validated promo offer.
     */
    BillingEnum offer;
    /**
     * Set just before billing starts, because saveToWServer reads it once billing reports payment.
     */
    Language buyingLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.BUY_LANGUAGE), container, false);

        promoInput = (EditText) view.findViewById(R.id.promo_input);
        promoButton = view.findViewById(R.id.promo_button);
        langList = (ListView) view.findViewById(R.id.language_list);
        // The adapter wraps the languages list itself, so loadLanguages refills that same list and
        // only needs to notify.
        adapter = new BuyAdapter(getActivity(), languages);
        langList.setAdapter(adapter);
        langList.setOnItemClickListener(onItemClick);

        promoButton.setOnClickListener(onPromoClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        // resetDefault must run before loadSku, since it sets the offer that loadSku looks up.
        resetDefault();
        loadLanguageCount();
        loadLanguages();
        loadSku(offer);
    }


    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).openCloseDrawer();
    }

    private void resetDefault() {
        buyingLanguage = null;
        promoInput.setText("");
        offer = BuyHelper.getBillingLanguageEnumForUser(WApp.inst.user);
    }

    private void loadLanguageCount() {
        // Fetched only while empty; a failed request leaves it empty, so the next onShown tries
        // again.
        if(countHash.isEmpty()) {
            final LoadingDialog d = LoadingDialog.show(getActivity());
            // The counts are requested for the name of the user's main language.
            String mainName = LanguageUtils.getLanguageName(WApp.inst.user.mainLanguageId);
            WApp.inst.processor.getWordsCountInLanguage(mainName, new IMessageReceived<GetWordsCountInLanguage.Response>() {
                @Override
                public void onMessageReceived(GetWordsCountInLanguage.Response response) {
                    d.dismiss();
                    countHash = response.countHash;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    d.dismiss();
                }
            });
        }
    }

    private void loadLanguages() {
        ArrayList<Language> allLang = new ArrayList<>();
        // Filters a copy so WApp.inst.allLanguages keeps every language; the iterator's remove
        // avoids a ConcurrentModificationException while looping.
        allLang.addAll(WApp.inst.allLanguages);
        Iterator<Language> iter = allLang.iterator();
        while (iter.hasNext()) {
            Language l = iter.next();
            if(BuyHelper.isLanguageBought(l.id)) {
                iter.remove();
            }
        }
        // Refilled in place because the adapter holds this exact list.
        languages.clear();
        languages.addAll(allLang);
        adapter.notifyDataSetChanged();
    }

    private void loadSku(BillingEnum billingEnum) {
        sku = BuyHelper.getProduct(billingEnum);
        adapter.notifyDataSetChanged();
    }

    View.OnClickListener onPromoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String promo = promoInput.getText().toString();
            validatePromoCode(promo);
        }
    };

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no product loaded there is nothing to buy, so an error toast is shown instead
            // of the dialog.
            if(sku == null) {
                Toast.makeText(getActivity(), R.string.error_buy_language, Toast.LENGTH_LONG).show();
            } else {
                final Language l = adapter.getItem(position);
                String text = getString(R.string.buy_language_dialog);
                DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyLanguage(l);
                    }
                };
                WDialog.show(getActivity(), text, onPositiveClick, null);
            }
        }
    };

    private void validatePromoCode(String promo) {
        // Empty input is ignored without a request.
        if(!StringUtils.isNullOrEmpty(promo)) {
            final LoadingDialog d = LoadingDialog.show(getActivity());
            WApp.inst.processor.validatePromoLanguage(promo, new IMessageReceived<ValidatePromoCodeLanguage.Response>() {
                @Override
                public void onMessageReceived(ValidatePromoCodeLanguage.Response response) {
                    d.dismiss();
                    // A valid code switches the offer, and loadSku refreshes the price on every
                    // row.
                    offer = response.promoOffer;
                    loadSku(offer);
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    d.dismiss();
                    // Clearing the input also means checkAndInvalidatePromoCode later finds no
                    // code to consume.
                    promoInput.setText("");
                    Toast.makeText(getActivity(), message.message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void buyLanguage(Language l) {
        buyingLanguage = l;
        // Billing is asynchronous; its result arrives in payment() or error().
        BuyHelper.buyProduct(getActivity(), this, offer);
    }

    private void saveToWServer(final BillingEnum product) {
        final LoadingDialog d = LoadingDialog.show(getActivity());
        // The server records the purchase by language name.
        WApp.inst.processor.buyLanguage(buyingLanguage.name, new IMessageReceived<BuyLanguage.Response>() {
            @Override
            public void onMessageReceived(BuyLanguage.Response response) {
                d.dismiss();
                // The product is consumed only after the server accepts the purchase; on a server
                // error just the dialog is dismissed.
                BuyHelper.consumeProduct(product);
                // Added under its id before checkAndInvalidatePromoCode refreshes the screen.
                WApp.inst.user.boughtLanguage.put(buyingLanguage.id, buyingLanguage);
                NotificationCenter.languageBought.notifyObservers(this, null);
                LogEventsHelper.logEvent(getActivity(), LogEventsHelper.Event.LANGUAGE_BOUGHT, LogEventsHelper.getLanguageBoughtData(buyingLanguage.name, sku.priceText));
                checkAndInvalidatePromoCode();
                Toast.makeText(getActivity(), R.string.success_buy_language, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                d.dismiss();
            }
        });
    }

    private void checkAndInvalidatePromoCode() {
        // The code and price must be read before onShown, because resetDefault clears promoInput
        // and loadSku swaps sku back to the default offer; reading them afterwards would send an
        // empty code.
        String promo = promoInput.getText().toString();
        double price = 0.0;
        if(sku != null) {
            price = sku.priceValue;
        }
        onShown(null);
        if(!StringUtils.isNullOrEmpty(promo)) {
            // The outcome is ignored either way, so a failure to consume the code is silent.
            WApp.inst.processor.consumePromoCode(promo, PromoCodes.LANGUAGE_REQUEST, price, new IMessageReceived<ConsumePromoCode.Response>() {
                @Override
                public void onMessageReceived(ConsumePromoCode.Response response) { }

                @Override
                public void onError(int statusCode, WResponse.Error message) { }
            });
        }
    }

    @Override
    public void payment(BillingEnum product) {
        saveToWServer(product);
    }

    @Override
    public void error(int errorCode, Throwable error) {
        Toast.makeText(getActivity(), R.string.error_buy_language, Toast.LENGTH_LONG).show();
    }


    private class BuyAdapter extends ArrayAdapter<Language> {

        public BuyAdapter(Context context, ArrayList<Language> objects) {
            super(context, 0,objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if(convertView == null) {
                // Existing rows are reused; a new row is inflated only when none is given.
                convertView = View.inflate(getContext(), R.layout.list_item_buy_language, null);
            }

            Language l = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.list_item_language_icon);
            TextView name = (TextView) convertView.findViewById(R.id.list_item_language_name);
            TextView words = (TextView) convertView.findViewById(R.id.list_item_language_words);
            TextView price = (TextView) convertView.findViewById(R.id.list_item_language_price);

            icon.setImageResource(LanguageUtils.getDrawableForLanguage(l.id));
            name.setText(l.name);
            price.setText(sku == null ? getString(R.string.payment_unavailable) : sku.priceText);
            // Languages with no entry show 0, as happens before the counts arrive; the check also
            // avoids unboxing a null.
            int count = countHash.containsKey(l.name) ? countHash.get(l.name) : 0;
            words.setText(String.valueOf(count));
            return convertView;
        }
    }
}
