/*
 * Builds a social-provider registration call. Request sends the email, name, provider, provider id
 * and both language ids as encoded parameters and has no body. Response accepts the reply without
 * reading anything from it.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SocialRegister {

    public static class Request extends WRequest {
        public String email;
        public String name;
        public String provider;
        public String providerId;
        public int mainLanguageId;
        public int targetLanguageId;

        @Override
        public String serializeBody() throws JSONException {
            // A null body means the call carries only the parameters built in serializeParams.
            return null;
        }

        @Override
        public String serializeParams() {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("provider", provider));
            params.add(new BasicNameValuePair("providerId", providerId));
            // The two ids are sent as decimal strings under the keys mainLanguage and
            // targetLanguage. An id that was never set goes out as 0.
            params.add(new BasicNameValuePair("mainLanguage", String.valueOf(mainLanguageId)));
            params.add(new BasicNameValuePair("targetLanguage", String.valueOf(targetLanguageId)));
            return EncodinUtils.encodeParams(params);
        }

    }

    public static class Response extends WResponse {

        @Override
        public void deserialize(Object o) throws JSONException {
        }
    }
}
