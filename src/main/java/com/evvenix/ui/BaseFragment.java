/*
 * Base fragment that supplies shared integer codes and a default with no view. Request codes run
 * from 100 to 115, topic result codes are 200, 201 and 203, and dialog codes run from 1001 to
 * 1006, so the three groups never overlap. A subclass that shows UI must override onCreateView.
 */
package com.evvenix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment的基类
 *
 */
public class BaseFragment extends Fragment {

    /**
     * 发帖 状态码
     */
    public static final int CODE_SEND_TOPIC = 200;
    /**
     * Topic 详情状态码
     */
    public static final int CODE_TOPIC_DETAIL = 201;
    /**
     * topic 删除返回状态码
     */
    public static final int CODE_RESULT_DEL_TOPIC = 203;

    /**
     * Consecutive codes from 100 through 115; a new one should stay below the topic codes at 200
     * to keep the groups apart.
     */
    protected static final int REQUEST_CODE_ONE = 100;
    protected static final int REQUEST_CODE_TWO = 101;
    protected static final int REQUEST_CODE_THREE = 102;
    protected static final int REQUEST_CODE_FOUR = 103;
    protected static final int REQUEST_CODE_FIVE = 104;
    protected static final int REQUEST_CODE_SIX = 105;
    protected static final int REQUEST_CODE_SEVEN = 106;
    protected static final int REQUEST_CODE_EIGHT = 107;
    protected static final int REQUEST_CODE_NINE = 108;
    protected static final int REQUEST_CODE_TEEN = 109;
    protected static final int REQUEST_CODE_ELEVEN = 110;
    protected static final int REQUEST_CODE_TWELVE = 111;
    protected static final int REQUEST_CODE_THIRTEEN = 112;
    protected static final int REQUEST_CODE_FORTEEN = 113;
    protected static final int REQUEST_CODE_FIFTEEN = 114;
    protected static final int REQUEST_CODE_SIXTEEN = 115;

    protected final static int DIALOG_CODE_ONE = 1001;
    protected final static int DIALOG_CODE_TWO = 1002;
    protected final static int DIALOG_CODE_THREE = 1003;
    protected final static int DIALOG_CODE_FOUR = 1004;
    protected final static int DIALOG_CODE_FIVE = 1005;
    protected final static int DIALOG_CODE_SIX = 1006;

    protected View mView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning null leaves the fragment without a view, so getView() returns null and mView is
     * not set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
