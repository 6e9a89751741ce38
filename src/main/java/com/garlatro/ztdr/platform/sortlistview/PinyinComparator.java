/*
 * Orders contacts by sortLetters and puts "#" entries after every other entry.
 */
package com.garlatro.ztdr.platform.sortlistview;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"（非字母）排在最后。
 */
public class PinyinComparator implements Comparator<GroupMemberBean> {

	@Override
	public int compare(GroupMemberBean o1, GroupMemberBean o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 != other2) {
			// Exactly one side is "#", so that side sorts last; two "#" entries fall through and
			// compare equal.
			return other1 ? 1 : -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
