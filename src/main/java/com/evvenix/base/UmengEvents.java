/*
 * Sends fixed analytics events through Umeng's MobclickAgent. Each user-info and message method
 * builds a one-entry map whose "type" value names the action, then sends it under the event id
 * imUserInfo or message. The square methods pass a plain label under square instead.
 */
package com.evvenix.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengEvents {
	
	/**
	 * 发送事件：用户信息操作事件。
	 * @param flag true:删除关注；false：关注
	 */
	public static void sendUserInfoAttentionEvent(Context context, Boolean flag) {
		// The flag is unboxed, so a null Boolean throws NullPointerException here.
		HashMap<String,String> map=new HashMap<String,String>();
		if (flag) {
			map.put("type", "userInfo_del_attentedUser");
		}else{
			map.put("type", "userInfo_attentedUser");
		}
		MobclickAgent.onEvent(context, "imUserInfo", map);
	}
	
	/**
	 * 发送事件：用户信息操作事件。
	 */
	public static void sendConversationEvent(Context context) {
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("type", "userInfo_conversation");
		MobclickAgent.onEvent(context, "imUserInfo", map);
	}
	
	/**
	 * 发送事件：用户信息操作事件。
	 */
	public static void sendBlackUserEvent(Context context,Boolean flag) {
		// True sends userInfo_blackUser and false sends userInfo_del_blackUser; as above, a null
		// flag throws.
		HashMap<String,String> map=new HashMap<String,String>();
		if (flag) {
			map.put("type", "userInfo_blackUser");
			MobclickAgent.onEvent(context, "imUserInfo", map);
		}else{
			map.put("type", "userInfo_del_blackUser");
			MobclickAgent.onEvent(context, "imUserInfo", map);
		}
		
	}
	
	/**
	 * 发送消息列表事件。
	 */
	public static void sendMessageListEvent(Context context) {
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("type", "message_list");
		MobclickAgent.onEvent(context, "message", map);
	}
	
	/**
	 * 发送消息好友列表事件。
	 */
	public static void sendFriendListEvent(Context context) {
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("type", "message_friendlist");
		MobclickAgent.onEvent(context, "message", map);
	}
	
	/**
	 * 发送广场热门事件。
	 */
	public static void sendHotSquareEvent(Context context) {
		// Uses the label overload of onEvent, so no attribute map is built for these events.
		MobclickAgent.onEvent(context, "square", "热门");
	}
	
	/**
	 * 发送广场此刻事件。
	 */
	public static void sendNowSquareEvent(Context context) {
		MobclickAgent.onEvent(context, "square", "此刻");
	}
	
	/**
	 * 发送广场关注事件。
	 */
	public static void sendFollowSquareEvent(Context context) {
		MobclickAgent.onEvent(context, "square", "关注");
	}
}
