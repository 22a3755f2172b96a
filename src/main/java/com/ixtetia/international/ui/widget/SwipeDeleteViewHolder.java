/*
 * Holds one RecyclerView row together with its content layout and delete text view. Both are
 * public fields that stay null until their setters are called, because the constructor sets
 * neither.
 */
package com.ixtetia.international.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeDeleteViewHolder extends RecyclerView.ViewHolder{

    public LinearLayout contentLayout;
    public TextView deleteView;
    public SwipeDeleteViewHolder(View itemView) {
        super(itemView);
    }

    public void setContentLayout(LinearLayout mContentLayout) {
        this.contentLayout = mContentLayout;
    }

    public void setDeleteView(TextView mDelete) {
        this.deleteView = mDelete;
    }
}
