// Stand-in for the TagAdapter of the flowlayout library (com.zhy.view.flowlayout), which no registry
// here serves: the tags of a TagFlowLayout, each made into a view by getView.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TagAdapter<T> {

    private List<T> datas;
    private TagFlowLayout host;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    @SafeVarargs
    public TagAdapter(T... datas) {
        this.datas = new ArrayList<>(Arrays.asList(datas));
    }

    void attach(TagFlowLayout host) {
        this.host = host;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public void notifyDataChanged() {
        if (host != null) {
            host.rebuild();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
