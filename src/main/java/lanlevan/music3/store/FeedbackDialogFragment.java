/*
 * Builds a feedback dialog from a custom layout in which a smiley rating decides what the OK
 * button does. The smiley listener keeps isGo current; OK always dismisses and, only when isGo is
 * set, calls GooglePlayerUtil.goToGooglePlay and then stores a flag so isShowFeedbackDialog
 * reports false from then on. Cancel only dismisses. The two static helpers share the
 * "customSetting" preferences file and its "isShowFeedbackDialog" key.
 */
package lanlevan.music3.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.lanlevan.prodownloader.sd.R;
import com.hsalf.smileyrating.SmileyRating;

public class FeedbackDialogFragment extends DialogFragment {

    private RatingBar ratingBar;
    SmileyRating smileyRating;
    /**
     * Follows the last smiley picked: true while it is four or more.
     */
    boolean isGo = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The null parent means root layout params in dialog_feedback are not applied here; the
        // AlertDialog supplies the container once setView runs.
        View view =  inflater.inflate(R.layout.dialog_feedback, null);

        ratingBar = view.findViewById(R.id.b_rating_bar);
        smileyRating = view.findViewById(R.id.smile_rating);
        smileyRating.setSmileySelectedListener(new SmileyRating.OnSmileySelectedListener() {
            @Override
            public void onSmileySelected(SmileyRating.Type type) {
                // a rating of 4 or more sends the user to the store
                isGo = type.getRating() >= 4;
            }
        });

        builder.setView(view);

        // The dialog is created before the buttons are wired so both click lambdas can capture it
        // and dismiss it themselves, since this layout's buttons are not dialog buttons.
        final AlertDialog dialog = builder.create();

        Button ok;
        Button cancel;

        ok = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);


        ok.setOnClickListener(v -> {
            dialog.dismiss();
            // Example: picking smiley rating 3 leaves isGo false, so OK only closes; picking 5
            // then OK opens the store and also turns the prompt off for good.
            if (isGo) {
                GooglePlayerUtil.goToGooglePlay(getActivity(), "com.lanlevan.prodownloader.sd");
                neverShowFeedbackDialog(getActivity());
            }
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void neverShowFeedbackDialog(Context context) {
        SharedPreferences preference = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("isShowFeedbackDialog", false);
        editor.apply();
    }
    public static boolean isShowFeedbackDialog(Context context) {
        SharedPreferences preference = context.getSharedPreferences("customSetting", Context.MODE_PRIVATE);
        // Defaults to true, so the dialog counts as wanted until neverShowFeedbackDialog has
        // written false.
        return preference.getBoolean("isShowFeedbackDialog", true);
    }

}
