/*
 * Lists the current user's libraries that were obtained by QR code, sorted, and either opens or
 * downloads each one. Tapping a row opens the group list if the library exists locally, and
 * otherwise requests it again with its stored QR code. The QR button starts a ZXing scan whose
 * result reaches makeRequest through onActivityResult and checkScanningResult. On success
 * makeRequest inserts the returned records and refreshes the list. An unpaid-QR error opens
 * BuyQRCodeDialog, whose qrPayed callback retries the request. A long press deletes a local
 * library's data on a background task.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetUserLibrary;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.UserLibraryDownloadInfo;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.BuyQRCodeDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.CompareUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyLibrariesFragment extends UIFragment implements BuyQRCodeDialog.IQR {

    /**
     * onError compares the server's error text to this string exactly; any other message is shown
     * as a toast.
     */
    public static String QR_NOT_PAYED_ERROR = "This QR is not paid.";

    /**
     * The adapter's backing list, refilled in place by populateData.
     */
    ArrayList<UserLibraryDownloadInfo> libraries = new ArrayList<>();
    ListView list;
    LibraryAdapter adapter;
    View qrButton;
    /**
     * The last non-null mode from onShown; it is forwarded to the group screen and back to
     * SetWordsFragment.
     */
    SetWordsFragment.Modes mode;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SET_WORDS_MY_LIBRARY), container, false);
        list = view.findViewById(R.id.library_choose_listview);
        qrButton = view.findViewById(R.id.qr_button);

        adapter = new LibraryAdapter(getActivity(), libraries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onNormalClick);
        list.setOnItemLongClickListener(onLongClick);
        qrButton.setOnClickListener(onQRClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);
        if (data != null) {
            mode = (SetWordsFragment.Modes) data;
        }
        // The list is rebuilt on every show, so downloads and deletions appear.
        populateData();
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showSetWordsFragment(mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results not from the scanner, and a result without
        // contents for a cancelled scan; checkScanningResult ignores both.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        checkScanningResult(scanningResult);
    }

    View.OnClickListener onQRClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
            scanIntegrator.initiateScan();
        }
    };

    AdapterView.OnItemClickListener onNormalClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            UserLibraryDownloadInfo info = adapter.getItem(position);
            // Rows without local data are downloaded again with their stored qrCode. Existing ones
            // open the group list with isFromUserLibraries set.
            if (!Library.isUserLibraryExisting(info.libraryId, info.userId)) {
                makeRequest(info.qrCode);
            } else {
                Library lib = Library.getLibraryByInfo(info.libraryId, info.userId);
                GroupFragmentData data = new GroupFragmentData();
                data.lib = lib;
                data.mode = mode;
                data.isFromUserLibraries = true;
                ((MainActivity) getActivity()).showByGroupFragment(data);
            }
        }
    };

    AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
            UserLibraryDownloadInfo info = adapter.getItem(position);
            // Only libraries present locally offer deletion. Returning true in every case consumes
            // the long press, so no normal click fires as well.
            if (Library.isUserLibraryExisting(info.libraryId, info.userId)) {
                WDialog.show(getActivity(), getString(R.string.dialog_delete_user_library), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Void>() {
                            LoadingDialog d;
                            @Override
                            protected void onPreExecute() {
                                d = LoadingDialog.show(getActivity());
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Deletion runs off the main thread. The loading dialog opens
                                // before it, and on the main thread afterwards the dialog is
                                // dismissed and the list refreshed.
                                LearningHelper.deleteUserLibraryRelatedData(info.libraryId);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if (d != null) {
                                    d.dismiss();
                                }
                                populateData();
                            }
                        }.execute();
                    }
                }, null);
            }
            return true;
        }
    };

    private void checkScanningResult(IntentResult result) {
        if (result != null && result.getContents() != null) {
            // The raw scan text is normalised by StringUtils.parseQrCode before it is used as the
            // request key.
            String qr = StringUtils.parseQrCode(result.getContents());
            makeRequest(qr);
        }
    }

    private void populateData() {
        libraries.clear();
        // Rebuilt from the stored download info for the logged-in user and ordered by
        // CompareUtils.compareUserLibrary.
        libraries.addAll(UserLibraryDownloadInfo.getAllByUserId(WApp.inst.user.id));
        Collections.sort(libraries, new Comparator<UserLibraryDownloadInfo>() {
            @Override
            public int compare(UserLibraryDownloadInfo lhs, UserLibraryDownloadInfo rhs) {
                return CompareUtils.compareUserLibrary(lhs, rhs);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void makeRequest(final String qr) {
        // The dialog is shown before the request and dismissed in every outcome branch.
        final LoadingDialog d = LoadingDialog.show(getActivity());
        WApp.inst.processor.getUserLibrary(qr, new IMessageReceived<GetUserLibrary.Response>() {
            @Override
            public void onMessageReceived(GetUserLibrary.Response response) {
                // If a library with this id already exists locally, nothing is inserted and only a
                // toast is shown.
                Library l = Library.getLibById(response.userLib.libraryId);
                if (l !=  null) {
                    d.dismiss();
                    Toast.makeText(getActivity(), R.string.library_already_exists, Toast.LENGTH_LONG).show();
                } else {
                    // Inserts the library, then its language link, then the download info. The
                    // download info carries the scanned qrCode so that a later tap on the row can
                    // request it again.
                    response.userLib.insert();
                    response.userLibLanguageId.insert();
                    response.userLibDownloadInfo.qrCode = qr;
                    UserLibraryDownloadInfo.performMerge(response.userLibDownloadInfo);
                    d.dismiss();
                    populateData();
                    // The sender passed here is the anonymous callback, not the fragment.
                    NotificationCenter.languageBought.notifyObservers(this, null);
                    LogEventsHelper.logEvent(getActivity(), LogEventsHelper.Event.QR_CODE_DOWNLOADED, LogEventsHelper.getQRGotData(response.userLib.libraryName, WApp.inst.user.name));
                }
            }

            @Override
            public void onError(int statusCode, WResponse.Error message) {
                d.dismiss();
                // Opens the purchase dialog for the same qr with this fragment as the IQR
                // callback; qrPayed then retries.
                if (message.message.equals(QR_NOT_PAYED_ERROR)) {
                    //not payed
                    BuyQRCodeDialog.show(getActivity(), qr, MyLibrariesFragment.this);
                } else {
                    Toast.makeText(getActivity(), message.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void qrPayed(String qrCode) {
        // Called by BuyQRCodeDialog after payment; it repeats the request for the paid code.
        makeRequest(qrCode);
    }

    private class LibraryAdapter extends ArrayAdapter<UserLibraryDownloadInfo> {
        public LibraryAdapter(Context context, ArrayList<UserLibraryDownloadInfo> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            UserLibraryDownloadInfo info = getItem(position);
            // The layout depends on whether the library exists locally, matching the tap behaviour
            // in onNormalClick.
            return Library.isUserLibraryExisting(info.libraryId, info.userId) ? populateAsNormal(info) : populateAsDownload(info);
        }

        private View populateAsNormal(UserLibraryDownloadInfo info) {
            // A new row is inflated on every call and convertView is not reused.
            View v = View.inflate(getContext(), R.layout.list_item_library, null);
            TextView name = v.findViewById(R.id.list_item_library_name);
            TextView counter = v.findViewById(R.id.list_item_counter);
            ImageView check = v.findViewById(R.id.check);
            check.setVisibility(View.INVISIBLE);
            // Shows selected over total words; 4 of 20 gives "4/20".
            counter.setText(countSelectedWords(info.libraryId));
            name.setText(info.libraryName);
            return v;
        }

        private View populateAsDownload(UserLibraryDownloadInfo info) {
            View v = View.inflate(getContext(), R.layout.list_item_library_download, null);
            TextView name = v.findViewById(R.id.list_item_library_name);
            ImageView check = v.findViewById(R.id.check);
            check.setVisibility(View.INVISIBLE);
            name.setText(info.libraryName);
            return v;
        }
    }

    private String countSelectedWords(int libId) {
        // The total comes from Library and the selected count from LearningHelper; the selected
        // count is printed first.
        int count = Library.getWordsCountInLibrary(libId);
        int selectedCount = LearningHelper.getWordsCount(libId);
        return String.format("%d/%d", selectedCount, count);
    }
}
