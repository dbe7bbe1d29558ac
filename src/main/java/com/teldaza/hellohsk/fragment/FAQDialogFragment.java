/*
 * Shows a help dialog built from the practice_faq_dialog layout and keeps the hosting
 * LessonDetailActivity informed: its isTipDialogShowedUp flag is set true each time the fragment
 * resumes and false once the dialog is dismissed, when the activity's player is also released.
 * Both callbacks cast getActivity() to LessonDetailActivity, so any other host activity throws a
 * ClassCastException.
 */
package com.teldaza.hellohsk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;

public class FAQDialogFragment extends DialogFragment {
    
    public static FAQDialogFragment newInstance() {
        FAQDialogFragment frag = new FAQDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), R.style.holo_light_dialog));
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.practice_faq_dialog, null);
        AlertDialog alertDialog = dialogBuilder.create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog edge to edge.
        alertDialog.setView(view,0,0 ,0,0);
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // set from FAQDialogFragment
        ((LessonDetailActivity)getActivity()).isTipDialogShowedUp = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((LessonDetailActivity)getActivity()).releasePlayer();
        // set from FAQDialogFragment
        ((LessonDetailActivity)getActivity()).isTipDialogShowedUp = false;
    }
}
