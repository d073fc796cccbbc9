/*
 * Redeems a promo code for an order. The Request encodes the token, user, price, product type and
 * code into parameters with no body, and the Response keeps the raw reply text without parsing it.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ConsumePromoCode {


	public static class Request extends WRequest {

		public String apiToken;
		/**
		 * Sent as unitPrice. The int goes out as its decimal text.
		 */
		public int price;
		public int userId;
		public int productType;
		public String promoCode;

		@Override
		public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("api_token", apiToken));
			params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
			// Every order is for exactly one unit and carries the fixed description "From Android
			// Application". The caller sets neither value.
			params.add(new BasicNameValuePair("quantity", String.valueOf(1)));
			params.add(new BasicNameValuePair("unitPrice", String.valueOf(price)));
			// productType is sent under the key orderType.
			params.add(new BasicNameValuePair("orderType", String.valueOf(productType)));
			params.add(new BasicNameValuePair("description", "From Android Application"));
			params.add(new BasicNameValuePair("promoCode", promoCode));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}

	public static class Response extends WResponse {

		public String response;

		@Override public void deserialize(Object response) throws JSONException {
			// The reply is cast to String, so an object of any other type throws
			// ClassCastException. The text is stored as is.
			this.response = (String) response;
		}
	}
}
