/*
 * Holds one tree node's data. Its id, parent id, code and label fields carry the tree library's
 * annotations, so the tree adapter can find them when it builds nodes.
 */
package com.garlatro.ztdr.platform.bean;

import com.zhy.tree.bean.TreeNodeCode;
import com.zhy.tree.bean.TreeNodeId;
import com.zhy.tree.bean.TreeNodeLabel;
import com.zhy.tree.bean.TreeNodePid;

public class FileBean
{
	@TreeNodeId
	private int _id;
	@TreeNodePid
	private int parentId;
	@TreeNodeCode
	private String code;
	@TreeNodeLabel
	private String name;
	private String desc;
	private long length;

	public FileBean(int _id, int parentId, String name, String code)
	{
		super();
		this._id = _id;
		this.parentId = parentId;
		this.code = code;
		this.name = name;
	}

}
