package com.gs.android.base.widget;

import android.content.Context;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list of e-mail suffixes: a GSDrowdownWindow shown in a popup. Choosing a row closes
 * the popup and passes the row's text on.
 */
public class GSPopupWindow extends PopupWindow {

    public GSPopupWindow(Context context, int width, int height, List<String> data,
                         final ListItemSelectListener listener) {
        super(width, height);
        GSDrowdownWindow contentView = new GSDrowdownWindow(context, null);
        // A config without an e-mail list gives an empty popup.
        if (data != null) {
            contentView.setData("", data);
        }
        contentView.setListItemSelectListener(new GSDrowdownWindow.ListItemSelectListener() {
            @Override
            public void onItemSelect(String email) {
                dismiss();
                listener.onItemSelect(email);
            }
        });
        setContentView(contentView);
    }

    public interface ListItemSelectListener {
        void onItemSelect(String data);
    }
}
