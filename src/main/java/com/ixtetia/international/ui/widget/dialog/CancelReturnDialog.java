/*
 * Asks the user to confirm withdrawing a return request in a full-screen dialog that ignores
 * outside touches. Tapping yes calls CancelReturnListener.cancelApplyReturn, if a listener is set,
 * and then closes the dialog; tapping no just closes it. The click handlers are wired in onCreate,
 * and the listener field is read only when a click happens.
 */
package com.ixtetia.international.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.ui.widget.listener.CancelReturnListener;

public class CancelReturnDialog extends Dialog implements View.OnClickListener{

    private TextView yesView;
    private TextView noView;

    private CancelReturnListener cancelReturnListener;

    public CancelReturnDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public void setCancelReturnListener(CancelReturnListener cancelReturnListener){
        this.cancelReturnListener = cancelReturnListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_order_return);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Both ids must exist in dialog_cancel_order_return; the lookups run only after setContentView
     * in onCreate.
     */
    private void initViews() {
        yesView = (TextView) findViewById(R.id.tv_yes);
        noView = (TextView) findViewById(R.id.tv_no);

        yesView.setOnClickListener(this);
        noView.setOnClickListener(this);
    }

    private void confirm(){
        if(cancelReturnListener != null){
            cancelReturnListener.cancelApplyReturn();
        }
        dismiss();
    }

    /**
     * Replaces Dialog.cancel() with a plain dismiss, so the back key closes the dialog without
     * running an OnCancelListener.
     */
    public void cancel(){
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_yes:
                confirm();
                break;
            case R.id.tv_no:
                cancel();
                break;
        }
    }
}
