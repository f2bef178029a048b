/*
 * Hosts a three-tab bottom bar and embeds the chosen tab's activity inside the container view,
 * using the LocalActivityManager from ActivityGroup. onCreate reads the stored user id, sets up
 * the title buttons and sizes the bar cells; Init wires up the GridView and opens the first tab,
 * or the second when the "photo" extra is 1. switchActivity updates the focus, title, left button
 * and popup for the tab, then starts the child activity under one fixed id. A static popup menu,
 * toggled by the right button, offers profile, my activities and exit; exit clears the saved login
 * and kills the process.
 */
package com.dream.sharedream.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.ImageAdapter;

import java.io.IOException;

/**
 * 主Activity
 *
 */
public class ShowMainActivity extends ActivityGroup implements View.OnClickListener{
	
	private ImageAdapter ButtomImgAdapter;
	//定义GridView组件，作为底部菜单的容器
	private GridView Navigation_Buttom_Bar;
	//VIEW组
	public LinearLayout container;
	private Button leftbtn;
	private Button rightbtn;
	private TextView tvTitle;
	/**
	 * Static, so one popup reference is shared by every instance. dimisPopupwindow and a touch on
	 * the popup content reset it to null.
	 */
	public static PopupWindow popupwindow;
	private int userid;
	private SharedPreferences settings;
	// 定义一个个显示在ButtomImgAdapter里的图标
	int[] topbar_image_array = new int[] { R.drawable.icon_agy_n, R.drawable.icon_smx_n,R.drawable.icon_zmkj_n};
	// 为GridView提供显示的文字
	String[] titles = new String[] { "爱公益","晒梦想", "助梦空间" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.show_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.toptitle_view);
		//获取SharedPreferences对象
		settings = getSharedPreferences("zmkj", MODE_PRIVATE);
		//读取用户id
		userid=settings.getInt("userid", -1);
		tvTitle=(TextView)findViewById(R.id.title_text);
		leftbtn=(Button)findViewById(R.id.left_btn);
		leftbtn.setBackgroundResource(R.drawable.icon_geo);
		leftbtn.setText("发布");
		leftbtn.setVisibility(View.GONE);
		rightbtn=(Button)findViewById(R.id.right_btn);
		rightbtn.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// The right button works as a toggle: a tap while the popup is showing closes it, and
			// any other tap builds a new popup.
			if(popupwindow != null && popupwindow.isShowing()){
				popupwindow.dismiss();
				} else{
					initmPopupWindowView();
					int[] location = new int[2];
				    v.getLocationOnScreen(location);
				    // TOP|RIGHT with y set to the button's screen top plus its height places the
				    // popup just below the button, against the right edge.
				    popupwindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, location[1] + v.getHeight());
					}
				}
			});
		
		// 获取程序界面中的Navigation_Bottom_Bar组件
		Navigation_Buttom_Bar = (GridView) findViewById(R.id.Navigation_Buttom_Bar);
		// For example, a 720 by 1280 px display gives cells 240 px wide (720 / 3) and 128 px high
		// (1280 / 10).
		int width =getWindowManager().getDefaultDisplay().getWidth()/topbar_image_array.length;
		int height =getWindowManager().getDefaultDisplay().getHeight()/10;

		// 创建一个ImageAdapter对象
		ButtomImgAdapter = new ImageAdapter(this, topbar_image_array, titles,width,height);
		Init(Navigation_Buttom_Bar, ButtomImgAdapter);
		ButtomImgAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Any popup left open is closed when the user returns to this screen.
		dimisPopupwindow();
	}
	//底部标签栏初始化
	public void Init(final GridView gridView ,final ImageAdapter imageAdapter) {
		gridView.setNumColumns(topbar_image_array.length);

		// 设置GridView的单元格为透明色
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 内容居中
		gridView.setGravity(Gravity.CENTER);
		// 去除行间距
		gridView.setVerticalSpacing(0);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				try {
					switchActivity(pos,imageAdapter);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// The container is looked up here because switchActivity, called just below, adds the
		// child view into it.
		container = (LinearLayout) findViewById(R.id.Container);
		//根据传入参数初始化界面
		try {
			// An extra "photo" of 1 opens the second tab. A missing extra defaults to -1, which
			// opens the first tab.
			int photoCheck=getIntent().getIntExtra("photo", -1);
			if(1==photoCheck){
				switchActivity(1,imageAdapter);	
			}else{
				switchActivity(0,imageAdapter);	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//界面切换处理事件
	void switchActivity(int pos,ImageAdapter imageAdapter) throws IOException {
		Intent intent = null;
		Window subActivity ;
		if (pos == 0) {
			//设置底部标签图片切换
			imageAdapter.setFocus(pos);
			container.removeAllViews();
			tvTitle.setText("爱公益");
			//隐藏返回键
			leftbtn.setVisibility(View.GONE);
			//若找到PopupWindow,销毁
	        	dimisPopupwindow();
					intent = new Intent(ShowMainActivity.this, ShowMainAgyActivity.class);	
		} else if (pos == 1) {
			container.removeAllViews();
			imageAdapter.setFocus(pos);
			tvTitle.setText("晒梦想");
			// Only the second tab shows the left button, which opens PhotoImgCheckActivity. Its
			// listener is set again each time this tab is chosen.
			leftbtn.setVisibility(View.VISIBLE);
			//监听拍照按钮
			leftbtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
			        Intent intent=new Intent(ShowMainActivity.this,PhotoImgCheckActivity.class);
					startActivity(intent);
				}
			});
			//若找到PopupWindow,销毁
			dimisPopupwindow();
					intent = new Intent(ShowMainActivity.this, ShowMainSmxActivity.class);
		} else if (pos == 2) {
			//隐藏返回键
			leftbtn.setVisibility(View.GONE);
			imageAdapter.setFocus(pos);
			container.removeAllViews();
			tvTitle.setText("助梦空间");
			//若找到PopupWindow,销毁
             dimisPopupwindow();
			intent = new Intent(ShowMainActivity.this, ShowMainZmkjActivity.class);
			}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Reusing the single id "subActivity" keeps one embedded child at a time. Its decor view
		// then fills the emptied container.
		subActivity = getLocalActivityManager().startActivity("subActivity",intent);
		container.addView(subActivity.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		}
	
	//PopupWindow初始化
	 public void initmPopupWindowView() {
         View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
         // Fixed size of 400 by 500 pixels.
         popupwindow = new PopupWindow(customView, 400, 500);
         popupwindow.setAnimationStyle(R.style.AnimationFade);
        //customView的点击事件
         customView.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 if (popupwindow != null && popupwindow.isShowing()) {
                     popupwindow.dismiss();
                     popupwindow=null;
                 }
                 return false;
             }
         });
         View btton2= customView.findViewById(R.id.pop_zlxg);
         View btton3= customView.findViewById(R.id.pop_wdhd);
         View btton4= customView.findViewById(R.id.pop_tuichu);
         // All three menu items are routed to this activity's onClick(View).
         btton2.setOnClickListener(this);
         btton3.setOnClickListener(this);
         btton4.setOnClickListener(this);
        
     }
     /**
 	 * 处理PopuwWindow点击事件
 	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_zlxg:
			Intent intent=new Intent(ShowMainActivity.this,UserShowActivity.class);
			startActivity(intent);
			break;
		case R.id.pop_wdhd:
			//我的活动
			Intent intent4=new Intent(ShowMainActivity.this,DcodeListActivity.class);
			startActivity(intent4);
			break;
		case R.id.pop_tuichu:
			//退出
			//清除保存的登录信息
			unSaveSettings();
			//完全退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			break;
		default:
			break;
		}
	}
	//取消保存数据
	private void unSaveSettings(){
		 // Blanks the saved username and password and turns auto login off. The "userid" key is
		 // left unchanged.
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putString("password", "");
		 editor.putString("username", "");
		 editor.putBoolean("AUTO_LOGIN", false);
		 editor.commit();
	}
	//销毁PopupWindow
	private void dimisPopupwindow(){
		// With no popup only the null assignment runs, so this can be called at any time and
		// always leaves the reference null.
		if(popupwindow != null){
			popupwindow.dismiss();
			}
		popupwindow = null;		
		}
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	}
}
