/*
 * Declares the account contract. Profile fields such as phone, nickname, avatar, sex, QQ, created
 * and notify type come as getter and setter pairs, while privilege, the small avatar, and the app
 * open id and token have getters only. clone is redeclared public and returns Object, so callers
 * cast the copy themselves.
 */
package com.evvenix.bean;

public interface UserAccount {
	
	public String getUserId();
	
	public String getEmoji();
	
	public void setEmoji(String emoji);
	
	public String getPhone();
	
	public void setPhone(String phone);

	public String getNickname();
	
	public void setNickname(String nickname);
	
	public String getAvatar();
	
	public void setAvatar(String avatar);
	
	public int getSex();
	
	public void setSex(int sex);
	
	public String getQq();
	
	public void setQq(String qq);
	
	public String getCreated();
	
	public void setCreated(String created);
	
	public String getPrivilege();
	
	public String getNotify_type();
	
	public void setNotify_type(String notify_type);
	
	public String getAccessToken();
	
	public void setAccessToken(String token);

	public void setUserId(String userIdStr);

	public String getPhoneNumber();

	public void setPhoneNumber(String phoneNumber);

	public Object clone();

	String getAvatar_small();

	String getAppOpenID();

	String getAppOpenToken();
}
