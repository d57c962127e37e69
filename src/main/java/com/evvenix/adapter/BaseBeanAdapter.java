/*
 * Abstract adapter contract with hooks to set a column count, attach a Context and fill a
 * RecyclerView holder from a BaseBean at a position.
 */
package com.evvenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.evvenix.bean.BaseBean;

public abstract class BaseBeanAdapter {
     public abstract void setColumnCount(int columnCount);
     public abstract void attachContext(Context context);
     public abstract void bindViewHolder(RecyclerView.ViewHolder holder, BaseBean bean, int position);
}
