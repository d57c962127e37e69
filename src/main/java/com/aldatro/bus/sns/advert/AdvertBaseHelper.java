/*
 * Turns ad materials supplied by AdvertManager into the app's own beans: feed items for
 * DynamicListBean lists, banner entries and UrlsBean objects. Subclasses implement loading,
 * exposure and click, and share the context and the AdvertManager built from it in the
 * constructor. Each conversion matches the names of a material's text and image parts against the
 * label constants. It copies title, description and icon into the target bean and passes one
 * picture URL through AdvertPicCache.toLocalUrl. Any exception during conversion makes the method
 * return null.
 */
package com.aldatro.bus.sns.advert;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.AdvertPicCache;
import com.evvenix.advert.bean.FeedsDetailBean;
import com.evvenix.advert.bean.ImageDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.advert.bean.TxtDetailBean;
import com.evvenix.bean.UrlsBean;
import com.aldatro.bus.base.bean.BannerListBean;
import com.aldatro.bus.sns.bean.DynamicListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AdvertBaseHelper {

    /**
     * Labels compared by equals against each text or image part's name; parts whose name matches
     * none of them are ignored.
     */
    protected static final String TITLE_NAME = "标题";
    protected static final String DESC_NAME = "描述";
    protected static final String ICON_NAME = "图标";
    protected static final String DETAIL_IMAGE_NAME = "详情图";
    protected static final String COVER_NAME = "封面";
    protected static final String IMAGE_NAME = "图片";

    /**
     * Subclasses cast this to Activity when handling clicks, so it must be an Activity there.
     */
    protected Context mContext;
    protected AdvertManager mAdvertManager;

    public AdvertBaseHelper(Context context) {
        mContext = context;
        mAdvertManager = new AdvertManager(mContext);
    }

    public abstract void loadAdverts(boolean isPullRefresh);

    public abstract void exposeAdvert(DynamicListBean.DataBean item);

    public abstract void clickAdvert(DynamicListBean.DataBean item);

    /**
     * Builds a feed item from a material, or returns null for a null material or when reading its
     * parts throws.
     */
    protected DynamicListBean.DataBean convertMaterial(MaterialsDetailBean material) {
        if (material == null) {
            return null;
        }

        try {
            DynamicListBean.DataBean dataBean = new DynamicListBean.DataBean();
            // Type 3 is set for every converted item, whatever the material type.
            dataBean.setItemType(3);
            // The id is the current time in milliseconds as a string; NewsListAdvertHelper
            // overwrites it when the item is appended at the list end.
            dataBean.setId(System.currentTimeMillis() + "");


            String type = material.getType();
            String picUrl = "";
            // Only type 1 materials fill text and image fields; any other type returns a bean
            // holding just the type and the id.
            if (AdvertManager.AD_MATERIAL_TYPE_1.equals(type)) {
                // Only the first feed is read; an empty feed list throws here and the catch
                // returns null.
                List<TxtDetailBean> txtDetailBeanList = material.getFeeds().get(0).getTxts();
                List<ImageDetailBean> imageDetailBeanList = material.getFeeds().get(0).getImgs();

                // 文字类型预览
                for (TxtDetailBean detailBean : txtDetailBeanList) {
                    String name = detailBean.getName();
                    if (TITLE_NAME.equals(name)) {
                        dataBean.setAuthor(detailBean.getContent());
                    } else if (DESC_NAME.equals(name)) {
                        dataBean.setContent(detailBean.getContent());
                    }
                }

                // If several parts carry picture names, the last one wins; the icon URL is stored
                // as given, not mapped to a local URL.
                for (ImageDetailBean imageDetailBean : imageDetailBeanList) {
                    String imageName = imageDetailBean.getName();
                    if (DETAIL_IMAGE_NAME.equals(imageName) ||
                            COVER_NAME.equals(imageName) ||
                            IMAGE_NAME.equals(imageName)) {
                        picUrl = AdvertPicCache.toLocalUrl(imageDetailBean.getUrl());
                    } else if (ICON_NAME.equals(imageName)) {
                        dataBean.setAvatar(imageDetailBean.getUrl());
                    }
                }
            }

            // An image list is attached only when a picture was found, always as one entry with
            // URL and source URL equal and ext ".jpg".
            if (!TextUtils.isEmpty(picUrl)) {
                List<DynamicListBean.DataBean.ImgUrlsBean> imgUrlsBeans = new ArrayList<>();
                DynamicListBean.DataBean.ImgUrlsBean imgUrlsBean = new DynamicListBean.DataBean.ImgUrlsBean();
                imgUrlsBean.setUrl(picUrl);
                imgUrlsBean.setSource_url(picUrl);
                imgUrlsBean.setExt(".jpg");
                imgUrlsBeans.add(imgUrlsBean);
                dataBean.setImg_urls(imgUrlsBeans);
            }
            return dataBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a banner entry flagged as an advert from a material, or null when the material is
     * null or reading it throws.
     */
    public static BannerListBean.DataBean toBannerBean(MaterialsDetailBean material) {
        if (material == null) {
            return null;
        }

        try {
            BannerListBean.DataBean dataBean = new BannerListBean.DataBean();
            dataBean.setIsAdvert(true);

            String type = material.getType();
            String picUrl = null;
            // Only type 2 materials supply a picture, taken from the first image; an empty image
            // list throws and yields null.
            if (AdvertManager.AD_MATERIAL_TYPE_2.equals(type)) {
                List<ImageDetailBean> imageDetailBeanList = material.getImg();
                ImageDetailBean imageDetailBean = imageDetailBeanList.get(0);
                if (imageDetailBean != null) {
                    picUrl = AdvertPicCache.toLocalUrl(imageDetailBean.getUrl());
                }
            }

            // Without a picture the bean still comes back flagged as an advert but with no cover
            // URL.
            if (!TextUtils.isEmpty(picUrl)) {
                dataBean.setCover_url(picUrl);
            }
            return dataBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Uses the same name matching as convertMaterial but writes title, content and icon into the
     * advert fields of a UrlsBean, with both full and small URLs set to the one picture.
     */
    public static UrlsBean toUrlsBean(MaterialsDetailBean material) {
        if (material == null) {
            return null;
        }

        try {
            UrlsBean urlsBean = new UrlsBean();
            urlsBean.setId(String.valueOf(System.currentTimeMillis()));
            urlsBean.setIsAdvert(true);

            String type = material.getType();
            String picUrl = null;
            if (AdvertManager.AD_MATERIAL_TYPE_1.equals(type)) {
                List<TxtDetailBean> txtDetailBeanList = material.getFeeds().get(0).getTxts();
                List<ImageDetailBean> imageDetailBeanList = material.getFeeds().get(0).getImgs();

                // 文字类型预览
                for (TxtDetailBean detailBean : txtDetailBeanList) {
                    String name = detailBean.getName();
                    if (TITLE_NAME.equals(name)) {
                        urlsBean.setAdvertTitle(detailBean.getContent());
                    } else if (DESC_NAME.equals(name)) {
                        urlsBean.setAdvertContent(detailBean.getContent());
                    }
                }

                for (ImageDetailBean imageDetailBean : imageDetailBeanList) {
                    String imageName = imageDetailBean.getName();
                    if (DETAIL_IMAGE_NAME.equals(imageName) ||
                            COVER_NAME.equals(imageName) ||
                            IMAGE_NAME.equals(imageName)) {
                        picUrl = AdvertPicCache.toLocalUrl(imageDetailBean.getUrl());
                    } else if (ICON_NAME.equals(imageName)) {
                        urlsBean.setAdvertIcon(imageDetailBean.getUrl());
                    }
                }
            }

            if (!TextUtils.isEmpty(picUrl)) {
                urlsBean.setUrl(picUrl);
                urlsBean.setUrlSmall(picUrl);
            }
            return urlsBean;
        } catch (Exception e) {
        }
        // Reached only after an exception, which is dropped here without being printed.
        return null;
    }
}
