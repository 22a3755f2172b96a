/*
 * Lets the user enter a delivery address, or change one passed in with the isEdit extra. In edit
 * mode the stored province, city and area names are looked up in the ProvinceData tree; this sets
 * both the selected nodes and the picker indices, and the text fields are filled. The area picker
 * writes the same fields. The save button checks the form in order and posts it as request 12,
 * whose success closes the screen with RESULT_OK.
 */
package com.ixtetia.international.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.common.ApiUrls;
import com.ixtetia.international.common.RequestKeys;
import com.ixtetia.international.pay.IdCardUtil;
import com.ixtetia.international.pay.PasswordMaskUtil;
import com.ixtetia.international.pay.ProvinceData;
import com.ixtetia.international.pay.TextUtil;
import com.ixtetia.international.bean.Address;
import com.ixtetia.international.bean.Province;
import com.ixtetia.international.common.AppBaseActivity;
import com.ixtetia.international.ui.widget.ContainsEmojiEditText;
import com.ixtetia.international.ui.widget.dialog.AreaPicker;
import com.taldetor.basezkkj.utils.LogUtils;
import com.taldetor.basezkkj.common.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_address_add)
public class AddressAddActivity extends AppBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_name)
    private ContainsEmojiEditText nameEdit;

    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(R.id.et_idno)
    private ContainsEmojiEditText idNoEdit;

    @ViewInject(R.id.et_address_detail)
    private ContainsEmojiEditText addressDetailEdit;

    @ViewInject(R.id.tv_address)
    private TextView areaText;

    @ViewInject(R.id.cb_defalut)
    private CheckBox defaultCheckBox;

    /**
     * The three chosen levels of the region tree; save refuses to post while any of them is null.
     */
    private Province selectedProvince;
    private Province selectedCity;
    private Province selectedArea;
    private Address address;
    private LinearLayout container;
    /**
     * Positions in the province, city and area lists where the picker opens; 0 opens at the first
     * entries when nothing is chosen yet.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int areaIndex = 0;
    private boolean isEdit=false;
    /**
     * Id of the address being edited, sent only in edit mode.
     */
    private long addressId =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle(getString(R.string.delivery_address));
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        address = (Address) getIntent().getSerializableExtra("address");
        // Edit mode needs both the flag and an Address; with either missing, the form starts empty
        // as a new address.
        if (isEdit && address != null) {
            addressId = address.getId();
            fillAddress();
        }
    }

    private void fillAddress() {
        PasswordMaskUtil.hidePassword(idNoEdit);
        // Each level is matched by name against the Address, and its index is stored as soon as it
        // matches. The selected nodes and the area text are set only when all three levels match.
        // If the province and city match but the area does not, provinceIndex and cityIndex still
        // point there, the selection stays null, and saving asks for an area.
        if (ProvinceData.get() != null) {
            for (int i = 0; i < ProvinceData.get().getList().size(); i++) {
                Province p = ProvinceData.get().getList().get(i);
                if (p.getCityname().equals(address.getProvince())) {
                    provinceIndex = i;
                    if (p.getList() != null && p.getList().size() > 0) {
                        for (int j = 0; j < p.getList().size(); j++) {
                            Province c = p.getList().get(j);
                            if (c.getCityname().equals(address.getCity())) {
                                cityIndex = j;
                                if (c.getList() != null && c.getList().size() > 0) {
                                    for (int z = 0; z < c.getList().size(); z++) {
                                        Province a = c.getList().get(z);
                                        if (a.getCityname().equals(address.getArea())) {
                                            areaIndex = z;
                                            selectedProvince = p;
                                            selectedCity = c;
                                            selectedArea = a;
                                            areaText.setText(selectedProvince.getCityname() + selectedCity.getCityname() + selectedArea.getCityname());
                                            break;
                                        }
                                    }
                                }
                                // Stops scanning cities after the first name match, whether or not
                                // an area was found under it.
                                break;
                            }
                        }
                    }

                    break;
                }
            }
        }

        addressDetailEdit.setText(address.getAddress());
        nameEdit.setText(address.getName());
        phoneEdit.setText(address.getMobile());
        idNoEdit.setText(address.getIdentityCard());
        // Only a default flag of 1 ticks the box.
        if (address.getDefaultValue() == 1) {
            defaultCheckBox.setChecked(true);
        } else {
            defaultCheckBox.setChecked(false);
        }

    }

    @Event(R.id.rl_chose_area)
    private void onrl_chose_areaClick(View view) {

        AreaPicker choseCityDialog = new AreaPicker(this, ProvinceData.get(), new AreaPicker.OnConfirmListener() {
            @Override
            public void onConfirm(int provinceIndex, int cityIndex, int areaIndex) {
                LogUtils.log("chosecity", ProvinceData.get().getList().get(provinceIndex).getCityname() + "--" + ProvinceData.get().getList().get(provinceIndex).getList().get(cityIndex).getCityname());
                // The picker's indices are walked down the same tree to get each node. They are
                // then stored so the next opening starts at this choice.
                selectedProvince = ProvinceData.get().getList().get(provinceIndex);
                selectedCity = selectedProvince.getList().get(cityIndex);
                selectedArea = selectedCity.getList().get(areaIndex);
                areaText.setText(selectedProvince.getCityname() + selectedCity.getCityname() + selectedArea.getCityname());
                AddressAddActivity.this.provinceIndex = provinceIndex;
                AddressAddActivity.this.cityIndex = cityIndex;
                AddressAddActivity.this.areaIndex = areaIndex;
            }
        });
        choseCityDialog.show(getString(R.string.selected_areas), provinceIndex, cityIndex, areaIndex);
    }

    @Event(R.id.tv_save)
    private void ontv_saveClick(View view){
        ActivityStack.hideKeyboard(view);
        String addressStr = addressDetailEdit.getText().toString();
        String mobileStr = phoneEdit.getText().toString();
        String nameStr = nameEdit.getText().toString();
        // The ID number is upper-cased before it is checked and sent.
        String idNoStr = idNoEdit.getText().toString().toUpperCase();
        // Checks run in this order, and the first failure shows its toast and stops: name,
        // non-empty phone, the ID number only when one was typed, all three region levels, then
        // the detail text.
        if (!TextUtil.isValidChineseName(nameStr)) {
            showToast(getString(R.string.toast_49));
            return;
        }
        if (TextUtils.isEmpty(mobileStr)) {
            showToast(getString(R.string.toast_23));
            return;
        }

        if (!TextUtils.isEmpty(idNoStr) && !IdCardUtil.isValidIdCard(idNoStr)) {
            showToast(getString(R.string.toast_18));
            return;
        }
        if (selectedProvince == null || selectedCity == null || selectedArea == null) {
            showToast(getString(R.string.toast_24));
            return;
        }

        if (TextUtils.isEmpty(addressStr)) {
            showToast(getString(R.string.toast_25));
            return;
        }
        Map<String,Object> map =new HashMap<>();
        map.put(RequestKeys.contactorKey, nameStr);
        map.put(RequestKeys.mobileKey, mobileStr);
        map.put(RequestKeys.idNumKey, idNoStr);
        map.put(RequestKeys.provinceKey, selectedProvince.getCityname());
        map.put(RequestKeys.cityKey, selectedCity.getCityname());
        map.put(RequestKeys.areaKey, selectedArea.getCityname());
        map.put(RequestKeys.addressKey, addressStr);

        // The default flag is sent as 1 or 0.
        if (defaultCheckBox.isChecked()) {
            map.put(RequestKeys.isDefaultKey, 1);
        } else {
            map.put(RequestKeys.isDefaultKey, 0);
        }
        // The id is added only when editing; a new address is posted without it.
        if (isEdit) {
            map.put(RequestKeys.idKey, addressId);
        }
        doPost(ApiUrls.addressSaveUrl, map, 12);
    }

    @Override
    protected void handleSuccess(int requestId, String result) {
        super.handleSuccess(requestId, result);
        if (requestId == 12) {
            showToast(getString(R.string.save_address_successfully));
            // AddressManagerActivity reloads its list on any result other than cancel.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_id_toast:
                container.setVisibility(View.GONE);
                break;
            case R.id.tv_confirm:
                container.setVisibility(View.GONE);
                break;
        }
    }

}
