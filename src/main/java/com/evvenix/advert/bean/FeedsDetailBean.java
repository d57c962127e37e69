/*
 * One feeds-style material made of image and text lists; AdvertDao.saveAdvertData adds every image
 * of the first feeds entry to its cache list.
 */
package com.evvenix.advert.bean;

import java.util.List;

/**
 * @Description:Feeds流广告
 */
public class FeedsDetailBean {
    private List<ImageDetailBean> imgs;
    private List<TxtDetailBean>   txts;

    public List<ImageDetailBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageDetailBean> imgs) {
        this.imgs = imgs;
    }

    public List<TxtDetailBean> getTxts() {
        return txts;
    }

    public void setTxts(List<TxtDetailBean> txts) {
        this.txts = txts;
    }
}
