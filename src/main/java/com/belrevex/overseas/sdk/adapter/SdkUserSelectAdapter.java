/*
 * List adapter for the saved-account picker: each row shows an account name and passes taps on the
 * name or on the delete control to the OnClicked set by the owner.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.util.AccountManager;

import java.util.List;

/** Rows of the saved-account selector, each with a delete control. */
public class SdkUserSelectAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private OnClicked onClicked;

    public interface OnClicked {
        void onItemSelected(int position);

        void onItemDelete(int position);
    }

    public SdkUserSelectAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnClicked(OnClicked onClicked) {
        this.onClicked = onClicked;
    }

    /**
     * Replaces the backing list reference and redraws the rows.
     */
    public void setAndUpdate(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Inflate only when there is no recycled view; otherwise the old row is refilled.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.hl_item_user_select, parent, false);
        }
        String name = list.get(position);
        TextView tv = view.findViewById(R.id.hl_item_account);
        // The stored name guest is shown as AccountManager.SP_GUEST_CN.
        tv.setText("guest".equals(name) ? AccountManager.SP_GUEST_CN : name);
        // Listeners are set again on every bind so a recycled row reports its current position;
        // setOnClicked must have been called before any tap.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked.onItemSelected(position);
            }
        });
        view.findViewById(R.id.hl_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked.onItemDelete(position);
            }
        });
        return view;
    }
}
