/*
 * Shows a dialog with the loading-dialog layout, using the message given at construction as its
 * title text and hiding that title when the message is empty. Cancel behaviour is fixed once, in
 * the constructor.
 */
package com.teldaza.hellohsk.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.utils.StringUtil;

public class HsDialog extends Dialog {

    private Context ctx;
    private String content;

    /**
     * Cancel flags are applied here, before the dialog is shown. The message is only stored here
     * and is bound to the view later, in onCreate.
     */
    public HsDialog(Context context, int themeResId, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, themeResId);
        this.ctx = context;
        this.content = msg;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(content);
        // An empty message sets the title view to GONE, so the dialog leaves no space for it.
        if(StringUtil.isEmpty(content)){
            findViewById(R.id.dialog_title).setVisibility(View.GONE);
        }else{
            findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.dialog_title)).setText(content);
        }
    }
}
