/*
 * Lists the user's delivery addresses and lets them be added, deleted or made default, or picked
 * when the screen is opened with choseFlag 1. Delete and set-default each ask for confirmation,
 * then post request 13 or 71. Their success, like a non-cancelled return from the add screen,
 * clears the list and requests it again as request 6. Leaving by the back button or the ib_back
 * view returns RESULT_OK, telling whether the previously selected address was deleted and giving
 * that address if it is still listed.
 */
package com.ixtetia.international.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixtetia.international.R;
import com.ixtetia.international.bean.Address;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.ExtraKeys;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.ui.adapter.AddressAdapter;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.basezkkj.common.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_address_manager)
public class AddressManagerActivity extends AppBaseActivity {
    /**
     * Request code for AddressAddActivity; its result triggers a reload.
     */
    public static final int ADDRESS_DETAIL = 101;

    @ViewInject(R.id.list_view)
    private ListView listView;

    private AddressAdapter addressAdapter;
    private List<Address> addressList;
    /**
     * Id of the address the caller had selected, or 0 when none was passed.
     */
    private long selectedId;
    /**
     * Becomes true once the address with selectedId is deleted, and then stays true.
     */
    private boolean addressChanged;
    /**
     * Id of the last address sent for deletion, compared with selectedId when request 13 succeeds.
     */
    private long deletingId;
    /**
     * 1 turns a row tap into picking that address; any other value ignores taps.
     */
    private int choseFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.delivery_address));
        choseFlag = getIntent().getIntExtra("choseFlag", -1);
        selectedId = getIntent().getLongExtra(ExtraKeys.addressIdExtraKey, 0);
        // initList runs first so that addressList exists when the reply to request 6 is appended.
        initList();
        getAddressList();
    }

    @Override
    public void viewOnClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The selected address is looked up in the current list, so after it is deleted only the
     * changed flag is returned, with no address extra.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(ExtraKeys.deleteLastPageAddressKey, addressChanged);
        if (addressList != null) {
            for (Address address : addressList) {
                if (selectedId == address.getId()) {
                    intent.putExtra("address", address);
                    break;
                }
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initList() {
        addressList = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, addressList);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking returns RESULT_OK with the tapped Address and closes the screen; this
                // path skips finishWithResult, so no changed flag is sent.
                if (choseFlag == 1) {
                    Intent data = new Intent();
                    data.putExtra("address", addressList.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

    }

    @Event(R.id.btn_add)
    private void onbtn_addClick(View view) {
        startActivityForResult(new Intent(this, AddressAddActivity.class), ADDRESS_DETAIL);
    }

    public void getAddressList() {
        Map<String, Object> map = new HashMap<>();
        doPost(ApiUrls.addressQueryUrl, map, 6);
    }

    public void delete(final Address address) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(getString(R.string.prompt));
        dialog.setMessage(getString(R.string.sure_delete));
        dialog.addLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addRightButton(getString(R.string.determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, Object> map = new HashMap<>();
                map.put(RequestKeys.idKey, address.getId());
                // deletingId is recorded as the request is sent, so the success handler knows
                // which address went.
                deletingId = address.getId();
                doPost(ApiUrls.addressDelUrl, map, 13);
            }
        });
    }

    public void setDefault(final Address address) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(getString(R.string.prompt));
        dialog.setMessage(getString(R.string.set_as_default_address));
        dialog.addLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addRightButton(getString(R.string.determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Map<String, Object> map = new HashMap<>();
                map.put(RequestKeys.idKey, address.getId());
                doPost(ApiUrls.addressSetDefaultUrl, map, 71);
            }
        });
    }


    @Override
    protected void handleSuccess(int requestId, String json) {
        super.handleSuccess(requestId, json);
        if (requestId == 6) {
            RespData<List<Address>> respData = JSON.parseObject(json, new TypeReference<RespData<List<Address>>>() {
            });
            // The reply is appended, which is why every reload clears addressList first. An empty
            // or missing list still refreshes the adapter, so after a clear no rows are shown.
            if (respData.getList() != null && respData.getList().size() > 0) {
                addressList.addAll(respData.getList());
            }
            addressAdapter.notifyDataSetChanged();
        } else if (requestId == 13) {
            // For example, with selectedId 42, deleting 42 sets the flag, while deleting 7 leaves
            // it as it was.
            if (!addressChanged && deletingId == selectedId) {
                addressChanged = true;
            }
            showToast(getString(R.string.toast_26));
            addressList.clear();
            getAddressList();
        } else if (requestId == 71) {
            showToast(getString(R.string.toast_27));
            addressList.clear();
            getAddressList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for ADDRESS_DETAIL that are not cancelled reload the list.
        if (resultCode != RESULT_CANCELED && requestCode == ADDRESS_DETAIL) {
            addressList.clear();
            getAddressList();
        }
    }
}
