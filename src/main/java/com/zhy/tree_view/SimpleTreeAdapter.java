/*
 * Concrete tree adapter that draws each node from tree_list_item as an arrow icon plus a label,
 * and can reload itself in place with new data.
 */
package com.zhy.tree_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * Tree row: an arrow for branches (right when collapsed, down when expanded) and the label.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
{

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel);
	}

	/**
	 * Rebuilds the tree from newly loaded data and refreshes the list.
	 */
	public void setSimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
	{
		// initTree replaces both node lists and rebinds the list's handlers; notifyDataSetChanged
		// then redraws with the new rows.
		initTree(mTree, context, datas, defaultExpandLevel);
		notifyDataSetChanged();
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// The holder caches the two child lookups on a fresh row, so recycled rows skip
		// findViewById.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.tree_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.tree_node_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.tree_node_label);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (node.isLeaf())
		{
			// INVISIBLE rather than GONE keeps the icon's space, so a leaf's label lines up with
			// branch labels at the same depth.
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else
		{
			viewHolder.icon.setVisibility(View.VISIBLE);
			// Rotation 0 when expanded; collapsed turns the same icon a quarter turn
			// counter-clockwise.
			viewHolder.icon.setRotation(node.isExpand() ? 0 : -90);
		}
		viewHolder.label.setText(node.getName());
		return convertView;
	}

	private final class ViewHolder
	{
		ImageView icon;
		TextView label;
	}

}
