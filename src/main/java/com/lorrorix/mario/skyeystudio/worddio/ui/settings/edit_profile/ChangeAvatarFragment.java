/*
 * Lets the user choose, preview and upload a new avatar. imagePath is the working value shared by
 * every step. It is copied from the user on showing, replaced by a gallery pick's path in
 * onActivityResult, set to null by delete, and drawn by populateData as either a padded
 * placeholder or a circular image. Done uploads that path and writes it back to the user object
 * only when the upload succeeds.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.settings.edit_profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.utils.FileUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.ViewUtils;

public class ChangeAvatarFragment extends UIFragment {
    /**
     * Request code matched in onActivityResult to recognise the result of this fragment's image
     * pick.
     */
    private final int PICK_PHOTO_FOR_AVATAR = 99;
    View changeAvatarButton;
    View cancelAvatarButton;
    ImageView avatarImage;
    /**
     * Working copy of the avatar path; null or empty means no avatar and shows the placeholder.
     */
    String imagePath;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.CHANGE_AVATAR),
                container, false);
        changeAvatarButton = view.findViewById(R.id.change_avatar_button);
        cancelAvatarButton = view.findViewById(R.id.delete_avatar);
        avatarImage = view.findViewById(R.id.user_icon);

        changeAvatarButton.setOnClickListener(onChangeClick);
        cancelAvatarButton.setOnClickListener(onCancelClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        imagePath = WApp.inst.user.imagePath;
        populateData();
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showEditProfile();
    }

    @Override
    public void donePressed() {
        super.donePressed();
        //upload
        WApp.inst.imageProcessor.uploadAvatar(imagePath, new IMessageReceived<WResponse>() {
            // The user's path is replaced only on success. After a failed upload the user keeps
            // the old path while the preview still shows the new image.
            @Override
            public void onMessageReceived(WResponse response) {
                //successfully changed
                WApp.inst.user.imagePath = imagePath;
                Toast.makeText(getActivity(),
                        R.string.success_change_avatar, Toast.LENGTH_LONG).show();
            }

            // Only a toast is shown; imagePath is kept, so pressing done again retries the same
            // upload.
            @Override
            public void onError(int statusCode, WResponse.Error message) {
                Toast.makeText(getActivity(),
                        R.string.error_change_avatar, Toast.LENGTH_LONG).show();
            }
        });
    }

    View.OnClickListener onChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
        }
    };

    View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deleting changes only the working copy and preview; nothing is sent until done is
            // pressed.
            imagePath = null;
            populateData();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored, so the current imagePath and
        // preview stay as they were.
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), R.string.error_getting_image,
                        Toast.LENGTH_LONG).show();
                return;
            } else {
                Uri selectedImageUri = data.getData();
                // The returned content Uri is turned into the path string that the preview loader
                // and the upload both take.
                imagePath = FileUtils.getPath(getActivity(), selectedImageUri);
                populateData();
            }
        }

    }

    private void populateData() {
        if (StringUtils.isNullOrEmpty(imagePath)) {
            // The placeholder gets 16 pixels of padding on each side; a real image uses zero
            // padding so it fills the view.
            avatarImage.setPadding(16, 16, 16, 16);
            avatarImage.setImageResource(R.drawable.monkey_menu);
        } else {
            avatarImage.setPadding(0, 0, 0, 0);
            ViewUtils.loadCicleImage(getActivity(), avatarImage, imagePath);
        }
    }

}
