/*
 * Turns a flat list of annotated beans into a tree of Node objects by reflection and shows it in a
 * ListView, indenting each row by depth. initTree builds mAllNodes once in depth-first order. It
 * then derives mNodes, the rows on screen, as the nodes whose ancestors are all expanded. The
 * list's tap and long-press handlers index into mNodes. A tap toggles the branch, rebuilds mNodes
 * and refreshes the list, and only then calls the optional listener. Subclasses supply the row
 * views through getConvertView.
 */
package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Tree list over beans whose fields carry @TreeNodeId, @TreeNodePid, @TreeNodeLabel and
 * optionally @TreeNodeCode. Only expanded branches are listed; a tap toggles a branch and then
 * calls the click listener.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	protected LayoutInflater mInflater;
	// every node in tree order
	protected List<Node> mAllNodes = new ArrayList<Node>();
	// the nodes currently shown
	protected List<Node> mNodes = new ArrayList<Node>();

	/**
	 * Optional; while it is null, a tap only toggles the branch.
	 */
	private OnTreeNodeClickListener onTreeNodeClickListener;
	private OnTreeNodeLongClickListener onTreeNodeLongClickListener;

	public interface OnTreeNodeClickListener
	{
		void onClick(Node node, int position);
	}

	public interface OnTreeNodeLongClickListener
	{
		boolean onLongClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener)
	{
		this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
	}

	/**
	 * datas may be null (the shared department list before the home page loads); it is read as
	 * empty. Nodes up to defaultExpandLevel start expanded.
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		initTree(mTree, context, datas, defaultExpandLevel);
	}

	protected void initTree(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// mAllNodes must be built before filtering, because mNodes is always derived from it.
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNodes(mAllNodes);

		// Each initTree call replaces the list's handlers, so rebuilding does not stack them.
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Captured before expandOrCollapse reassigns mNodes, so the listener gets the
				// tapped node even after the rows have shifted.
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null)
				{
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
		mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (onTreeNodeLongClickListener != null)
				{
					return onTreeNodeLongClickListener.onLongClick(mNodes.get(position), position);
				}
				// With no listener, false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Toggles a branch and refreshes the shown rows; leaves are left alone.
	 */
	public void expandOrCollapse(int position)
	{
		Node n = mNodes.get(position);
		// Leaves keep their state and trigger no refresh.
		if (!n.isLeaf())
		{
			// Collapsing cascades to all descendants through Node.setExpand. Expanding opens only
			// this node, so its children reopen collapsed.
			n.setExpand(!n.isExpand());
			// Refiltered from the full list, so the shown rows keep their depth-first order.
			mNodes = filterVisibleNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	/**
	 * Builds the nodes, links each to the node whose id is its pId, and lists them depth first
	 * from the roots (nodes with no parent among the data).
	 */
	private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException
	{
		List<Node> nodes = convertDatas2Nodes(datas);
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes)
		{
			// A node becomes a root when no other node's id equals its pId, for example a pId of
			// -1 when no node has id -1.
			if (node.isRoot())
			{
				addNode(result, node, defaultExpandLevel);
			}
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel)
	{
		result.add(node);
		// Example: with defaultExpandLevel 0 only roots start expanded, so level-1 rows show. With
		// -1 nothing is expanded and only roots show.
		if (defaultExpandLevel >= node.getLevel())
		{
			node.setExpand(true);
		}
		// Children follow the order of the data list.
		for (Node child : node.getChildren())
		{
			addNode(result, child, defaultExpandLevel);
		}
	}

	private static <T> List<Node> convertDatas2Nodes(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException
	{
		List<Node> nodes = new ArrayList<Node>();
		if (datas == null)
		{
			return nodes;
		}
		for (T t : datas)
		{
			// Stays -1 when the bean has no field with the matching annotation.
			int id = -1;
			int pId = -1;
			String code = null;
			String label = null;
			// getDeclaredFields sees only the bean's own class, not annotated fields inherited
			// from a superclass.
			for (Field f : t.getClass().getDeclaredFields())
			{
				if (f.getAnnotation(TreeNodeId.class) != null)
				{
					f.setAccessible(true);
					// getInt throws IllegalArgumentException unless the field's type converts to
					// int.
					id = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodePid.class) != null)
				{
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeCode.class) != null)
				{
					f.setAccessible(true);
					// Throws ClassCastException if the annotated field is not a String.
					code = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeLabel.class) != null)
				{
					f.setAccessible(true);
					label = (String) f.get(t);
				}
			}
			nodes.add(new Node(id, pId, code, label));
		}

		// Compares every pair, so n beans cost n×n checks. The m != n test stops a node whose pId
		// equals its own id from becoming its own child.
		for (Node n : nodes)
		{
			for (Node m : nodes)
			{
				if (m != n && m.getpId() == n.getId())
				{
					n.getChildren().add(m);
					m.setParent(n);
				}
			}
		}
		return nodes;
	}

	private static List<Node> filterVisibleNodes(List<Node> nodes)
	{
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes)
		{
			// A node passes when every ancestor is expanded; the input order is kept.
			if (node.isRoot() || node.isParentExpand())
			{
				result.add(node);
			}
		}
		return result;
	}

}
