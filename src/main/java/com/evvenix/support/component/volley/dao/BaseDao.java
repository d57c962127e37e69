/*
 * Base for data-access classes. It holds the status listener that subclasses report request start,
 * success and error to. It also offers fastjson parsing that yields null on failure. Subclasses
 * must implement onDestroy to cancel their tagged requests.
 */
package com.evvenix.support.component.volley.dao;

import com.alibaba.fastjson.JSON;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;

/**
 * 数据访问基类
 *
 */
public abstract class BaseDao {
	protected AdvertDataListener mIRequestStatusListener;

	/**
	 * Lazily creates a do-nothing listener when none is set, so callers can report status without
	 * a null check; a later setListener call replaces it.
	 */
	protected AdvertDataListener getRequestStatusListener() {
        if (null == mIRequestStatusListener) {
            mIRequestStatusListener = new AdvertDataListener() {
                @Override
                public void onStart(int requestId) {
                }

                @Override
                public void onSuccess(int requestId, BaseBean object) {
                }

                @Override
                public void onError(VolleyError error, int requestId) {
                }
            };
        }
        return mIRequestStatusListener;
    }

    public abstract void onDestroy(String tag);

    /**
     * Returns null instead of throwing when parsing fails, so callers must handle a null bean.
     */
    public static <T> T parseJsonObject(String jonString, Class<T> cls) {
        T bean = null;
        try {
            bean = JSON.parseObject(jonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
	/**
	 * Same behaviour as parseJsonObject: returns null when fastjson throws.
	 */
	public static <T> T parseJsonOtherObject(String jonString, Class<T> cls) {
		T t = null;
		try {
			t = JSON.parseObject(jonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

    public void setListener(AdvertDataListener mIRequestStatusListener) {
        this.mIRequestStatusListener = mIRequestStatusListener;
    }
}
