/*
 * Builds the app's AlertDialogs. Every show overload ends in create, which adds only the buttons
 * whose text is non-null, recolors both buttons once shown, and makes the dialog non-cancelable.
 * showEnjoyAppDialog chains them into a yes/no "enjoy" question. Yes leads to a rate prompt that
 * opens the store listing, and no leads to a feedback prompt that opens a web page. The follow-up
 * prompts' negative buttons have null listeners, so they only close.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.lorrorix.mario.skyeystudio.worddio.R;

public class WDialog {

    public static void showEnjoyAppDialog(final Context context) {
        final String enjoyApp = context.getString(R.string.enjoy_app);
        final String rateApp = context.getString(R.string.rate_app);
        final String feedback = context.getString(R.string.give_feedback);

        DialogInterface.OnClickListener posRateApp = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store as its own task and keep it out of the history stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // If no app handles the market scheme, the same package id is opened as a web
                // store page instead.
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        };

        DialogInterface.OnClickListener posFeedback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lingo-app.example/faq")));
            }
        };

        DialogInterface.OnClickListener posEnjoyApp = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                show(context, rateApp, posRateApp, null);
            }
        };

        DialogInterface.OnClickListener negEnjoyApp = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                show(context, feedback, posFeedback, null);
            }
        };

        show(context, enjoyApp, posEnjoyApp, negEnjoyApp);
    }

    /**
     * One-button form: the positive text is "okay" and the negative text is null, so create adds
     * no negative button.
     */
    public static void show(Context context, CharSequence message, DialogInterface.OnClickListener posClick) {
        show(context, message, context.getString(R.string.okay), null, posClick, null);
    }

    /**
     * Yes/no form; passing a null negClick still shows "no", which then just closes the dialog.
     */
    public static void show(Context context, CharSequence message, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        create(context, message, context.getText(R.string.yes), context.getText(R.string.no), posClick, negClick);
    }

    public static void show(Context context, CharSequence message, CharSequence posButtonText, CharSequence negButtonText, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        create(context, message, posButtonText, negButtonText, posClick, negClick);
    }

    private static void create(final Context context, CharSequence message, CharSequence posButtonText, CharSequence negButtonText, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        if (posButtonText != null) {
            builder.setPositiveButton(posButtonText, posClick);
        }

        if (negButtonText != null) {
            builder.setNegativeButton(negButtonText, negClick);
        }

        final AlertDialog dialog = builder.create();
        // Buttons can only be fetched after the dialog is shown, so the color is applied in the
        // show listener rather than on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                negativeButton.setTextColor(ContextCompat.getColor(context, R.color.worddio_background_color_main));
                positiveButton.setTextColor(ContextCompat.getColor(context, R.color.worddio_background_color_main));
            }
        });

        // Back presses and outside taps are ignored, so the user must press one of the buttons to
        // close it.
        dialog.setCancelable(false);

        dialog.show();
    }
}
