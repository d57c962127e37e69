/*
 * Holds one advert from the ad response, with its position, ids, target, validity, materials,
 * tracking beacons and download targets. AdvertDao parses it as part of AdvertListBean, reads the
 * first material to choose which images to cache, stamps advertStartTime, and then serializes the
 * whole list back to JSON for the cache. Every field here has a getter, so each one is carried
 * into that cached JSON, including the start time set just before serialization.
 */
package com.evvenix.advert.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

/**
 * @Description:广告详细bean
 */
public class AdvertDetailBean extends BaseBean {
    /**
     * 广告位的字符串标记
     */
    private String ad_position;
    /**
     * 广告流水号
     */
    private String int_id;
    /**
     * 投放广告的 app 自行定义的 id
     */
    private String out_id;
    private String provider;
    private String target_content;
    private String target_type;
    private String ex_info;
    /**
     * 该广告的有效期
     */
    private long valid_period;
    /**
     * AdvertDao.saveAdvertData reads only element 0 of this list; its type decides which image
     * list is cached, and later elements are serialized but never scanned for images.
     */
    private List<MaterialsDetailBean> materials;
    /**
     * Tracking request lists for this ad, grouped by event in BeaconsDetailBean.
     */
    private BeaconsDetailBean beacons;
    /**
     * 直接下载对象
     */
    private List<DownLoadDetailBean> download;

    private List<ExpiryDataDetailBean> expiry_date;

    private String tag_desc;

    public String getTag_desc() {
        return tag_desc;
    }


    public void setTag_desc(String tag_desc) {
        this.tag_desc = tag_desc;
    }


    public List<ExpiryDataDetailBean> getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(List<ExpiryDataDetailBean> expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getAd_position() {
        return ad_position;
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    public BeaconsDetailBean getBeacons() {
        return beacons;
    }

    public void setBeacons(BeaconsDetailBean beacons) {
        this.beacons = beacons;
    }

    public String getEx_info() {
        return ex_info;
    }

    public void setEx_info(String ex_info) {
        this.ex_info = ex_info;
    }


    public String getInt_id() {
        return int_id;
    }

    public void setInt_id(String int_id) {
        this.int_id = int_id;
    }

    public List<MaterialsDetailBean> getMaterials() {
        return materials;
    }

    public void setMaterials(List<MaterialsDetailBean> materials) {
        this.materials = materials;
    }

    public String getOut_id() {
        return out_id;
    }

    public void setOut_id(String out_id) {
        this.out_id = out_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTarget_content() {
        return target_content;
    }

    public void setTarget_content(String target_content) {
        this.target_content = target_content;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public List<DownLoadDetailBean> getDownload() {
        return download;
    }

    public void setDownload(List<DownLoadDetailBean> download) {
        this.download = download;
    }

    public long getValid_period() {
        return valid_period;
    }

    public void setValid_period(long valid_period) {
        this.valid_period = valid_period;
    }

    //记录广告开始的有效时间
    private long advertStartTime;
    public String reportShowStatus;

    public long getAdvertStartTime() {
        return advertStartTime;
    }

    /**
     * AdvertDao.saveAdvertData stores System.currentTimeMillis() / 1000 here, so the value is
     * whole seconds: 1700000000999 ms becomes 1700000000, with the fraction dropped by integer
     * division.
     */
    public void setAdvertStartTime(long advertStartTime) {
        this.advertStartTime = advertStartTime;
    }

    public String getReportShowStatus() {
        return reportShowStatus;
    }

    /**
     * reportShowStatus is public, so code can also write it directly without this setter; both
     * paths change the same field.
     */
    public void setReportShowStatus(String reportShowStatus) {
        this.reportShowStatus = reportShowStatus;
    }
}
