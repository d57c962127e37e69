/*
 * Shows one FindBean's tools as a two-column grid. newInstance stores the bean as a JSON string in
 * the fragment's arguments, and onCreate turns it back into a FindBean. onCreateView then fills
 * the adapter from that bean's tools list.
 */
package com.evvenix.evvenix_find_center.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.MultiTypeAdapter;

import com.evvenix.evvenix_find_center.R;
import com.evvenix.evvenix_find_center.data.bean.FindBean;
import com.evvenix.evvenix_find_center.data.bean.FindImageBean;
import com.evvenix.evvenix_find_center.ui.adapter.ImageViewBinder;
import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.ui.BaseFragment;
import com.google.gson.Gson;

public class FindDetailFragment extends BaseFragment {

    private FindBean findBean;

    public static final String KEY = "FindDetailFragment.key";

    public static FindDetailFragment newInstance(FindBean bean) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // Keeping the bean as JSON in the arguments Bundle lets the framework recreate the
        // fragment with the same bean; a field set on the instance would not survive that.
        args.putString(KEY, gson.toJson(bean));
        FindDetailFragment fragment = new FindDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so findBean is ready when the list is built.
        String string = getArguments().getString(KEY);
        Gson gson = new Gson();
        findBean = gson.fromJson(string, FindBean.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_detail, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.find_detail_list);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(FindImageBean.class, new ImageViewBinder(4));
        recyclerView.setLayoutManager(new WrapGridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        // A null or empty tools list leaves the adapter without items, so the grid stays blank.
        if (findBean != null && findBean.getTools() != null && findBean.getTools().size() > 0) {
            adapter.setItems(findBean.getTools());
            adapter.notifyDataSetChanged();
        }
        return view;
    }
}
