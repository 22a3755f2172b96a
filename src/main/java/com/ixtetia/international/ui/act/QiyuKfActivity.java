/*
 * Opens the Unicorn customer-service screen when launched with the Unicorn notification extra,
 * passing a consult source and a back label, and finishes immediately in every case.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.ixtetia.international.R;
import com.ixtetia.international.common.AppBaseActivity;

public class QiyuKfActivity  extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            ConsultSource source = new ConsultSource("", getString(R.string.hbg_customer_service), "");
            Unicorn.openServiceActivity(this, getString(R.string.back), source);
            // The launch intent is replaced with an empty one so getIntent no longer carries the
            // notification extra.
            setIntent(new Intent());
        }
        finish();
    }
}
