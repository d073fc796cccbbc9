/*
 * Downloads a user's library by QR hash. The Request sends the hash and token as parameters with
 * no body. The Response either records the server's error or fills three objects from one JSON
 * reply. The library is parsed first. Its id and name are then copied into the download info,
 * together with the current user's id from WApp.inst.user and the time of parsing.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication.methods;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.WRequest;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.UserLibraryDownloadInfo;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.UserLibraryLanguageId;
import com.lorrorix.mario.skyeystudio.worddio.utils.EncodinUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserLibrary {

	public static class Response extends WResponse {
		public Library userLib = new Library();
		public UserLibraryLanguageId userLibLanguageId = new UserLibraryLanguageId();
		public UserLibraryDownloadInfo userLibDownloadInfo = new UserLibraryDownloadInfo();

		@Override public void deserialize(Object response) throws JSONException {
			String res = (String) response;
			JSONObject jo = new JSONObject(res);
			// An "error" key stops parsing. The Error is tagged with "GetUserLibrary" and the
			// server message, and all three fields stay as freshly constructed.
			if(jo.has("error")) {
				String error = jo.getString("error");
				this.error = new Error("GetUserLibrary", error);
				return;
			}
			// WApp.inst.user must already be set, or this line throws NullPointerException.
			userLib.deserializeForUser(WApp.inst.user.id, jo);
			userLibLanguageId.deserialize(jo);
			userLibDownloadInfo.userId = WApp.inst.user.id;
			// These lines copy userLib's id and name as they stand after deserializeForUser.
			// Moving them above that call would copy the values from before parsing.
			userLibDownloadInfo.libraryId = userLib.libraryId;
			userLibDownloadInfo.libraryName = userLib.libraryName;
			// The timestamp records when the reply was parsed on the device, not a time sent by
			// the server.
			userLibDownloadInfo.timestamp = DateTime.now();
		}
	}

	public static class Request extends WRequest {

		public String qrAddress;
		public String apiToken;

		@Override public String serializeParams() {
			ArrayList<BasicNameValuePair> params = new ArrayList<>();
			// qrAddress is sent under the key qrHash.
			params.add(new BasicNameValuePair("qrHash", qrAddress));
			params.add(new BasicNameValuePair("api_token", apiToken));
			return EncodinUtils.encodeParams(params);
		}

		@Override public String serializeBody() throws JSONException {
			return null;
		}
	}
}
