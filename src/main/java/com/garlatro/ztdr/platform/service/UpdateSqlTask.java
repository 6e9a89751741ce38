package com.garlatro.ztdr.platform.service;

import android.database.Cursor;
import android.os.AsyncTask;

import com.garlatro.ztdr.platform.util.BaseActivity;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSqlTask extends AsyncTask<String, Integer, Void> {

	private BaseActivity act = null;
	private static final String FILE_NAME = "data.json";
	public static final String ENCODING = "UTF-8";

	public UpdateSqlTask(BaseActivity currentActivity) {
		this.act = currentActivity;
	}

	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = act.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void updateDatabase(String data) {
		act.helper.update(act.db);
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = jsonObject.getJSONArray("main");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				String base_name = object.getString("base_name");
				String base_service = object.getString("service");
				String base_tag = object.getString("tag");

				// 向数据库中添加数据
				String sqlString = "insert into pagebase (pagebase_name , pagebase_tag , pagebase_service ) values( ?, ?, ?)";
				act.db.execSQL(sqlString, new Object[] { base_name,
						base_tag, base_service + " " });

				Cursor cursor = act.db.query("pagebase",
						new String[] { "pagebase_id" }, null, null, null, null,
						null, null);
				if (cursor.moveToLast()) {
					int pagebase_id = cursor.getInt(0);
					// 取出pagebean 数据
					JSONArray bottom_list = object.getJSONArray("bottom_list");
					JSONArray pagebean = object.getJSONArray("pagebean");
					int page_count = pagebean.getInt(0);
					int list_count = pagebean.getInt(1);
					int current_page_no = pagebean.getInt(2);
					int pre_page_no = pagebean.getInt(3);
					int next_page_no = pagebean.getInt(4);
					int page_size = pagebean.getInt(5);
					if (bottom_list.length() > 0) {  // 判断是否有list界面
						String bottom_names = bottom_list.getString(0);
						String bottom_tag = bottom_list.getString(1);
						String bottom_values = bottom_list.getString(2);
						String bottom_service = bottom_list.getString(3);
						// 向pagelistbottom 表中添加数据
						for (int z = 0; z < bottom_names.split("\\|").length; z++) {
							String bottom_name = bottom_names.split("\\|")[z];
							String bottom_value = bottom_values.split("\\|")[z];
							sqlString = "insert into pagelistbottom (bottom_name , bottom_tag , bottom_value , bottom_service , pagebase_id ) values( ?, ?, ?, ?, ?)";
							act.db.execSQL(sqlString, new Object[] {
									bottom_name, bottom_tag, bottom_value,
									bottom_service, pagebase_id });

							// 向pagebean 表中添加数据
							Cursor list_cursor = act.db.query("pagelistbottom",
									new String[] { "bottom_id" }, null, null,
									null, null, null, null);
							if (list_cursor.moveToLast()) {
								int bottom_list_id = list_cursor.getInt(0);

								sqlString = "insert into pagebean (page_count , list_count , current_page_no , pre_page_no , next_page_no , page_size , bottom_id ) values( "
										+ page_count
										+ ","
										+ list_count
										+ ","
										+ current_page_no
										+ ","
										+ pre_page_no
										+ ","
										+ next_page_no
										+ ","
										+ page_size
										+ "," + bottom_list_id + ")";
								act.db.execSQL(sqlString);
							}
							list_cursor.close();
						}
					}
					sqlString = "insert into pagebean (page_count , list_count , current_page_no , pre_page_no , next_page_no , page_size , pagebase_id ) values( "
							+ page_count
							+ ","
							+ list_count
							+ ","
							+ current_page_no
							+ ","
							+ pre_page_no
							+ ","
							+ next_page_no
							+ "," + page_size + "," + pagebase_id + ")";
					act.db.execSQL(sqlString);

					JSONArray article_details = object
							.getJSONArray("article_details");
					if(article_details.length() >0){
						String article_titles = article_details.getString(0);
						String article_times = article_details.getString(1);
						String article_content = article_details.getString(2);
						String article_service = article_details.getString(3);
						String article_params = article_details.getString(4);
						sqlString = "insert into articledetails (article_name , article_time , article_content , article_service , article_params , pagebase_id ) values( ?, ?, ?, ?, ?, ?)";
						act.db.execSQL(sqlString, new Object[] {
								article_titles, article_times, article_content,
								article_service, article_params, pagebase_id });
					}

					JSONArray list_item = object.getJSONArray("list_item");
					if(list_item.length() > 0){
						String list_image = list_item.getString(0);
						String list_titles = list_item.getString(1);
						String list_lables = list_item.getString(2);
						String list_times = list_item.getString(3);
						sqlString = "insert into listitems (listitem_image , listitem_title , listitem_lable , listitem_time , pagebase_id ) values( ?, ?, ?, ?, ?)";
						act.db.execSQL(sqlString, new Object[] { list_image,
								list_titles, list_lables, list_times,
								pagebase_id });
					}

					JSONArray table_details = object.getJSONArray("table_details");
					if(table_details.length() > 0){
						String table_labels = table_details.getString(0);
						String table_names = table_details.getString(1);
						String table_types = table_details.getString(2);
						String table_service = table_details.getString(3);
						String table_params = table_details.getString(4);
						sqlString = "insert into tabledetails (table_label , table_name  , table_type , table_service , article_params , pagebase_id ) values( ?, ?, ?, ?, ?, ?)";
						act.db.execSQL(sqlString, new Object[] { table_labels,
								table_names, table_types, table_service,
								table_params, pagebase_id });
					}

					JSONArray search_items = object
							.getJSONArray("search_items");
					if(search_items.length() > 0){
						String search_labels = search_items.getString(0);
						String search_names = search_items.getString(1);
						String search_types = search_items.getString(2);
						String search_service = search_items.getString(3);
						sqlString = "insert into searchitems (searchitem_label , searchitem_name , searchitem_type , searchitem_service , pagebase_id ) values( ?, ?, ?, ?, ?)";
						act.db.execSQL(sqlString, new Object[] { search_labels,
								search_names, search_types, search_service,
								pagebase_id });
					}

					JSONArray form_items = object.getJSONArray("form_items");
					if(form_items.length() > 0){
						String form_labels = form_items.getString(0);
						String form_names = form_items.getString(1);
						String form_types = form_items.getString(2);
						String form_service = form_items.getString(3);
						String form_spinner_service = form_items.getString(5);
						sqlString = "insert into formitems (searchitem_label , searchitem_name , searchitem_type , searchitem_spinner_service , searchitem_service ,pagebase_id ) values( ?, ?, ?, ?, ?, ?)";
						act.db.execSQL(sqlString, new Object[] { form_labels,
								form_names, form_types, form_spinner_service,
								form_service, pagebase_id });
					}
				}
				cursor.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Void doInBackground(String... params) {
		String dataJSON = getFromAssets(FILE_NAME);
		updateDatabase(dataJSON);
		return null;
	}
}
