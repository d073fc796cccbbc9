package com.lorrorix.mario.skyeystudio.worddio.ui.activities;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetAvailableLanguages;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.Register;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.SocialRegister;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.SocialHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.ActivityUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity for picking native/target language or both at the registration phase.
 */

public class LanguageChooseActivity extends AppCompatActivity{

    /**children used in class*/
    TextView nextButtonText;
    TextView hintText;
    ListView languagesListview;
    View nextButton;

    /**Lists used for keeping language references for valid choose parameters, target list is modified if native is picked*/
    ArrayList<Language> nativeList = new ArrayList<>();
    ArrayList<Language> targetList = new ArrayList<>();
    /**list for the listview adapter*/
    ArrayList<Language> adapterList = new ArrayList<>();

    /**Local native/target language, target language is picked for current registration*/
    Language nativeLang;
    Language targetLang;

    /**used as a bookmark for every list item in the list view, native or target(native-target)*/
    Language adapterLang;

    /**adapter for the listview*/
    LangAdapter adapter;

    /**flag indicating that if "1" then target is being picked, otherwise native*/
    int where;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ModeHelper.getLayout(LayoutEnum.LANGUAGE_CHOOSE_ACTIVITY));

        nextButton = findViewById(R.id.next_button);
        nextButtonText = findViewById(R.id.next_button_text);
        languagesListview = findViewById(R.id.language_choose_listview);
        hintText = findViewById(R.id.language_choose_textview);

        adapter = new LangAdapter(LanguageChooseActivity.this,adapterList);
        languagesListview.setAdapter(adapter);
        populateAsNative();


    }

    @Override
    protected void onStart() {
        super.onStart();
        //load languages from server.
        if(nativeList == null || nativeList.size() == 0) {
            final DialogFragment d = LoadingDialog.show(LanguageChooseActivity.this);
            WApp.inst.processor.getAvailableLanguages(new IMessageReceived<GetAvailableLanguages.Response>() {
                @Override
                public void onMessageReceived(GetAvailableLanguages.Response response) {
                    d.dismiss();
                    // All three lists receive the same languages. adapterList is what the list
                    // view shows; the target list is narrowed later in populateAsTarget.
                    nativeList.addAll(response.languages);
                    targetList.addAll(response.languages);
                    adapterList.addAll(response.languages);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int statusCode, WResponse.Error message) {
                    d.dismiss();
                    Toast.makeText(LanguageChooseActivity.this, message.message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * on back press action - in the native phase we go back to registration, in the target phase
     * pressing back will take us back to native phase
     */
    @Override
    public void onBackPressed() {
        // Phase 0 goes back to registration without calling super, so this activity is not
        // finished here. Phase 1 only returns to the native list.
        if(where == 0){
            ActivityUtils.startActivity(LanguageChooseActivity.this, RegisterActivity.class);
        }else{
            populateAsNative();
        }
    }

    /**
     * native language phase, flush out list with native languages and enable/disable button
     */
    private void populateAsNative(){
        where = 0;
        //flag native and set texts on buttons
        hintText.setText(Html.fromHtml(getString(R.string.choose_native_language)));
        nextButtonText.setText(R.string.next);
        // adapterLang holds the highlighted row for the current phase. Restoring it from
        // nativeLang keeps the earlier pick checked when returning from the target phase.
        adapterLang = nativeLang;
        adapterList.clear();
        adapterList.addAll(nativeList);
        adapter.notifyDataSetChanged();

        //check for active/inactive buttons
        if(nativeLang == null){
            ViewUtils.makeViewInActive(nextButton);
        }else{
            ViewUtils.makeViewActive(nextButton);
        }

        // Each phase swaps in its own click listener, so the one next button either advances to
        // the target phase or registers.
        nextButton.setOnClickListener(onNativeClick);
    }

    /**
     * target phase, remove native-target language from target selection phase,
     * flush out listview and enable/disable button
     */
    private void populateAsTarget(){
        where = 1;

        //flag target and set texts on buttons
        hintText.setText(Html.fromHtml(getString(R.string.choose_learning_language)));
        nextButtonText.setText(R.string.lets_go);
        // A target kept from an earlier pass is dropped when it has become the native language.
        if(targetLang != null && targetLang.id == nativeLang.id){
            targetLang = null;
        }
        adapterLang = targetLang;
        // The target list is rebuilt from nativeList on every entry, so choosing a different
        // native language after going back never leaves an earlier exclusion behind. For example,
        // natives [A(1), B(2), C(3)] with native B give targets [A, C].
        targetList.clear();
        targetList.addAll(nativeList);
        Iterator<Language> itr = targetList.iterator();
        //remove same languages in target list
        while(itr.hasNext()){
           Language targ = itr.next();
            // Languages are compared by id, not by reference. This needs nativeLang to be set,
            // which onNativeClick does just before calling here.
            if(targ.id == nativeLang.id){
                itr.remove();
            }
        }
        adapterList.clear();
        adapterList.addAll(targetList);
        adapter.notifyDataSetChanged();

        //check for active/inactive buttons
        if(targetLang == null){
            ViewUtils.makeViewInActive(nextButton);
        }else{
            ViewUtils.makeViewActive(nextButton);
        }

        nextButton.setOnClickListener(onTargetClick);
    }

    /**
     * next clicked, pick native language, save in local native language, flag it as picked
     * and call refresh method
     */
    View.OnClickListener onNativeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nativeLang = adapterLang;
           populateAsTarget();
        }
    };

    /**
     * next clicked, pick target language, save in local target language and
     * do final registration to server
     */
    View.OnClickListener onTargetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            targetLang = adapterLang;
            User u = WApp.inst.registrationUser;
            u.mainLanguageId = nativeLang.id;
            u.targetLanguageId = targetLang.id;
            // Non-null registrationData selects the social registration path; otherwise a normal
            // registration is sent.
            if(WApp.inst.registrationData != null){
                socialRegistration(u,WApp.inst.registrationData);
            }else{
                normalRegistration(u);
            }
        }
    };

    /**
     * Activation for normal registration proccess
     */
    private void normalRegistration(final User user){
        final DialogFragment d = LoadingDialog.show(LanguageChooseActivity.this);
        WApp.inst.processor.registerUser(user,
                new IMessageReceived<Register.Response>() {
                    @Override
                    public void onMessageReceived(Register.Response response) {
                        d.dismiss();
                        // The pending registration user is cleared only on success. After an error
                        // it is kept, so the user can retry.
                        WApp.inst.deleteUser();
                        Toast.makeText(LanguageChooseActivity.this,R.string.success_registration_normal, Toast.LENGTH_LONG).show();
                        logRegisterEvent(user.name);
                        ActivityUtils.startActivity(LanguageChooseActivity.this,LoginActivity.class);
                    }

                    @Override
                    public void onError(int statusCode, WResponse.Error message) {
                        d.dismiss();
                        // On error, the server's own message is shown instead of a fixed string.
                        Toast.makeText(LanguageChooseActivity.this, message.message,Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Activation for social registration process
     */
    private void socialRegistration(final User user, final SocialHelper.LoginData data){

        final DialogFragment d = LoadingDialog.show(LanguageChooseActivity.this);
        WApp.inst.processor.socialRegisterUser(data, user, new IMessageReceived<SocialRegister.Response>() {
            @Override
            public void onMessageReceived(SocialRegister.Response response) {
                d.dismiss();
                WApp.inst.deleteUser();
                // The provider data is saved only after the server accepts the social
                // registration.
                WApp.inst.preffs.saveProviderId(data.providerId);
                WApp.inst.preffs.saveProvider(data.provider);
                WApp.inst.preffs.saveEmail(data.email);
                Toast.makeText(LanguageChooseActivity.this, R.string.success_registration_social, Toast.LENGTH_LONG).show();
                logRegisterEvent(data.name);
                ActivityUtils.startActivity(LanguageChooseActivity.this,LoginActivity.class);
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
            d.dismiss();
                Toast.makeText(LanguageChooseActivity.this,message.message,Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * method for logging event for registered user with event logger
     */
    private void logRegisterEvent(String name)
    {
        LogEventsHelper.logEvent(getApplicationContext(), LogEventsHelper.Event.REGISTERED,LogEventsHelper.getRegisteredData(name));
    }

    /**
     * simple adapter for populating the listview
     */
    private class LangAdapter extends ArrayAdapter<Language>
    {

        public LangAdapter(Context context,ArrayList<Language> objects) {
            // Resource 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and only its contents are rebound.
            if(convertView == null){
                convertView = View.inflate(getContext(),R.layout.list_item_language, null);
            }
            final Language l =  getItem(position);
            LinearLayout container = convertView.findViewById(R.id.list_item_language_container);
            ImageView flag = convertView.findViewById(R.id.list_item_language_icon);
            ImageView check = convertView.findViewById(R.id.list_item_language_check);
            TextView name = convertView.findViewById(R.id.list_item_language_name);

            name.setText(l.name);
            flag.setImageResource(LanguageUtils.getDrawableForLanguage(l.id));

            //active or not
            check.setVisibility(areEqual(l)?View.VISIBLE:View.INVISIBLE);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row makes it the selection and redraws all rows so only one shows
                    // a check. The button is enabled because a choice now exists.
                    adapterLang = l;
                    adapter.notifyDataSetChanged();
                    ViewUtils.makeViewActive(nextButton);
                }
            });
            return convertView;
        }

        private boolean areEqual(Language l)
        {
            // Equality is by id, so the same language from a freshly loaded list still matches.
            if(adapterLang != null && adapterLang.id == l.id){
                return true;
            }
            return false;
        }
    }
}
