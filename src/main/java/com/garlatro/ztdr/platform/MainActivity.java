/*
 * Shows a read-only summary of one locally stored page configuration. The page's name becomes the
 * title, and every row in the related tables that carries the same pagebase id becomes one list
 * entry. onCreate reads the id and the search flag from the Intent first, because both queries
 * filter on pageBaseId. It then fills one shared list through addRows in a fixed table order, so
 * entries appear grouped by table. The search-items table is included only when isSearch is true.
 */
package com.garlatro.ztdr.platform;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.provider.MecDatabase.ArticleDetailsColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.FormItemsColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.ListItemsColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.PageBasesColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.PageListBotomsColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.SearchItemsColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.TableDetailsColumns;
import com.garlatro.ztdr.platform.provider.MecDatabase.Tables;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.ArrayList;

/**
 * 本地配置页面：显示 MecDatabase 中 pageBaseId 对应的 pagebase 记录（标题）及引用它的各表数据
 */
public class MainActivity extends BaseActivity {

	private int pageBaseId;
	private boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		// This is -1 when the extra is absent, and every query below filters on this value.
		pageBaseId = getIntent().getIntExtra("pageBaseId", -1);
		isSearch = getIntent().getBooleanExtra("isSearch", false);

		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		// The title is empty when no pagebase row has this id.
		ivTitleName.setText(queryPageName());

		ArrayList<String> rows = new ArrayList<String>();
		addRows(rows, Tables.PAGELISTBOTTOM, PageListBotomsColumns.BOTTOM_NAME);
		addRows(rows, Tables.TABLEDETAILS, TableDetailsColumns.TABLE_LABEL);
		addRows(rows, Tables.ARTICLEDETAILS, ArticleDetailsColumns.ARTICLE_TITLE,
				ArticleDetailsColumns.ARTICLE_TIME, ArticleDetailsColumns.ARTICLE_CONTENT);
		addRows(rows, Tables.LISTITEMS, ListItemsColumns.LISTITEM_TITLE,
				ListItemsColumns.LISTITEM_LABLE, ListItemsColumns.LISTITEM_TIME);
		if (isSearch) {
			addRows(rows, Tables.SEARCHITEMS, SearchItemsColumns.SEARCHITEM_LABEL);
		}
		addRows(rows, Tables.FORMITEMS, FormItemsColumns.FORMITEM_LABEL);

		ListView list = (ListView) findViewById(R.id.main_page_list);
		// The empty view appears when no table contributed a row.
		list.setEmptyView(findViewById(R.id.main_page_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	// 页面名称（pagebase_name）
	private String queryPageName() {
		String name = "";
		Cursor cursor = db.query(Tables.PAGEBASE, new String[] { PageBasesColumns.PAGEBASE_NAME },
				PageBasesColumns.PAGEBASE_ID + " = ?", new String[] { String.valueOf(pageBaseId) },
				null, null, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	// 表中引用本页面的每行显示为一项，非空列逐行拼接
	private void addRows(ArrayList<String> rows, String table, String... columns) {
		// Every table is filtered by the pagebase id column name, so each table passed in must
		// have that column.
		Cursor cursor = db.query(table, columns, PageBasesColumns.PAGEBASE_ID + " = ?",
				new String[] { String.valueOf(pageBaseId) }, null, null, null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			// Cursor column i is columns[i] because the projection is the varargs array. For
			// example, title "A", time null and content " B " give A and B on two lines.
			for (int i = 0; i < columns.length; i++) {
				String value = cursor.getString(i);
				if (value != null && value.trim().length() > 0) {
					if (row.length() > 0) {
						row.append("\n");
					}
					row.append(value.trim());
				}
			}
			// A row whose columns are all null or blank still adds an empty entry.
			rows.add(row.toString());
		}
		cursor.close();
	}
}
