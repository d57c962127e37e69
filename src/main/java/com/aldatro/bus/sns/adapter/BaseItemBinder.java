/*
 * Abstract contract for a row binder: set up with a context, bind a bean into a holder at a
 * position, and set a column-count mode.
 */
package com.aldatro.bus.sns.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.evvenix.bean.BaseBean;

public abstract class BaseItemBinder {

    public abstract void init(Context context);

    public abstract void bind(RecyclerView.ViewHolder itemHolder, BaseBean itemBean,int position);

    public abstract void setMode(int columnCount);
}
