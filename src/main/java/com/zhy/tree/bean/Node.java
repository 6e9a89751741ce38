package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One tree entry built from a bean by TreeListViewAdapter. Roots have no parent and level 0.
 */
public class Node
{
	private int id;
	private int pId;
	// null when the bean has no @TreeNodeCode field
	private String code;
	private String name;
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int id, int pId, String code, String name)
	{
		this.id = id;
		this.pId = pId;
		this.code = code;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public int getpId()
	{
		return pId;
	}

	public String getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	public Node getParent()
	{
		return parent;
	}

	public void setParent(Node parent)
	{
		this.parent = parent;
	}

	public List<Node> getChildren()
	{
		return children;
	}

	public boolean isRoot()
	{
		return parent == null;
	}

	public boolean isLeaf()
	{
		return children.size() == 0;
	}

	/**
	 * Depth below the root: 0 for a root, parent level + 1 otherwise.
	 */
	public int getLevel()
	{
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand()
	{
		return isExpand;
	}

	/**
	 * Collapsing a node also collapses everything below it.
	 */
	public void setExpand(boolean isExpand)
	{
		this.isExpand = isExpand;
		if (!isExpand)
		{
			for (Node node : children)
			{
				node.setExpand(false);
			}
		}
	}

	/**
	 * A node is shown when it is a root or every node above it is expanded.
	 */
	public boolean isParentExpand()
	{
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}

}
