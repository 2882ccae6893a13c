/*
 * Feeds a list of AccountMenuItem objects to an Android list view and fills a menu row layout with
 * each item's icon and title. The row id reported to the list is the item's own id, not its
 * position. Rows may be recycled by the framework, so getView resets the icon, text and text
 * colour on every call. A click listener can be stored on the adapter by the hosting screen.
 */
package com.gs.android.usercenterlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.usercenterlib.model.AccountMenuItem;

import java.util.List;

public class AccountMenuAdapter extends BaseAdapter {
    private final List<AccountMenuItem> list;
    private final Context context;

    private AccountMenuOnClickListener accountMenuOnClickListener;

    public AccountMenuAdapter(List<AccountMenuItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the item, so an item built with id 3 reports 3 at any position in the
        // list.
        return list.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // A row is inflated only when no recycled view is passed in. Because the parent is
            // null, the root's layout params from the XML are not applied.
            view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "gs_user_center_menu_item"), null);
        }

        ImageView imageView = view.findViewById(ResourceUtil.getId(context, "gs_id_account_item_icon"));
        TextView textView = view.findViewById(ResourceUtil.getId(context, "gs_id_account_item_text"));

        imageView.setImageResource(list.get(i).getIconRes());
        textView.setText(list.get(i).getTitle());
        // menu item 3 is shown in grey, all others in dark grey
        if (list.get(i).getId()==3){
            textView.setTextColor(ResourceUtil.getColor(context, ResourceUtil.getColorId(context, "gs_color_999999")));
        }else {
            textView.setTextColor(ResourceUtil.getColor(context, ResourceUtil.getColorId(context, "gs_color_333333")));
        }
        return view;
    }


    public void setAccountMenuOnClickListener(AccountMenuOnClickListener accountMenuOnClickListener) {
        this.accountMenuOnClickListener = accountMenuOnClickListener;
    }

    public interface AccountMenuOnClickListener {
        void onMenuClicked(int id);
    }
}
