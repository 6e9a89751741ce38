package com.garlatro.ztdr.platform.menu.entity;

import java.util.ArrayList;

/**
 * 级联菜单的一项：名称、两位负责人，以及下一级菜单（没有则为叶子）。
 */
public class MenuItem {

	private String name;
	private String leader1;
	private String leader2;
	private ArrayList<MenuItem> subMenu;

	public MenuItem(String name, String leader1, String leader2, ArrayList<MenuItem> subMenu) {
		this.name = name;
		this.leader1 = leader1;
		this.leader2 = leader2;
		this.subMenu = subMenu;
	}

	public String getName() {
		return name;
	}

	public String getLeader1() {
		return leader1;
	}

	public String getLeader2() {
		return leader2;
	}

	public ArrayList<MenuItem> getSubMenu() {
		return subMenu;
	}
}
