/*
 * Lets the user pick and order the home channels in two grids, "mine" and the others, both built
 * from the cached tag bean. Each channel appears once, tracked by its tag id. The grid listeners
 * only move ChannelItems between the two adapters and set changed. finish writes mine back as the
 * bean's device tags, saves the cache, syncs the ids and reports where the current channel ended
 * up.
 */
package com.aldatro.bus.sns.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evvenix.ui.BaseActivity;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.ChannelItem;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.ui.adapter.OtherAdapter;
import com.aldatro.bus.sns.ui.view.channelmanage.OtherGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home channels: "mine" (the cached device tags, in order) and the other channels. A tap on
 * one of mine removes it, a long press moves it to the front; a tap on another channel adds it
 * at the end. Leaving saves the order and choice (cache and tag.sync_tags) and returns, as int
 * "content_info", the new index of the channel that was current (extra "content_info" in), or -1.
 */
public class ChannelManagerActivity extends BaseActivity {
    /**
     * Mine, in display order; finish reads this list to save the choice.
     */
    private final List<ChannelItem> myChannels = new ArrayList<>();
    private final List<ChannelItem> otherChannels = new ArrayList<>();
    /**
     * Maps each tag id to its original bean, so finish can turn the chosen items back into beans;
     * the first bean seen for an id wins.
     */
    private final HashMap<Integer, TagListBean.DataBean.TagsBean> tagsById = new HashMap<>();
    private OtherAdapter myAdapter;
    private OtherAdapter otherAdapter;
    private TagListBean.DataBean tagBean;
    /**
     * The current channel is tracked by id, because its index changes as channels move; it stays
     * -1 when no valid index came in.
     */
    private int currentChannelId = -1;
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        setTitle("频道管理");

        tagBean = CacheManager.getInstance().getSnsCache().getTagBean();
        // With nothing cached an empty bean is used, so both grids start empty and saving still
        // has a bean to write to.
        if (tagBean == null) {
            tagBean = new TagListBean.DataBean();
        }
        if (tagBean.getDevice_tags() != null) {
            for (TagListBean.DataBean.TagsBean tag : tagBean.getDevice_tags()) {
                tagsById.put(tag.getId(), tag);
                myChannels.add(toItem(tag));
            }
        }
        if (tagBean.getTrends_tags() != null) {
            for (TagListBean.DataBean.TagsBean tag : tagBean.getTrends_tags()) {
                // Trend tags that are already among mine are skipped, so no channel shows in both
                // grids.
                if (!tagsById.containsKey(tag.getId())) {
                    tagsById.put(tag.getId(), tag);
                    otherChannels.add(toItem(tag));
                }
            }
        }
        int current = getIntent().getIntExtra("content_info", -1);
        // An index outside mine leaves currentChannelId at -1, so finish then returns -1.
        if (current >= 0 && current < myChannels.size()) {
            currentChannelId = myChannels.get(current).getId();
        }

        OtherGridView myGrid = (OtherGridView) findViewById(R.id.channel_my_grid);
        OtherGridView otherGrid = (OtherGridView) findViewById(R.id.channel_other_grid);
        myAdapter = new OtherAdapter(this, myChannels);
        otherAdapter = new OtherAdapter(this, otherChannels);
        myGrid.setAdapter(myAdapter);
        otherGrid.setAdapter(otherAdapter);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelItem item = myAdapter.getChannelItem(position);
                if (item == null) {
                    return;
                }
                myAdapter.setSelectedPosition(position);
                myAdapter.removeSelectedItem();
                otherAdapter.insertAtTop(item);
                changed = true;
            }
        });
        myGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelItem item = myAdapter.getChannelItem(position);
                // Position 0 is already first, and returning false leaves the long press
                // unconsumed.
                if (item == null || position == 0) {
                    return false;
                }
                myAdapter.setSelectedPosition(position);
                myAdapter.removeSelectedItem();
                myAdapter.insertAtTop(item);
                changed = true;
                return true;
            }
        });
        otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelItem item = otherAdapter.getChannelItem(position);
                if (item == null) {
                    return;
                }
                otherAdapter.setSelectedPosition(position);
                otherAdapter.removeSelectedItem();
                // A channel from the others is appended to the end of myChannels, the list given
                // to myAdapter, and the grid is told to redraw.
                myChannels.add(item);
                myAdapter.notifyDataSetChanged();
                changed = true;
            }
        });
    }

    private static ChannelItem toItem(TagListBean.DataBean.TagsBean tag) {
        ChannelItem item = new ChannelItem();
        item.setId(tag.getId());
        item.setName(tag.getName());
        return item;
    }

    @Override
    public void finish() {
        int position = -1;
        // The cache and the server are only touched if the user changed something; the result is
        // sent either way.
        if (changed) {
            List<TagListBean.DataBean.TagsBean> chosen = new ArrayList<>();
            HashMap<String, String> params = new HashMap<>();
            for (int i = 0; i < myChannels.size(); i++) {
                ChannelItem item = myChannels.get(i);
                chosen.add(tagsById.get(item.getId()));
                // Ids are sent in display order, e.g. mine with ids 5 and 9 gives
                // params[tag_ids][0]=5 and params[tag_ids][1]=9.
                params.put("params[tag_ids][" + i + "]", String.valueOf(item.getId()));
            }
            tagBean.setDevice_tags(chosen);
            CacheManager.getInstance().getSnsCache().saveTagBean(tagBean);
            new DynamicDao().syncHomeTagList(params, 100, "ChannelManagerActivity");
        }
        // Finds the current channel's new index. If channel id 7 was at index 2 and was long
        // pressed to the front, this returns 0; if it is no longer in myChannels, it returns -1.
        for (int i = 0; i < myChannels.size(); i++) {
            if (myChannels.get(i).getId() == currentChannelId) {
                position = i;
            }
        }
        Intent data = new Intent();
        data.putExtra("content_info", position);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
