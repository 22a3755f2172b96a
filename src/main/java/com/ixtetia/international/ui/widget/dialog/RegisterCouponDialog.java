/*
 * Shows a full-screen coupon dialog that invites the user to register and that outside touches
 * cannot close. The rel_cancel layout only dismisses it. The view_register view first calls
 * RegisterCouponListener.goToRegister, when one was set, and then dismisses. The listener is
 * looked up at click time, so setRegisterListener works before or after show.
 */
package com.ixtetia.international.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtetia.international.R;
import com.ixtetia.international.ui.widget.listener.RegisterCouponListener;

public class RegisterCouponDialog extends Dialog implements View.OnClickListener{

    private RelativeLayout cancelView;
    private View registerView;

    private RegisterCouponListener registerListener;

    public RegisterCouponDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public void setRegisterListener(RegisterCouponListener registerListener){
        this.registerListener = registerListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register_coupon);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews(){
        // rel_cancel must be a RelativeLayout in dialog_register_coupon for the cast to succeed;
        // view_register can be any View.
        cancelView = (RelativeLayout) findViewById(R.id.rel_cancel);
        registerView = findViewById(R.id.view_register);

        cancelView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rel_cancel:
                dismiss();
                break;
            case R.id.view_register:
                // The listener is optional, and the dialog closes whether or not one is set; the
                // back key also still closes it.
                if(registerListener != null){
                    registerListener.goToRegister();
                }
                dismiss();
                break;
        }
    }
}
