/*
 * Plain data holder for one contact row: name, post and mobile are shown in the list, and
 * sortLetters drives grouping and ordering. sex and addTime have setters only.
 */
package com.garlatro.ztdr.platform.sortlistview;

/**
 * 通讯录中的一个人；sortLetters 为拼音首字母（A–Z，其他为 "#"）。
 */
public class GroupMemberBean {

	private String name;
	private String sex;
	private String mobile;
	private String post;
	private String addTime;
	/**
	 * The comparator and the adapter read this field directly and take its first char, so it must
	 * be non-null and non-empty.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
