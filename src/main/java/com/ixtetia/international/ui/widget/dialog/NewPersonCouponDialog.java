/*
 * Shows a full-screen coupon dialog that outside touches cannot close, with two actions. The
 * rel_cancel layout just dismisses. The view_go_personal view calls
 * NewPersonCouponListener.goToPersonal when a listener is set and then dismisses. Clicks are wired
 * in onCreate, so the listener may be set at any time before a click.
 */
package com.ixtetia.international.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtetia.international.R;
import com.ixtetia.international.ui.widget.listener.NewPersonCouponListener;

public class NewPersonCouponDialog extends Dialog implements View.OnClickListener{

    private RelativeLayout cancelView;
    private View personalView;

    private NewPersonCouponListener couponListener;

    public NewPersonCouponDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public void setCouponListener(NewPersonCouponListener listener){
        couponListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_person_coupon);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews(){
        // The cast requires rel_cancel to be a RelativeLayout in dialog_new_person_coupon; the
        // other target can be any View.
        cancelView = (RelativeLayout) findViewById(R.id.rel_cancel);
        personalView = findViewById(R.id.view_go_personal);

        cancelView.setOnClickListener(this);
        personalView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rel_cancel:
                dismiss();
                break;
            case R.id.view_go_personal:
                // The listener runs before dismiss, while the dialog is still showing; the back
                // key can still close the dialog, since only outside touches are disabled.
                if(couponListener != null){
                    couponListener.goToPersonal();
                }
                dismiss();
                break;
        }
    }
}
