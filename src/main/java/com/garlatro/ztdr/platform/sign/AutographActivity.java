/*
 * Lets the user draw a signature on a full-screen sketch pad, then saves it as an image to a file
 * path given by the caller or to a default on the SD card. onCreate wires the buttons, loads any
 * saved image at that path as the pad's background, and restores the pen colour from XmlDB. Touch
 * callbacks from the pad turn the clear, undo and save buttons on and hide the button bar while a
 * stroke is drawn. Pen colour and size are changed through a dialog and a popup, and each choice
 * is stored in XmlDB for the next session.
 */
package com.garlatro.ztdr.platform.sign;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.sign.view.ColorPickerDialog;
import com.garlatro.ztdr.platform.sign.view.SketchPadView;
import com.garlatro.ztdr.platform.sign.view.interfaces.ISketchPadCallback;
import com.garlatro.ztdr.platform.sign.view.utils.SDCardTools;
import com.garlatro.ztdr.platform.sign.view.utils.XmlDB;
import com.garlatro.ztdr.platform.sign.view.viewutils.BgBitmapHelper;
import com.garlatro.ztdr.platform.sign.view.viewutils.BitmapUtil;

// 签名画笔界面
public class AutographActivity extends Activity implements ISketchPadCallback, View.OnClickListener
{
	/**
	 * Static so the static mHandler can reach it; it holds the pad of whichever instance ran
	 * onCreate last.
	 */
	private static SketchPadView m_sketchPad = null;
	/**
	 * Bitmap that recycleBitmap releases; onSaveClick sets it to the previous display bitmap just
	 * before each call.
	 */
	private Bitmap bitold = null;
	private BgBitmapHelper mBgBitmapHelper = null;
	private FrameLayout layout;
	private LinearLayout button_layout;
	/**
	 * Latest results of getBgBitmap(0) and getBgBitmap(1), kept so the older copies can be
	 * recycled when they are replaced.
	 */
	Bitmap bitmap_show_none = null;
	Bitmap bitmap_show_have = null;
	boolean pic_show_flag = true; //是否在显示图像
	boolean is_PicThread_star = true;
	/**
	 * The same path is used to load the background in onCreate, to save in onSaveClick and to
	 * overwrite in the re-sign handler; a "FilePath" extra replaces it.
	 */
	String strFilePath = SDCardTools.getSDPath() + "/autograph.jpg";
	/**
	 * A message with what == 0 and a Bitmap in obj becomes the pad's background; a null obj or any
	 * other what is ignored. It depends on onCreate having set m_sketchPad first.
	 */
	public static Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Bitmap temp = (Bitmap) msg.obj;
					if (temp != null)
						m_sketchPad.setBkBitmap(temp);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	private Button m_clearBtn = null;
	private Button m_undoBtn = null;
	private Button m_redoBtn = null;
	private Button m_saveBtn = null;
	private Button mPenBtn = null;
	private Button color_choice = null;
	private ImageView mImageView = null;
	private Button m_reautographBtn = null;
	
	PopupWindow popupWindow; //笔刷大小选择弹窗
	int penSize; //笔刷大小选择
	private Dialog colorDialog;  //颜色选择对话框
	DisplayMetrics displayMetrics = new DisplayMetrics(); //显示资源
    private int phoneWidth;   //屏幕宽度
    public ActionBar actionBar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The full-screen flag is set and the screen width read before super.onCreate and
		// setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    phoneWidth = displayMetrics.widthPixels;
	    
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_autograph);
		
		// The caller's path is used only when the extras carry the key; otherwise the default SD
		// card path stays.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) { 
			if (extras.containsKey("FilePath")) { 
				strFilePath = extras.getString("FilePath");
			}
		};
		
		m_sketchPad = (SketchPadView) findViewById(R.id.ex_sketchpad);
		mImageView = (ImageView) findViewById(R.id.ex_bgimageview);
		layout = (FrameLayout) findViewById(R.id.layout);
		button_layout = (LinearLayout) findViewById(R.id.button_layout);

		m_clearBtn = (Button) findViewById(R.id.ex_clear);
		m_undoBtn = (Button) findViewById(R.id.ex_undo);
		m_redoBtn = (Button) findViewById(R.id.ex_redo);
		m_saveBtn = (Button) findViewById(R.id.ex_save);
		mPenBtn = (Button) findViewById(R.id.ex_pen);
		color_choice = (Button) findViewById(R.id.color_choice);
		m_reautographBtn = (Button) findViewById(R.id.ex_reautograph);

		color_choice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				openColorDialog()	;
			}
		}); 
		
		m_clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClearClick(v);
			}
		});

		m_undoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUndoClick(v);
			}
		});

		m_redoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRedoClick(v);
			}
		});

		m_saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onSaveClick(v);
			}
		});
		
		mPenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				popupwindowOPenNum(mPenBtn);
			}
		});

		// Re-sign replaces the background with the blank bg_nothing drawable and also writes that
		// blank image over the saved file, so the old signature is lost on disk.
		m_reautographBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				Resources res = getResources();
				Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.bg_nothing);
				m_sketchPad.setBkBitmap(bmp); 
				BitmapUtil.saveBitmapToSDCard(bmp, strFilePath); 
			}
		});

		mBgBitmapHelper = new BgBitmapHelper();

		// With no stroke drawn yet, clear, redo, undo and save start disabled and greyed
		// (0xffd3d3d3); onTouchDown turns them black (0xff000000).
		m_sketchPad.setCallback(this);
		m_clearBtn.setEnabled(false);
		m_redoBtn.setEnabled(false);
		m_undoBtn.setEnabled(false);
		m_saveBtn.setEnabled(false);
		
		m_clearBtn.setTextColor(0xffd3d3d3);
		m_redoBtn.setTextColor(0xffd3d3d3);
		m_undoBtn.setTextColor(0xffd3d3d3);
		m_saveBtn.setTextColor(0xffd3d3d3);

		// decodeFile gives null when the file is missing or cannot be decoded, which falls back to
		// the blank drawable.
		Bitmap bitmap = BitmapFactory.decodeFile(strFilePath);
		if (bitmap != null) 
		{
			m_sketchPad.setBkBitmap(bitmap);
		}else
		{
			Resources res = getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.bg_nothing);
			m_sketchPad.setBkBitmap(bmp);
		}
		
		// 0 is both the default and the "unset" marker, so a stored colour of exactly 0 also falls
		// back to the black resource.
		int retcolor = XmlDB.getInstance(this).getKeyIntValue("color", 0) ; 
		if (retcolor==0){
			m_sketchPad.setStrokeColor(getResources().getColor(R.color.black)); // 设置画笔颜色
		}else{
			m_sketchPad.setStrokeColor(retcolor); // 设置画笔颜色
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			// finish() runs, and the item is still passed to the superclass.
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed
				// in the Action Bar.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) 
	{
	}

	/**
	 * The dialog opens on the current stroke colour; each change goes to the pad at once and is
	 * saved under "color", which onCreate reads back.
	 */
	public void openColorDialog()
	{
		colorDialog = new ColorPickerDialog(this, 
				                m_sketchPad.getStrokeColor(),"颜色选择器", 
				                new ColorPickerDialog.OnColorChangedListener(){
											@Override
											public void colorChanged(int color)
											{
												m_sketchPad.setStrokeColor(color); // 设置画笔颜色
												XmlDB.getInstance(AutographActivity.this).saveKey("color", color);
											}
				                      });
		
		colorDialog.show();
	}

	/**
	 * Clearing removes every stroke, so all four buttons return to the disabled grey state.
	 */
	protected void onClearClick(View v)
	{
		m_sketchPad.clearAllStrokes();
		m_clearBtn.setEnabled(false);
		m_redoBtn.setEnabled(false);
		m_undoBtn.setEnabled(false);
		m_saveBtn.setEnabled(false);
		m_clearBtn.setTextColor(0xffd3d3d3);
		m_redoBtn.setTextColor(0xffd3d3d3);
		m_undoBtn.setTextColor(0xffd3d3d3);
		m_saveBtn.setTextColor(0xffd3d3d3);
	}

	/**
	 * Both buttons are reset from the pad's canUndo/canRedo after the step. For example, undoing
	 * the only stroke leaves undo grey and makes redo black.
	 */
	protected void onUndoClick(View v)
	{
		m_sketchPad.undo();
		m_undoBtn.setEnabled(m_sketchPad.canUndo());
		m_redoBtn.setEnabled(m_sketchPad.canRedo());
		if(m_sketchPad.canUndo()){
			m_undoBtn.setTextColor(0xff000000);
		}else{
			m_undoBtn.setTextColor(0xffd3d3d3);
		}
		if(m_sketchPad.canRedo()){
			m_redoBtn.setTextColor(0xff000000);
		}else{
			m_redoBtn.setTextColor(0xffd3d3d3);
		}
	}

	protected void onRedoClick(View v) 
	{
		m_sketchPad.redo();
		m_undoBtn.setEnabled(m_sketchPad.canUndo());
		m_redoBtn.setEnabled(m_sketchPad.canRedo());
		if(m_sketchPad.canUndo()){
			m_undoBtn.setTextColor(0xff000000);
		}else{
			m_undoBtn.setTextColor(0xffd3d3d3);
		}
		if(m_sketchPad.canRedo()){
			m_redoBtn.setTextColor(0xff000000);
		}else{
			m_redoBtn.setTextColor(0xffd3d3d3);
		}
	}

	/**
	 * Checks isRecycled so a bitmap that has already been released is not recycled again.
	 */
	public void recycleBitmap()
	{
		if (bitold != null && !bitold.isRecycled())
		{
			bitold.recycle();
		}
	}

	/**
	 * A null snapshot skips the save block, and the method only shows the helper's index-4 bitmap
	 * and clears the pad.
	 */
	protected void onSaveClick(View v)
	{
		Bitmap bmp = m_sketchPad.getCanvasSnapshot();

		if (bmp != null)
		{
			// The file is written before the helper is updated, so the image on disk does not
			// depend on the preview steps below.
			BitmapUtil.saveBitmapToSDCard(bmp, strFilePath); // 保存路径到SD卡中
			// The helper gets the view's current size before addBitmap, which it presumably uses
			// to build its bitmaps.
			mBgBitmapHelper.w = mImageView.getWidth();
			mBgBitmapHelper.h = mImageView.getHeight();
			mBgBitmapHelper.addBitmap(bmp);
			// Each old display bitmap is moved into bitold and recycled only after its replacement
			// has been fetched.
			bitold = bitmap_show_none;
			bitmap_show_none = mBgBitmapHelper.getBgBitmap(0);
			recycleBitmap();
			bitold = bitmap_show_have;
			bitmap_show_have = mBgBitmapHelper.getBgBitmap(1);
			recycleBitmap();
			mImageView.setImageBitmap(mBgBitmapHelper.getBgBitmap(1));
			// When the helper's static m_Height is taller than the view, the view grows by a fixed
			// 480 px. For example, a height of 800 becomes 1280.
			if (BgBitmapHelper.m_Height > mImageView.getHeight()) 
			{
				ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
				layoutParams.width = mImageView.getWidth();
				layoutParams.height = (mImageView.getHeight() + 480);
				mImageView.setLayoutParams(layoutParams);
			}
			if (mImageView.getHeight() > 480) 
			{
			}
			m_sketchPad.setBkBitmap(bmp);
			// Result code 1 tells the caller a signature was saved before the activity closes.
			this.setResult(1);
			this.finish();
		}
		// This runs after finish() as well as after a null snapshot, so the preview and buttons
		// are reset in both cases.
		mImageView.setImageBitmap(mBgBitmapHelper.getBgBitmap(4));
		onClearClick(null);
	}

	/**
	 * Counterpart to the save path: it drops the helper's last bitmap and refreshes the preview
	 * only when a height was recorded earlier (h != 0).
	 */
	protected void onDeleteClick(View v)
	{

		mBgBitmapHelper.removeLastBitmap();
		if (mBgBitmapHelper.h != 0)
		{

			bitmap_show_none = mBgBitmapHelper.getBgBitmap(0);
			bitmap_show_have = mBgBitmapHelper.getBgBitmap(1);

			mImageView.setImageBitmap(mBgBitmapHelper.getBgBitmap(1));
			// It shrinks by 480 px only while the content still fits after shrinking and is not
			// empty. For example, a view height of 1280 and m_Height 700 give 1280 - 480 = 800,
			// and 700 <= 800, so the view becomes 800.
			if (BgBitmapHelper.m_Height <= mImageView.getHeight()
					- 480
					&& BgBitmapHelper.m_Height != 0)
			{
				ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
				layoutParams.width = mImageView.getWidth();
				layoutParams.height = (mImageView.getHeight() - 480);
				mImageView.setLayoutParams(layoutParams);
			}
			if (mImageView.getHeight() <= 480) 
			{
			}
		}
		mImageView.setImageBitmap(mBgBitmapHelper.getBgBitmap(4));

	}

	/**
	 * Redo is left alone here because a new stroke gives nothing new to redo. The bar is hidden so
	 * it cannot get in the way of the stroke.
	 */
	@Override
	public void onTouchDown(SketchPadView sketchPadView, MotionEvent event)
	{
		m_clearBtn.setEnabled(true);
		m_undoBtn.setEnabled(true);
		m_saveBtn.setEnabled(true);
		m_clearBtn.setTextColor(0xff000000);
		m_undoBtn.setTextColor(0xff000000);
		m_saveBtn.setTextColor(0xff000000);
		changeVisible(false);
	}

	/**
	 * The button bar comes back once the finger lifts.
	 */
	@Override
	public void onTouchUp(SketchPadView sketchPadView, MotionEvent event)
	{
		changeVisible(true);
	}

	public void changeVisible(boolean isshow)
	{
		if (isshow) 
		{
			button_layout.setVisibility(View.VISIBLE);
		} else
		{
			button_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy(SketchPadView sketchPadView) 
	{
	}

	/**
	 * The popup is focusable and drops below the pen button. The empty BitmapDrawable gives it a
	 * background, which lets a touch outside the popup close it on older platform versions.
	 */
	private void popupwindowOPenNum(View view)
	{
		View popv = LayoutInflater.from(this).inflate(R.layout.digital_selector, null);
		popupWindow = new PopupWindow(popv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(mPenBtn, 0, 0);
		popupWindow.update();

		 final ImageButton minus = (ImageButton) popv.findViewById(R.id.order_minus);
		 final EditText num = (EditText) popv.findViewById(R.id.order_num);
		 final ImageButton plus = (ImageButton) popv.findViewById(R.id.order_plus);

		 // The size is read from XmlDB each time the popup opens, with 5 as the default; text
		 // typed into the field is never read back.
		 penSize =  XmlDB.getInstance(this).getKeyIntValue("pensize", 5);
		num.setText(""+penSize);
	
		minus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The size moves one step at a time within 0 to 20. Minus at 0 and plus at 20 do
				// nothing. Each step goes to the pad with mode 1 and is saved under "pensize".
				if (penSize > 0) 
				{
					penSize -= 1;
					num.setText("" + penSize);
					m_sketchPad.setStrokeSize(penSize, 1);
					XmlDB.getInstance(AutographActivity.this).saveKey("pensize", penSize);
				}
			}
		});
		plus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (penSize < 20) 
				{
					penSize += 1;
					num.setText("" + penSize);
					m_sketchPad.setStrokeSize(penSize, 1);
					XmlDB.getInstance(AutographActivity.this).saveKey("pensize", penSize);
				}
			}
		});
	} 
	

	@Override
	protected void onResume() {
		super.onResume();
	}
}
