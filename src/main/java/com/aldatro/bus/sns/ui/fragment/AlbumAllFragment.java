/*
 * Shows albums in a child list fragment under a banner header, with a collapsible grid of tags
 * that filters the list. Albums arrive as JSON in the fragment arguments and are parsed in
 * onCreate. Tags come from the cache and first drop albums whose tag is not among them, then get a
 * "全部" entry with id -1 put in front. Each tag is wrapped in an AlbumTagListBean carrying its
 * selection flag, and the tags and albumTags lists stay index-aligned. Picking a tag, or pushing
 * new albums through updateAlbums, recomputes the subset matching the selected tag id and hands it
 * to the child list.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.drakeet.multitype.MultiTypeAdapter;

import com.evvenix.custom.widget.WrapGridLayoutManager;
import com.evvenix.ui.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatro.bus.base.builder.BannerViewWarpperView;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.AlbumBean;
import com.aldatro.bus.sns.bean.AlbumTagListBean;
import com.aldatro.bus.sns.bean.TagListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.ui.adapter.AlbumTagAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部专辑列表，可按标签筛选
 */
public class AlbumAllFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores, and onCreate reads, the albums as a JSON array.
     */
    private static String argumentKey = "AlbumAllFragment.key";

    /**
     * Albums after tag filtering; filterByTags swaps in a new list, so code still holding the old
     * reference does not see the filtering.
     */
    private List<AlbumBean> albums;

    /**
     * Cached tags with the -1 "全部" entry at index 0; index i here is the same tag as index i in
     * albumTags.
     */
    private List<TagListBean.DataBean.TagsBean> tags;

    private LinearLayout headerLayout;

    private RecyclerView tagSelectRecycler;

    private FrameLayout tagLayout;

    private ImageView tagImage;

    private TextView tagText;

    /**
     * One wrapper per tag holding its selected flag; loadTags selects index 0 and onTagSelected
     * keeps exactly one selected.
     */
    private List<AlbumTagListBean> albumTags;

    private MultiTypeAdapter tagAdapter;

    /**
     * Built once and kept, so a recreated view attaches the same list fragment again.
     */
    private NewAlbumList albumList;

    private RelativeLayout tagBar;

    private AppBarLayout appBarLayout;

    /**
     * The json must be a JSON array of AlbumBean, as Gson writes a List<AlbumBean>.
     */
    public static AlbumAllFragment newInstance(String json) {
        Bundle bundle = new Bundle();
        bundle.putString(argumentKey, json);
        AlbumAllFragment fragment = new AlbumAllFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateAlbums(List<AlbumBean> albums) {
        this.albums = albums;
        filterByTags();

        List<AlbumBean> allAlbum = new ArrayList<>();

        // 当前选中的标签位置
        int selected = -1;
        // Keeps the last index whose flag is set; with one tag selected at a time, that is the
        // current tag.
        for (int i = 0; i < albumTags.size(); i++) {
            if (albumTags.get(i).getFlowSelectStatus()) {
                selected = i;
            }
        }

        // The index found in albumTags addresses the same tag in tags because loadTags built one
        // from the other in order; id -1 is the "全部" entry, which keeps every filtered album.
        if (tags.get(selected).getId() == -1) {
            allAlbum.addAll(this.albums);
        } else {
            for (int i = 0; i < this.albums.size(); i++) {
                // Tag ids are ints but album tag ids are strings, so the id is turned into text
                // first: id 12 matches getTag_id() "12".
                if (this.albums.get(i).getTag_id().equals("" + tags.get(selected).getId())) {
                    allAlbum.add(this.albums.get(i));
                }
            }
        }

        // albumList is null until onCreateView has run, so an earlier call only updates the stored
        // albums.
        if (albumList != null) {
            albumList.updateAlbums(allAlbum);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Albums must be parsed before loadTags, because filterByTags inside it walks the albums
        // list.
        String json = getArguments().getString(argumentKey);
        albums = new Gson().fromJson(json, new TypeToken<List<AlbumBean>>() {
        }.getType());

        parseArguments();

        loadTags();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before the init calls below, which use these fields.
        View campusView = inflater.inflate(R.layout.fragment_album_all, container, false);

        headerLayout = (LinearLayout) campusView.findViewById(R.id.header_layout);

        tagSelectRecycler = (RecyclerView) campusView.findViewById(R.id
                .album_tag_select_layout);

        tagLayout = (FrameLayout) campusView.findViewById(R.id.album_tag_layout);
        tagImage = (ImageView) campusView.findViewById(R.id.album_tag_image);
        tagText = (TextView) campusView.findViewById(R.id.album_tag_text);

        tagBar = (RelativeLayout) campusView.findViewById(R.id.tagBar);

        appBarLayout = (AppBarLayout) campusView.findViewById(R.id.appbarLayout);

        // initTagList shows the albumTags that onCreate already filled; showAlbumList then
        // attaches a list built from the filtered albums.
        initTagList();

        showAlbumList();

        bindClickListeners();

        initBanner();

        return campusView;
    }

    private void parseArguments() {

        String json = getArguments().getString(argumentKey);

        albums = new Gson().fromJson(json,
                new TypeToken<List<AlbumBean>>() {
                }.getType());
    }

    private void bindClickListeners() {
        // The tag bar, the arrow image and the panel itself all toggle the same panel.
        tagBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTagPanel();
            }
        });

        tagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTagPanel();
            }
        });

        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTagPanel();
            }
        });
    }


    private void filterByTags() {
        List<AlbumBean> allAlbum = new ArrayList<>();

        // With no tags, or only a "全部" entry, no filtering is done and albums stay as they are.
        if (tags == null || tags.size() <= 0 || (tags.size() == 1
                && tags.get(0).getName().equals("全部"))) {
            return;
        }

        for (int j = 0; j < albums.size(); j++) {

            for (int i = 0; i < tags.size(); i++) {

                TagListBean.DataBean.TagsBean tagsBean = tags.get(i);


                // Albums with no tag object never match, so they drop out of the result.
                if (albums.get(j).getTag() == null)
                    continue;

                // Matching here uses getTag().getId(), while selection filtering uses getTag_id();
                // the break adds each album once even when several tags share an id.
                if (("" + tagsBean.getId()).equals(albums.get(j).getTag()
                        .getId())) {
                    allAlbum.add(albums.get(j));
                    break;
                }
            }
        }

        albums = allAlbum;
    }

    private void loadTags() {
        albumTags = new ArrayList<>();

        tags = CacheManager.getInstance().getSnsCache().getTagBean()
                .getAlbum_tags();

        // Runs before the "全部" entry is inserted, so only the cached tags decide which albums
        // remain.
        filterByTags();

        TagListBean.DataBean.TagsBean bean = new TagListBean.DataBean.TagsBean();
        bean.setName("全部");
        bean.setId(-1);
        // getTagBean reads the tag config afresh on each call, so this insert stays in this
        // fragment's own list and the stored config is left as it was.
        tags.add(0, bean);

        for (int i = 0; i < tags.size(); i++) {
            albumTags.add(new AlbumTagListBean(false, tags.get(i)));
        }
        // The initial selection is the "全部" entry, so the list starts unfiltered by tag.
        albumTags.get(0).setFlowSelectStatus(true);
    }

    private void initTagList() {
        tagAdapter = new MultiTypeAdapter();
        AlbumTagAdapter tagBinder = new AlbumTagAdapter();
        tagBinder.setListener(new AlbumTagAdapter.AlbumTagClickListener() {
            @Override
            public void onTagClick(AlbumTagListBean tag) {
                onTagSelected(tag);
            }
        });
        tagAdapter.register(AlbumTagListBean.class, tagBinder);
        // Tags are laid out four per row.
        tagSelectRecycler.setLayoutManager(new WrapGridLayoutManager(getContext(), 4));

        tagSelectRecycler.setAdapter(tagAdapter);
        tagAdapter.setItems(albumTags);
        tagAdapter.notifyDataSetChanged();
    }


    private void onTagSelected(AlbumTagListBean tagListBean) {
        // Tapping the tag that is already selected only toggles the panel and leaves the list
        // unchanged.
        if (tagListBean.getFlowSelectStatus()) {
            // 当前选中
            toggleTagPanel();
        } else {
            tagText.setText(tagListBean.getTag().getName());

            List<AlbumBean> allAlbum = new ArrayList<>();

            //更新数据
            for (int i = 0; i < albumTags.size(); i++) {
                albumTags.get(i).setFlowSelectStatus(false);

                // Compared by reference, so only the wrapper actually clicked is marked, even if
                // another has equal contents.
                if (albumTags.get(i) == tagListBean) {
                    albumTags.get(i).setFlowSelectStatus(true);
                }
            }

            tagAdapter.setItems(albumTags);
            tagAdapter.notifyDataSetChanged();

            if (tagListBean.getTag().getId() == -1) {
                // For "全部" the whole filtered list is handed over as is, not copied.
                albumList.updateAlbums(albums);
                toggleTagPanel();
            } else {
                for (int i = 0; i < albums.size(); i++) {

                    if (albums.get(i).getTag_id().equals("" + tagListBean.getTag().getId())) {
                        allAlbum.add(albums.get(i));
                    }
                }

                if (albumList != null) {
                    albumList.updateAlbums(allAlbum);
                }

                toggleTagPanel();
            }
        }
    }

    private void toggleTagPanel() {
        // Any state other than GONE, INVISIBLE included, counts as open and is hidden on the next
        // call.
        if (tagLayout.getVisibility() == View.GONE) {
            tagLayout.setVisibility(View.VISIBLE);
            tagImage.setImageResource(R.drawable.ksc_album_pull_p_ic);
        } else {
            tagLayout.setVisibility(View.GONE);
            tagImage.setImageResource(R.drawable.ksc_album_pull_d_ic);
        }
    }

    private void showAlbumList() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (albumList == null) {
            // The child list receives the filtered albums as JSON and the subscribe list type.
            albumList = NewAlbumList.newInstance(new Gson()
                    .toJson(albums), NewAlbumList.TYPE_SUBSCRIBE);

            albumList.setScrollTopListener(new NewAlbumList.ScrollTopListener() {
                @Override
                public void onScrollTop() {
                    // When the list reports it has scrolled to the top, the app bar expands with
                    // animation so the banner and tag bar come back into view.
                    appBarLayout.setExpanded(true,true);
                }
            });
        }

        // replace swaps out whatever the container holds, so repeated calls leave a single list in
        // it.
        fragmentTransaction.replace(R.id.album_all_container, albumList);
        fragmentTransaction.commit();
    }

    private void initBanner() {
        BannerViewWarpperView.BannerViewHolder banner = new BannerViewWarpperView.BannerViewHolder(getActivity(), BannerViewWarpperView.BannerType.ZHUANJI);
        banner.setViewCreatedListener(new BannerViewWarpperView.ViewCreatedListener() {
            @Override
            public void onCreated(View view) {
                // The banner view is added to the header at full width and its own height once the
                // holder has built it.
                headerLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
        banner.initView();
        banner.trackExposure(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the child list, which handles them; before the list exists they are
        // dropped.
        if (albumList != null) {
            albumList.onActivityResult(requestCode, resultCode, data);
        }
    }

}
