package com.evvenix.utils;

/**
 * Callback for a value and for its allowed range changing.
 */
public interface ValueListener{
	
	/**
	 * 通过改变值的监听
	 * @param value 改变后的值
	 */
	public void onValueChanged(int value);
	
	/**
	 * 值的范围改变的监听
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 */
	public void onRangeChanged(int minValue, int maxValue);

}
