/*
 * Feeds a list of shipping addresses into an AdapterView for the address manager screen. Each row
 * shows name, phone, a joined address line and a default-address check icon. Its edit, delete and
 * default controls route back to the owning AddressManagerActivity, which opens the editor or
 * calls its own delete and setDefault methods. The adapter keeps the caller's list reference
 * instead of copying it, so count and rows follow that list, and the caller must refresh the
 * adapter after changing it.
 */
package com.ixtetia.international.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetia.international.R;
import com.ixtetia.international.bean.Address;
import com.ixtetia.international.ui.act.AddressAddActivity;
import com.ixtetia.international.ui.act.AddressManagerActivity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private AddressManagerActivity activity;
    /**
     * Shared with the caller; getCount and every click handler read it at the moment they run.
     */
    private List<Address> addresses;

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    public AddressAdapter(AddressManagerActivity activity, List<Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    public Address getAddress(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an address when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_address, null);
            holder = new AddressViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.editView = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.defaultButton = (Button) convertView.findViewById(R.id.btn_defalut);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        final Address row = getAddress(position);
        holder.nameView.setText(row.getName());
        holder.phoneView.setText(row.getMobile());
        // The four parts are joined with no separator, so province A, city B, area C and street D
        // appear as ABCD.
        holder.addressView.setText(row.getProvince() + row.getCity() + row.getArea() + row.getAddress());
        // Only a default value of exactly 1 gets the selected check icon; any other value shows
        // the unselected one.
        if (row.getDefaultValue() == 1) {
            holder.defaultButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.check_box_sel, 0, 0, 0);
        } else {
            holder.defaultButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.check_box_nor, 0, 0, 0);
        }
        // Listeners are replaced on every bind so that a recycled row never acts on the address it
        // showed before. Each listener calls addresses.get(position) at click time rather than
        // using the row captured here.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddressAddActivity.class);
                // Opens the add screen in edit mode. Address must be Parcelable or Serializable
                // for this putExtra overload, and the result returns under the ADDRESS_DETAIL
                // request code.
                intent.putExtra("isEdit", true);
                intent.putExtra("address", addresses.get(position));
                activity.startActivityForResult(intent, AddressManagerActivity.ADDRESS_DETAIL);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.delete(addresses.get(position));
            }
        });
        holder.defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setDefault(addresses.get(position));
            }
        });
        return convertView;
    }


    static class AddressViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        TextView editView;
        TextView deleteView;
        Button defaultButton;
    }
}
