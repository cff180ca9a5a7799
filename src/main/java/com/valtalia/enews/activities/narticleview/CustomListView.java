package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.widget.ListView;

/**
 * The article list of one section. It takes part in nested scrolling, so a collapsing toolbar or
 * app bar around the section pager follows the list.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }
}
