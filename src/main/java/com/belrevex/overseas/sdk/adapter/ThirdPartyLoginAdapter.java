/*
 * RecyclerView adapter that builds the login buttons from the package's third-party config. The
 * constructor adds Google, then Facebook, when their keys are present, and addBelrevexLogin
 * appends the SDK's own login later. Binding styles each item from the login's icon and name, and
 * a tap calls that login's doLogin with the owning LoginHeadFragment.
 */
package com.belrevex.overseas.sdk.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.module.thirdpartylogins.BelrevexLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The login screen's row of login entries, one per login the channel config enables. */
public class ThirdPartyLoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final LoginHeadFragment fragment;
    private final List<ThirdPartyLogin> list = new ArrayList<>();

    public ThirdPartyLoginAdapter(Activity activity, LoginHeadFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Map<String, String> info = BuildPackageInfo.getInstance().getThirdInfo();
        // Only the key's presence counts, not its value; a null config map adds neither entry.
        if (info != null && info.containsKey("googleClientId")) {
            list.add(new GoogleLogin());
        }
        if (info != null && info.containsKey("facebookAppId")) {
            list.add(new FacebookLogin());
        }
    }

    /**
     * Appends on every call, so calling it twice yields two entries.
     */
    public void addBelrevexLogin() {
        list.add(new BelrevexLogin());
        notifyDataSetChanged();
    }

    public List<ThirdPartyLogin> getList() {
        return list;
    }

    /**
     * Returns the first entry of that class or a subclass, or null when none is listed.
     */
    public ThirdPartyLogin getByClass(Class<? extends ThirdPartyLogin> c) {
        for (ThirdPartyLogin l : list) {
            if (c.isInstance(l)) {
                return l;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.hl_item_third_login, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ThirdPartyLogin login = list.get(position);
        // The row's root view must be a TextView for the cast below to work.
        holder.itemView.setBackgroundResource(login.icon);
        ((TextView) holder.itemView).setText(login.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.doLogin(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
