/*
 * Wraps Facebook, Twitter and Google sign-in behind one ILogin callback, and shares a screenshot
 * of the current activity to each of those services. The constructor sets up all three SDK
 * clients. Each get...LoginData method then stores the callback and starts that provider's sign-in
 * flow. The host activity must forward its onActivityResult here, and that method routes the
 * result to the right SDK. A successful login triggers a follow-up profile or email request, and
 * the gathered fields reach the callback as a LoginData; SDK and parsing errors reach onError.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.FileUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending Twitter's Callback and implementing FacebookCallback lets this one instance receive
 * login results from both SDKs.
 */
public class SocialHelper extends Callback<TwitterSession> implements FacebookCallback<LoginResult> {

    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String PROVIDER_FACEBOOK = "facebook";
    private static final String PROVIDER_TWITTER = "twitter";
    private static final String PROVIDER_GOOGLE = "google";
    /**
     * This request code is passed to startActivityForResult in getGoogleLoginData and matched in
     * onActivityResult to pick out Google sign-in results.
     */
    private static final Integer GOOGLE_RESULT_CODE = 500;
    private static final String WORDDIO_URL = "https://app.example/download";

    /**
     * Only one listener is held. Each login call replaces it, so a flow still in progress reports
     * to whichever listener was set last. Every use is null-checked.
     */
    private ILogin callback;
    private GoogleSignInOptions gso;

    private LoginManager fbLoginManager;
    private GoogleApiClient googleLoginManager;
    private TwitterAuthClient twitterLoginManager;
    private CallbackManager fbCallbackManager;

    public SocialHelper(Context context) {
        initialize(context);
    }

    /**
     * The Facebook callback is registered on its callback manager so results fed into
     * onActivityResult reach onSuccess, onCancel or onError here. Twitter is initialized before
     * the TwitterAuthClient is created.
     */
    private void initialize(Context context) {
        fbLoginManager = LoginManager.getInstance();
        fbCallbackManager = CallbackManager.Factory.create();
        fbLoginManager.registerCallback(fbCallbackManager, this);

        Twitter.initialize(context);
        twitterLoginManager = new TwitterAuthClient();

        // requestIdToken with the app's client id makes the signed-in account carry an ID token,
        // which getGoogleLoginUserData stores as apiToken.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.google_client_id))
                .build();

        googleLoginManager = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void getFacebookLoginData(Activity activity, ILogin loginCallback) {
        // The callback is stored before the flow starts because the result arrives later through
        // onActivityResult and then onSuccess or onError.
        setCallback(loginCallback);
        fbLoginManager.logInWithReadPermissions(activity, Arrays.asList(EMAIL, PUBLIC_PROFILE));
    }

    public void getTwitterLoginData(Activity activity, ILogin loginCallback) {
        setCallback(loginCallback);
        // The result arrives in success or failure on this object.
        twitterLoginManager.authorize(activity, this);
    }

    public void getGoogleLoginData(Activity activity, ILogin loginCallback) {
        setCallback(loginCallback);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleLoginManager);
        // The result returns to the calling activity, which must pass it to onActivityResult so
        // getGoogleLoginUserData can read it.
        activity.startActivityForResult(signInIntent, GOOGLE_RESULT_CODE);
    }

    public void shareToFacebook(Activity activity) {
        try {
            // Each share method captures the current screen to a file through ActivityUtils. Any
            // exception is printed and swallowed, so the caller gets no sign that sharing failed.
            String imagePathView = ActivityUtils.takeScreenShot(activity);
            Bitmap image = BitmapFactory.decodeFile(imagePathView);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .setCaption(WORDDIO_URL)
                    .build();

            ShareHashtag hashTag = new ShareHashtag.Builder()
                    .setHashtag("#Woohoo!")
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(hashTag)
                    .build();

            // The photo caption carries the download link, and the hashtag is attached to the post
            // content.
            ShareDialog.show(activity, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToTwitter(Activity activity) {
        try {
            String imagePathView = ActivityUtils.takeScreenShot(activity);
            // FileUtils.getFileProviderUri turns the screenshot path into the Uri the composer
            // attaches.
            Uri image = FileUtils.getFileProviderUri(imagePathView, activity);
            TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                    .text("Woohoo")
                    .image(image)
                    .url(new URL(WORDDIO_URL));
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareToGoogle(Activity activity) {
        try {
            String imagePathView = ActivityUtils.takeScreenShot(activity);
            Uri image = FileUtils.getFileProviderUri(imagePathView, activity);
            PlusShare.Builder share = new PlusShare.Builder(activity);
            share.setText("Woohoo!");
            share.addStream(image);
            share.setContentUrl(Uri.parse(WORDDIO_URL));
            share.setType("image/*");
            activity.startActivity(share.getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's callback manager is asked first and returns true when it handled the request
        // code. Otherwise code 500 goes to Google, and every other code is handed to the Twitter
        // client.
        if (!fbCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            if (requestCode == GOOGLE_RESULT_CODE) {
                getGoogleLoginUserData(data);
            } else {
                twitterLoginManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //auxilary methods
    private void setCallback(ILogin callback) {
        this.callback = callback;
    }

    //facebook
    @Override
    public void onSuccess(LoginResult loginResult) {
        // The access token from the login result authorizes the follow-up Graph request for
        // profile fields.
        getFacebookLoginUserData(loginResult.getAccessToken());
    }

    /**
     * No callback is made here, so a cancelled Facebook login leaves the ILogin listener without
     * any call.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    //twitter
    @Override
    public void success(Result<TwitterSession> result) {
        // result.data is the Twitter session, which is used both to request the email and to fill
        // the other fields.
        getTwitterLoginUserData(result.data);
    }

    @Override
    public void failure(TwitterException error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    //callbacks
    private void getFacebookLoginUserData(final AccessToken token) {
        // The Graph request runs asynchronously, and onCompleted builds LoginData from the
        // returned JSON. getString throws JSONException when a field such as email is absent, and
        // that exception is passed to onError.
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    LoginData data = new LoginData();
                    data.email = object.getString("email");
                    data.name = object.getString("name");
                    // The token comes from the AccessToken captured by the enclosing method, not
                    // from the JSON response.
                    data.apiToken = token.getToken();
                    data.providerId = object.getString("id");
                    data.provider = PROVIDER_FACEBOOK;
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only id, name and email from these fields are read in onCompleted.
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void getTwitterLoginUserData(final TwitterSession session) {
        // The email needs a second asynchronous Twitter request. The name, token and id are taken
        // from the session captured in this method.
        twitterLoginManager.requestEmail(session, new Callback<String>() {
            @Override
            public void success(Result<String> result) {
                LoginData data = new LoginData();
                data.email = result.data;
                data.name = session.getUserName();
                data.apiToken = session.getAuthToken().token;
                // The numeric user id is converted to a string to match LoginData's String fields.
                data.providerId = String.valueOf(session.getUserId());
                data.provider = PROVIDER_TWITTER;
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void failure(TwitterException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    private void getGoogleLoginUserData(Intent response) {
        // The sign-in result is parsed from the intent that onActivityResult forwarded for request
        // code 500.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(response);
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            LoginData data = new LoginData();
            data.email = acct.getEmail();
            data.name = acct.getDisplayName();
            // This ID token is present because requestIdToken was set in initialize.
            data.apiToken = acct.getIdToken();
            data.providerId = acct.getId();
            data.provider = PROVIDER_GOOGLE;
            if (callback != null) {
                callback.onSuccess(data);
            }
        } else {
            if (callback != null) {
                // On failure, the intent's data string becomes the exception message.
                callback.onError(new Exception(response.getDataString()));
            }
        }
    }

    //calback interface
    public interface ILogin {

        /**
         * Receives the fields gathered from whichever provider completed. provider holds
         * "facebook", "twitter" or "google".
         */
        void onSuccess(LoginData data);

        /**
         * Receives SDK exceptions, JSON parse errors, or a generic Exception for a failed Google
         * sign-in. A cancelled Facebook login calls neither method.
         */
        void onError(Exception error);
    }

    //model
    public static class LoginData {
        /**
         * apiToken is the Facebook access token, the Twitter auth token or the Google ID token.
         * providerId is that provider's user id as a string.
         */
        public String email;
        public String name;
        public String providerId;
        public String apiToken;
        public String provider;
    }
}
