package com.evvenix.bean;

/**
 * Reply listing the emoji packages.
 */
public class FacePackageListBean extends BaseBean {
}
