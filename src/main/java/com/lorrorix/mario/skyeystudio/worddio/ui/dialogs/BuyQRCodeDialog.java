/*
 * Sells the unlock of one QR code, either through in-app billing or for free when a promo code
 * allows it. billingEnum starts as the full-price product. A validated promo code replaces it with
 * the server's offer, and populateData redraws the price and rebinds the buy button. Both routes
 * meet in makeQRPayed, which asks the server to mark the code as bought and then consumes any
 * promo code. It then dismisses the dialog and reports the code to the IQR callback.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.SkuDetails;
import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.BuyQRCode;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ConsumePromoCode;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ValidatePromoCodeQR;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.PromoCodes;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class BuyQRCodeDialog extends DialogFragment  implements BillingHelper.IPay {
    /**
     * Decides both the shown price and which click path the buy button takes; only a promo
     * validation changes it.
     */
    private BillingEnum billingEnum = BillingEnum.QR_CODE_FULL;

    private SkuDetails details;

    private View promoButton;
    private EditText promoInput;
    private View buyButton;
    private TextView price;

    /**
     * qrCode and callback are set only in show, so the dialog must be opened through it.
     */
    private String qrCode;

    private IQR callback;

    public static void show(Activity activity, String qrCode, IQR callback) {
        BuyQRCodeDialog dialog = new BuyQRCodeDialog();
        dialog.qrCode = qrCode;
        dialog.callback = callback;

        dialog.show(activity.getFragmentManager(), "buy_qr");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.BUY_QR_CODE), container, false);

        promoInput = (EditText) view.findViewById(R.id.promo_input);
        promoButton = view.findViewById(R.id.promo_button);
        buyButton = view.findViewById(R.id.buy_button);
        price = (TextView) view.findViewById(R.id.price_text);

        promoButton.setOnClickListener(onPromoClick);

        populateData();

        return view;
    }

    /**
     * Re-enables the button first, so a later offer can undo an earlier "payment unavailable"
     * state. For example, a promo that returns QR_CODE_100 shows "free" and skips billing, and
     * details is cleared so the promo is later consumed at price 0.0.
     */
    private void populateData() {
        ViewUtils.makeViewActive(buyButton);

        if (billingEnum == BillingEnum.QR_CODE_100) {
            details = null;
            price.setText(R.string.free);
            buyButton.setOnClickListener(onFreeClick);
        } else {
            details = BuyHelper.getProduct(billingEnum);

            // No product details from BuyHelper means the price cannot be shown, so the button is
            // made inactive instead of getting a listener.
            if (details == null) {
                price.setText(R.string.payment_unavailable);

                ViewUtils.makeViewInActive(buyButton);
            } else {
                price.setText(details.priceText);
                buyButton.setOnClickListener(onNormalClick);
            }
        }
    }

    View.OnClickListener onNormalClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Billing answers through payment or error below, because this dialog is passed as the
            // IPay listener.
            BuyHelper.buyProduct(getActivity(), BuyQRCodeDialog.this, billingEnum);
        }
    };

    View.OnClickListener onFreeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            makeQRPayed();
        }
    };

    View.OnClickListener onPromoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String promo = promoInput.getText().toString();

            validatePromoCode(promo);
        }
    };

    private void validatePromoCode(String promoCode) {
        // Empty input sends no request and shows no loading dialog.
        if (!StringUtils.isNullOrEmpty(promoCode)) {
            final LoadingDialog d = LoadingDialog.show(getActivity());

            WApp.inst.processor.validatePromoQR(promoCode, new IMessageReceived<ValidatePromoCodeQR.Response>() {
                @Override
                public void onMessageReceived(ValidatePromoCodeQR.Response response) {
                    d.dismiss();

                    // The server's offer replaces the current product, whatever it was before.
                    billingEnum = response.promoOffer;

                    populateData();
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    d.dismiss();

                    // A rejected code is cleared, so a later purchase does not consume it.
                    promoInput.setText("");

                    Toast.makeText(getActivity(), message.message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shared by the free path and by payment; the loading dialog blocks input until the server
     * answers.
     */
    private void makeQRPayed() {
        final LoadingDialog d = LoadingDialog.show(getActivity());
        WApp.inst.processor.buyQRCode(qrCode, new IMessageReceived<BuyQRCode.Response>() {
            @Override
            public void onMessageReceived(BuyQRCode.Response response) {
                Toast.makeText(getActivity(), R.string.success_buy_qr, Toast.LENGTH_LONG).show();

                d.dismiss();

                // Runs before dismiss, because it still reads promoInput and details from this
                // dialog.
                checkAndInvalidatePromoCode();
                dismiss();

                // The caller learns of the purchase only on success; on error it gets no callback.
                callback.qrPayed(qrCode);

                LogEventsHelper.logEvent(getActivity(), LogEventsHelper.Event.QR_CODE_BOUGHT, null);
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                Toast.makeText(getActivity(), R.string.error_buy_qr, Toast.LENGTH_LONG).show();

                d.dismiss();

                dismiss();
            }
        });
    }

    /**
     * Reads the input as it is at purchase time, not the text sent for validation. Both results
     * are ignored, so a failure to consume never affects the finished purchase.
     */
    private void checkAndInvalidatePromoCode() {
        String promo = promoInput.getText().toString();

        // Stays 0.0 on the free path, where details was set to null.
        double price = 0.0;
        if (details != null) {
            price = details.priceValue;
        }

        if (!StringUtils.isNullOrEmpty(promo)) {
            WApp.inst.processor.consumePromoCode(promo, PromoCodes.QR_REQUEST, price, new IMessageReceived<ConsumePromoCode.Response>() {
                @Override
                public void onMessageReceived(ConsumePromoCode.Response response) {
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                }
            });
        }
    }

    @Override
    public void payment(BillingEnum product) {
        // The product is consumed before the server call, so the same product can be bought again
        // for another code.
        BuyHelper.consumeProduct(product);

        makeQRPayed();
    }

    /**
     * Only a toast is shown; the dialog stays open so the user can try again.
     */
    @Override
    public void error(int responseCode, Throwable error) {
        Toast.makeText(getActivity(), R.string.error_buy_qr, Toast.LENGTH_LONG).show();
    }

    public interface IQR {
        void qrPayed(String qrCode);
    }
}
