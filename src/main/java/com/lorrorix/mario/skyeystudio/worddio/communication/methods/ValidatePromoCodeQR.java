/*
 * Checks a promo code meant for a QR purchase, following the same request and response shape as
 * the language variant. The token and code are sent as parameters. The JSON reply either maps its
 * discount to a billing option in promoOffer or leaves a localized error. On a fresh Response,
 * promoOffer is null whenever an error is recorded.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.PromoCodes;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePromoCodeQR {

    public static class Request extends WRequest {

        public String apiToken;
        public String promoCode;

        @Override
        public String serializeBody() throws JSONException {
            return null;
        }

        @Override
        public String serializeParams() {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("api_token", apiToken));
            params.add(new BasicNameValuePair("promoCode", promoCode));
            return EncodinUtils.encodeParams(params);
        }
    }

    public static class Response extends WResponse {

        public BillingEnum promoOffer;

        @Override
        public void deserialize(Object o) throws JSONException {
            // The reply is parsed from a raw string. A missing status, type or discount key throws
            // JSONException rather than producing a promo error.
            String response = (String) o;
            JSONObject jo = new JSONObject(response);

            String status = jo.getString("status");
            // The status is lower-cased first, so the match ignores case. Statuses other than
            // expired and invalid move on to the type check.
            if (status.toLowerCase().equals(PromoCodes.STATUS_EXPIRED)) {
                setError(R.string.error_promo_code_expired);
            } else if(status.toLowerCase().equals(PromoCodes.STATUS_INVALID)) {
                setError(R.string.error_promo_code_invalid);
            } else  {

                String type = jo.getString("type");
                // The type must equal the QR type exactly. Language-type codes are rejected here
                // as invalid.
                if(!type.equals(PromoCodes.TYPE_QR)) {
                    setError(R.string.error_promo_code_invalid);
                } else {
                    int discount = jo.getInt("discount");
                    // Only discounts that BuyHelper maps to a QR offer are accepted. Any other
                    // value gives null and an invalid-code error.
                    promoOffer = BuyHelper.getBillingEnumForDiscountQR(discount);
                    if(promoOffer == null)
                        setError(R.string.error_promo_code_invalid);
                }

            }

        }

        /**
         * Stores a ValidatePromo error whose message is the resource string looked up by id
         * through the application instance.
         */
        private void setError(int stringId) {
            String e = WApp.inst.getString(stringId);
            error = new WResponse.Error("ValidatePromo", e);
        }
    }
}
