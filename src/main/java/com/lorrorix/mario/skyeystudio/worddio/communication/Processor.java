/*
 * Sends typed requests to the app's JSON API over HttpURLConnection and hands each result to a
 * callback, starting one new thread per call. Each public method fills a WRequest subclass with a
 * type code and any arguments, and for many calls adds the current user's token or id from WApp.
 * It then passes the request to a dispatcher. The type code is looked up three times: for the URL
 * path, the HTTP method and the response class to instantiate. sendRequestInternal does the
 * blocking exchange and returns a WResponse carrying the status and either deserialized data or an
 * error. The dispatchers route that result to onError or onMessageReceived, either on the main
 * thread or on the worker thread.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication;

import android.content.Context;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.BuyLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.BuyQRCode;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeEmailMethod;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeNativeLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangePasswordMethod;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeTargetLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ChangeUsernameMethod;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ConsumePromoCode;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetAvailableLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetLegacy;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetUserBoughtLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetUserLibrary;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetWordsCountInLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetWordsMethod;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.LoginMethod;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.PasswordRecovery;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.Register;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.SocialLogin;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.SocialRegister;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ValidatePromoCodeLanguage;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.ValidatePromoCodeQR;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.SocialHelper;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.NetworkUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Holds only a Context, so instances are independent. Every call starts its own thread, so
 * concurrent calls run in parallel and their callbacks arrive in no fixed order.
 */
public class Processor {
    /**
     * Sent as Accept on every API call, together with a JSON content-type, even for GET requests
     * that carry no body.
     */
    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_ACCEPT_TYPE = "application/json";
    /**
     * Base API URL, read from a string resource once when the class loads. WApp.getInstance() must
     * therefore already return the application the first time Processor is used.
     */
    private static final String SERVICE;
    /**
     * Code passed to onError when there is no network. Exceptions during a request are reported
     * with code 0 instead, and HTTP failures with the server's own status.
     */
    public static final int NETWORK_CONNECTION_LOST = -2;

    static {
        SERVICE = WApp.getInstance().getString(R.string.server_link) + "/api";
    }

    /**
     * Used only for the connectivity check that runs before each request.
     */
    private final Context context;

    public Processor(Context context) {
        this.context = context;
    }

    /**
     * Default dispatch with the flag set to false; every public method except getWordsInBackground
     * goes through this overload.
     */
    private <TRQ extends WRequest, TRS extends WResponse>
    void sendRequest(final TRQ request, final IMessageReceived<TRS> received) {
        sendRequest(request, received, false);
    }

    /**
     * Runs the exchange on a fresh thread and posts the outcome to the main thread through
     * TaskUtils.postOnMain, so receivers can update UI from either callback.
     */
    private <TRQ extends WRequest, TRS extends WResponse>
    void sendRequest(final TRQ requestMessage,
                     final IMessageReceived<TRS> messageReceived, boolean skipAuthKeyCheck) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Computed before the try block so that the catch block can still name the
                // endpoint in its error.
                final String methodName = getMethodName(requestMessage);

                try {
                    // Checked first on the worker thread; when offline, no request is built or
                    // sent.
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        TaskUtils.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                messageReceived.onError(NETWORK_CONNECTION_LOST,
                                        new WResponse.Error(methodName, "No internet connection."));
                            }
                        });
                    } else {
                        // Blocks this worker thread until the reply is read. It returns null when
                        // a 2xx or 3xx reply has an empty body.
                        final TRS response = sendRequestInternal(requestMessage, skipAuthKeyCheck);

                        // A null response does not count as an error; it reaches onMessageReceived
                        // as null, so receivers must handle a null result.
                        if (response != null && response.hasError()) {
                            TaskUtils.postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Fires for an HTTP failure status, or when the subclass's
                                    // deserialize left error set.
                                    messageReceived.onError(response.statusCode, response.error);
                                }
                            });
                        } else {
                            TaskUtils.postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    messageReceived.onMessageReceived(response);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // Any thrown failure becomes onError with status 0 and the exception message,
                    // which may itself be null. Examples are a bad URL, a timeout, a JSON parse
                    // error, or an unmapped type with no response class.
                    TaskUtils.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            messageReceived.onError(0, new WResponse.Error(methodName, ex.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as sendRequest, but callbacks run directly on the worker thread. The receiver must
     * post to the main thread itself before touching UI, and must also accept a null response
     * here.
     */
    private <TRQ extends WRequest, TRS extends WResponse>
    void sendRequestInBackground(final TRQ requestMessage,
                                 final IMessageReceived<TRS> messageReceived, boolean skipAuthKeyCheck) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String methodName = getMethodName(requestMessage);

                try {
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        messageReceived.onError(NETWORK_CONNECTION_LOST,
                                new WResponse.Error(methodName, "No internet connection."));
                    } else {
                        final TRS response = sendRequestInternal(requestMessage, skipAuthKeyCheck);

                        if (response != null && response.hasError()) {
                            messageReceived.onError(response.statusCode, response.error);
                        } else {
                            messageReceived.onMessageReceived(response);
                        }
                    }
                } catch (Exception ex) {
                    messageReceived.onError(0, new WResponse.Error(methodName, ex.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Convenience overload that passes false for the flag.
     */
    private <TRQ extends WRequest, TRS extends WResponse>
    TRS sendRequestInternal(TRQ request) throws IOException, IllegalAccessException, InstantiationException, JSONException {

        return sendRequestInternal(request, false);
    }

    /**
     * Blocking HTTP exchange. It builds the URL, sets JSON headers, the HTTP method and timeouts,
     * and writes any body. It then reads the whole reply as one UTF-8 string and fills a freshly
     * created response object.
     */
    private <TRQ extends WRequest, TRS extends WResponse>
    TRS sendRequestInternal(TRQ requestMessage, boolean skipAuthKeyCheck) throws IOException, IllegalAccessException, InstantiationException, JSONException {
        String methodName = getMethodName(requestMessage);
        // Example: endpoint login with params email=a gives SERVICE/login?email=a. Params are
        // appended exactly as serializeParams returns them, with no encoding done here.
        String urlString = String.format("%s/%s", SERVICE, methodName);
        String params = requestMessage.serializeParams();
        // Null or empty params leave the URL without a query part.
        if(params != null && params.length() > 0)
            urlString = String.format("%s?%s", urlString, params);

        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
        urlConnection.setRequestProperty(HEADER_ACCEPT, HEADER_ACCEPT_TYPE);
        urlConnection.setRequestProperty("content-type", "application/json");

        // Reflection requires each response class to have an accessible no-arg constructor. An
        // unmapped type yields a null class here, so the call throws and the caller reports code
        // 0.
        TRS response = (TRS)getResponseInstance(requestMessage).newInstance();
        HttpURLConnection http = (HttpURLConnection)urlConnection;
        HttpRequestType httpRequestType = getHttpRequestType(requestMessage);

        // UNKNOWN leaves the method unset, and HttpURLConnection then defaults to GET.
        switch (httpRequestType) {
            case GET:
                http.setRequestMethod("GET");
                break;

            case POST:
                http.setRequestMethod("POST");
                // Only POST enables output, so GET requests need serializeBody to return null.
                // Asking for the output stream of a connection without doOutput fails.
                http.setDoInput(true);
                http.setDoOutput(true);
                break;

            default:
                break;
        }

        // 20000 ms, that is 20 seconds, for connecting, and separately 20 seconds for each read.
        http.setConnectTimeout(20000);
        http.setReadTimeout(20000);

        String body = requestMessage.serializeBody();
        if (body != null) {
            OutputStreamWriter wr = new OutputStreamWriter(http.getOutputStream(), "UTF-8");
            wr.write(body);
            wr.flush();
            wr.close();
        }

        // getResponseCode sends the request and waits for the status, so the body must already be
        // written by this point.
        int statusCode = http.getResponseCode();

        InputStream input;
        // 2xx and 3xx replies are read from the normal stream, while 4xx and 5xx use the error
        // stream. Example: a 404 reads the error stream, and its text becomes error.message.
        if (statusCode >= 200 && statusCode < 400) {
            input = http.getInputStream();
        } else {
            // getErrorStream returns null when the server sent no error body. Building the reader
            // below then throws, and the failure is reported with code 0.
            input = http.getErrorStream();
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line breaks, so a multi-line reply is joined into a single line before
        // parsing.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        // Disconnects only after the whole body has been read into sb.
        http.disconnect();

        // Set before deserialize runs, so hasError can later judge the reply by status.
        response.statusCode = statusCode;

        if (statusCode >= 200 && statusCode < 400) {
            // An empty successful body yields null instead of a response object, so its statusCode
            // does not reach the callback.
            if (sb.length() == 0) {
                response = null;
            } else {
                response.deserialize(sb.toString());
            }
        } else {
            // Error replies are never deserialized; the raw body text is kept as the message.
            response.error = new WResponse.Error();
            response.error.methodName = getMethodName(requestMessage);
            response.error.message = sb.toString();
        }

        return response;
    }

    // Request type codes are shared by getHttpRequestType, getMethodName and getResponseInstance.
    private HttpRequestType getHttpRequestType(WRequest req) {
        // Types in the first group use POST and those in the second use GET. Any other value gets
        // UNKNOWN, and so a default GET, including a type added only to the other two switches.
        HttpRequestType requestType;

        switch (req.type) {
            case MessageType.LOG_IN:
            case MessageType.PASSWORD_RECOVERY:
            case MessageType.REGISTER:
            case MessageType.CHANGE_EMAIL:
            case MessageType.CHANGE_PASS:
            case MessageType.CHANGE_USERNAME:
            case MessageType.CHANGE_NATIVE_LANGUAGE:
            case MessageType.CHANGE_TARGET_LANGUAGE:
            case MessageType.BUY_LANGUAGE:
            case MessageType.BUY_QR_CODE:
            case MessageType.CONSUME_PROMO_CODE:
            case MessageType.SOCIAL_REGISTER:
                requestType = HttpRequestType.POST;
                break;
            case MessageType.GET_AVAILABLE_LANGUAGES:
            case MessageType.LEGACY:
            case MessageType.GET_WORDS:
            case MessageType.USER_BOUGHT_LANGUAGES:
            case MessageType.GET_USER_LIBRARY:
            case MessageType.GET_WORDS_COUNT:
            case MessageType.VALIDATE_PROMO_QR:
            case MessageType.VALIDATE_PROMO_LANGUAGE:
            case MessageType.SOCIAL_LOGIN:
                requestType = HttpRequestType.GET;
                break;
            default:
                requestType = HttpRequestType.UNKNOWN;
                break;
        }
        return requestType;
    }

    /**
     * Maps a type code to the endpoint path under SERVICE. An unknown code yields an empty name,
     * so the URL becomes SERVICE/ and any error carries an empty method name.
     */
    private String getMethodName(WRequest req) {
        String methodName;

        switch (req.type) {
            case MessageType.LOG_IN:
                methodName = "login";
                break;
            case MessageType.PASSWORD_RECOVERY:
                methodName = "reset-password";
                break;
            // Shares the register path with REGISTER; the two differ in HTTP method (GET here,
            // POST there) and in response class.
            case MessageType.GET_AVAILABLE_LANGUAGES:
                methodName = "register";
                break;
            case MessageType.REGISTER:
                methodName = "register";
                break;
            case MessageType.LEGACY:
                methodName = "legacy";
                break;
            case MessageType.CHANGE_EMAIL:
                methodName = "changeEmail";
                break;
            case MessageType.CHANGE_PASS:
                methodName = "changePassword";
                break;
            case MessageType.CHANGE_USERNAME:
                methodName = "changeUsername";
                break;
            case MessageType.GET_WORDS:
                methodName = "words";
                break;
            case MessageType.CHANGE_NATIVE_LANGUAGE:
                methodName = "changeNative";
                break;
            case MessageType.CHANGE_TARGET_LANGUAGE:
                methodName = "changeTarget";
                break;
            case MessageType.USER_BOUGHT_LANGUAGES:
                methodName = "getUserLanguages";
                break;
            case MessageType.GET_USER_LIBRARY:
                methodName = "qrCodeScan";
                break;
            case MessageType.BUY_LANGUAGE:
                methodName = "setUserLanguage";
                break;
            case MessageType.GET_WORDS_COUNT:
                methodName = "languageListCount";
                break;
            case MessageType.BUY_QR_CODE:
                methodName = "qrPurchase";
                break;
            // Both promo validation types call validatePromoCode; getResponseInstance tells them
            // apart by response class.
            case MessageType.VALIDATE_PROMO_QR:
                methodName = "validatePromoCode";
                break;
            case MessageType.VALIDATE_PROMO_LANGUAGE:
                methodName = "validatePromoCode";
                break;
            case MessageType.CONSUME_PROMO_CODE:
                methodName = "commitOrder";
                break;
            case MessageType.SOCIAL_LOGIN:
                methodName = "social-login";
                break;
            case MessageType.SOCIAL_REGISTER:
                methodName = "register-social";
                break;
            default:
                methodName = "";
                break;
        }
        return methodName;
    }


    /**
     * Returns the class that sendRequestInternal instantiates by reflection for a type code, or
     * null for unknown codes, which makes that call throw.
     */
    private Class getResponseInstance(WRequest req) {
        Class responseClass;

        switch (req.type) {
            case MessageType.LOG_IN:
                responseClass = LoginMethod.Response.class;
                break;
            case MessageType.PASSWORD_RECOVERY:
                responseClass = PasswordRecovery.Response.class;
                break;
            case MessageType.GET_AVAILABLE_LANGUAGES:
                responseClass = GetAvailableLanguages.Response.class;
                break;
            case MessageType.REGISTER:
                responseClass = Register.Response.class;
                break;
            case MessageType.LEGACY:
                responseClass = GetLegacy.Response.class;
                break;
            case MessageType.CHANGE_EMAIL:
                responseClass = ChangeEmailMethod.Response.class;
                break;
            case MessageType.CHANGE_PASS:
                responseClass = ChangePasswordMethod.Response.class;
                break;
            case MessageType.CHANGE_USERNAME:
                responseClass = ChangeUsernameMethod.Response.class;
                break;
            case MessageType.GET_WORDS:
                responseClass = GetWordsMethod.Response.class;
                break;
            case MessageType.CHANGE_NATIVE_LANGUAGE:
                responseClass = ChangeNativeLanguage.Response.class;
                break;
            case MessageType.CHANGE_TARGET_LANGUAGE:
                responseClass = ChangeTargetLanguage.Response.class;
                break;
            case MessageType.USER_BOUGHT_LANGUAGES:
                responseClass = GetUserBoughtLanguages.Response.class;
                break;
            case MessageType.GET_USER_LIBRARY:
                responseClass = GetUserLibrary.Response.class;
                break;
            case MessageType.BUY_LANGUAGE:
                responseClass = BuyLanguage.Response.class;
                break;
            case MessageType.GET_WORDS_COUNT:
                responseClass = GetWordsCountInLanguage.Response.class;
                break;
            case MessageType.BUY_QR_CODE:
                responseClass = BuyQRCode.Response.class;
                break;
            case MessageType.VALIDATE_PROMO_QR:
                responseClass = ValidatePromoCodeQR.Response.class;
                break;
            case MessageType.VALIDATE_PROMO_LANGUAGE:
                responseClass = ValidatePromoCodeLanguage.Response.class;
                break;
            case MessageType.CONSUME_PROMO_CODE:
                responseClass = ConsumePromoCode.Response.class;
                break;
            case MessageType.SOCIAL_LOGIN:
                responseClass = SocialLogin.Response.class;
                break;
            case MessageType.SOCIAL_REGISTER:
                responseClass = SocialRegister.Response.class;
                break;
            default:
                responseClass = null;
                break;
        }
        return responseClass;
    }

    /**
     * Like passwordRecovery, getAvailableLanguages, registerUser, socialRegisterUser and
     * getLegacy, this reads nothing from WApp.inst.user, so it can run before a user is loaded.
     */
    public void logIn(String email, String password, IMessageReceived<LoginMethod.Response> status) {
        LoginMethod.Request request = new LoginMethod.Request();
        request.type = MessageType.LOG_IN;
        request.email = email;
        request.password = password;
        sendRequest(request, status);
    }

    public void socialLogIn(String provider, String id, String email, IMessageReceived<SocialLogin.Response> status) {
        SocialLogin.Request request = new SocialLogin.Request();
        request.type = MessageType.SOCIAL_LOGIN;
        request.provider = provider;
        request.providerId = id;
        request.email = email;
        sendRequest(request, status);
    }

    /**
     * Reads WApp.inst.user, so a user must be loaded first. The same holds for every method below
     * that copies apiToken or userId.
     */
    public void getUserBoughtLanguages(IMessageReceived<GetUserBoughtLanguages.Response> status) {
        GetUserBoughtLanguages.Request request = new GetUserBoughtLanguages.Request();
        request.type = MessageType.USER_BOUGHT_LANGUAGES;
        request.apiToken = WApp.inst.user.apiToken;
        request.userId = WApp.inst.user.id;
        sendRequest(request, status);
    }

    public void passwordRecovery(String email, IMessageReceived<PasswordRecovery.Response> status) {
        PasswordRecovery.Request request = new PasswordRecovery.Request();
        request.type = MessageType.PASSWORD_RECOVERY;
        request.email = email;
        sendRequest(request, status);
    }

    public void getAvailableLanguages(IMessageReceived<GetAvailableLanguages.Response> status) {
        GetAvailableLanguages.Request request = new GetAvailableLanguages.Request();
        request.type = MessageType.GET_AVAILABLE_LANGUAGES;
        sendRequest(request, status);
    }

    public void registerUser(User data, IMessageReceived<Register.Response> status) {
        Register.Request request = new Register.Request();
        request.type = MessageType.REGISTER;
        request.user = data;
        sendRequest(request, status);
    }

    /**
     * Takes identity fields from the provider's login data and the two language ids from userData;
     * no other field of userData is read.
     */
    public void socialRegisterUser(SocialHelper.LoginData loginData, User userData, IMessageReceived<SocialRegister.Response> status) {
        SocialRegister.Request request = new SocialRegister.Request();
        request.type = MessageType.SOCIAL_REGISTER;
        request.email = loginData.email;
        request.name = loginData.name;
        request.provider = loginData.provider;
        request.providerId = loginData.providerId;
        request.mainLanguageId = userData.mainLanguageId;
        request.targetLanguageId = userData.targetLanguageId;
        sendRequest(request, status);
    }

    public void getLegacy(IMessageReceived<GetLegacy.Response> status) {
        GetLegacy.Request request = new GetLegacy.Request();
        request.type = MessageType.LEGACY;
        sendRequest(request, status);
    }

    public void changeEmail(String newEmail, IMessageReceived<ChangeEmailMethod.Response> status) {
        ChangeEmailMethod.Request request = new ChangeEmailMethod.Request();
        request.type = MessageType.CHANGE_EMAIL;
        request.apiToken = WApp.inst.user.apiToken;
        request.userId = WApp.inst.user.id;
        request.newEmail = newEmail;
        sendRequest(request, status);
    }

    public void changePassword(String oldPass, String newPass, IMessageReceived<ChangePasswordMethod.Response> status) {
        ChangePasswordMethod.Request request = new ChangePasswordMethod.Request();
        request.type = MessageType.CHANGE_PASS;
        request.apiToken = WApp.inst.user.apiToken;
        request.oldPassword = oldPass;
        request.newPassword = newPass;
        request.userId = WApp.inst.user.id;
        sendRequest(request, status);
    }

    public void changeUsername(String newUsername, IMessageReceived<ChangeUsernameMethod.Response> status) {
        ChangeUsernameMethod.Request request = new ChangeUsernameMethod.Request();
        request.type = MessageType.CHANGE_USERNAME;
        request.apiToken = WApp.inst.user.apiToken;
        request.username = newUsername;
        request.userId = WApp.inst.user.id;
        sendRequest(request, status);
    }

    /**
     * Sends only the new id; the local user in WApp is not changed here.
     */
    public void changeNativeLanguage(int nativeId, IMessageReceived<ChangeNativeLanguage.Response> status) {
        ChangeNativeLanguage.Request request = new ChangeNativeLanguage.Request();
        request.type = MessageType.CHANGE_NATIVE_LANGUAGE;
        request.apiToken = WApp.inst.user.apiToken;
        request.nativeId = nativeId;
        request.userId = WApp.inst.user.id;
        sendRequest(request, status);
    }

    public void changeTargetLanguage(int targetId, IMessageReceived<ChangeTargetLanguage.Response> status) {
        ChangeTargetLanguage.Request request = new ChangeTargetLanguage.Request();
        request.type = MessageType.CHANGE_TARGET_LANGUAGE;
        request.apiToken = WApp.inst.user.apiToken;
        request.targetId = targetId;
        request.userId = WApp.inst.user.id;
        sendRequest(request, status);
    }

    /**
     * Uses the background dispatcher, so the callback runs on the worker thread. Languages are
     * sent as names from LanguageUtils rather than as ids, and no userId is set. The static
     * Word.counter is reset before the request is built.
     */
    public void getWordsInBackground(IMessageReceived<GetWordsMethod.Response> status) {
        Log.d("Processor", "SENDING REQUEST " + DateTime.now().toString());
        GetWordsMethod.Request request = new GetWordsMethod.Request();
        Word.counter = 0;

        request.type = MessageType.GET_WORDS;
        request.apiToken = WApp.inst.user.apiToken;
        request.nativeLanguage = LanguageUtils.getLanguageName(WApp.inst.user.mainLanguageId);
        request.targetLanguage = LanguageUtils.getLanguageName(WApp.inst.user.targetLanguageId);
        sendRequestInBackground(request, status, true);
    }

    public void buyLanguage(String targetLanguage, IMessageReceived<BuyLanguage.Response> status) {
        BuyLanguage.Request request = new BuyLanguage.Request();
        request.type = 14;
        request.apiToken = WApp.inst.user.apiToken;
        request.userId = WApp.inst.user.id;
        request.languageId = targetLanguage;
        sendRequest(request, status);
    }

    /**
     * The language id is passed through as a String here, unlike the int ids used by the
     * change-language methods.
     */
    public void getWordsCountInLanguage(String mainLanguageId, IMessageReceived<GetWordsCountInLanguage.Response> status) {
        GetWordsCountInLanguage.Request request = new GetWordsCountInLanguage.Request();
        request.type = MessageType.GET_WORDS_COUNT;
        request.mainLanguageId = mainLanguageId;
        request.apiToken = WApp.inst.user.apiToken;
        sendRequest(request, status);
    }

    /**
     * The scanned QR identifier goes into qrAddress, and the request is sent as GET to the
     * qrCodeScan endpoint.
     */
    public void getUserLibrary(String qrId, IMessageReceived<GetUserLibrary.Response> status) {
        GetUserLibrary.Request request = new GetUserLibrary.Request();
        request.type = MessageType.GET_USER_LIBRARY;
        request.qrAddress = qrId;
        request.apiToken = WApp.inst.user.apiToken;
        sendRequest(request, status);
    }

    public void buyQRCode(String qrCode, IMessageReceived<BuyQRCode.Response> status) {
        BuyQRCode.Request request = new BuyQRCode.Request();
        request.type = 16;
        request.qrCode = qrCode;
        request.apiToken = WApp.inst.user.apiToken;
        sendRequest(request, status);
    }

    public void validatePromoQR(String promoCode, IMessageReceived<ValidatePromoCodeQR.Response> status){
        ValidatePromoCodeQR.Request request = new ValidatePromoCodeQR.Request();
        request.type = 17;
        request.apiToken = WApp.inst.user.apiToken;
        request.promoCode = promoCode;
        sendRequest(request, status);
    }

    public void validatePromoLanguage(String promoCode, IMessageReceived<ValidatePromoCodeLanguage.Response> status){
        ValidatePromoCodeLanguage.Request request = new ValidatePromoCodeLanguage.Request();
        request.type = 18;
        request.apiToken = WApp.inst.user.apiToken;
        request.promoCode = promoCode;
        sendRequest(request, status);
    }

    public void consumePromoCode(String promoCode, int productType, double price, IMessageReceived<ConsumePromoCode.Response> status){
        ConsumePromoCode.Request request = new ConsumePromoCode.Request();
        request.type = 19;
        request.apiToken = WApp.inst.user.apiToken;
        request.userId = WApp.inst.user.id;
        request.productType = productType;
        request.promoCode = promoCode;
        // Rounds half up to a whole number before sending: 9.5 becomes 10 and 9.49 becomes 9. The
        // long from Math.round is then narrowed to int.
        request.price = (int) Math.round(price);
        sendRequest(request, status);
    }
}
