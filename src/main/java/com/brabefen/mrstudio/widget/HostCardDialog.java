/*
 * Shows a profile card for a Host in a title-less dialog. bindHost fills the avatar, name, gender,
 * level, id, seat, city and four counters, then shows the dialog itself. The counters go through
 * formatCount, which turns numeric strings into compact labels. A report link opens a two-item
 * ListMenuDialog built once in init; the first item shows a thanks toast, and both items close the
 * menu. The close icon dismisses the card.
 */
package com.brabefen.mrstudio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.util.ToastHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 主播名片对话框
 *
 */
public class HostCardDialog extends Dialog{
	/**
	 * Kept so the report menu and its string resources are built from the same context the dialog
	 * got.
	 */
	private Context context = null;
	private TextView reportView = null;//举报按钮
	private ImageView exitView = null;//退出按钮
	private UrlImageView headerView = null;//头像
	private TextView nameView = null;//昵称
	private GenderView genderView = null;//性别
	private LevelView levelView = null;//等级
	private TextView appNoView = null;//账号
	private TextView companyNameView = null;//公司名称
	private TextView cityNameView = null;//城市名称
	private TextView focusCountView = null;//关注数目
	private TextView fansCountView = null;//粉丝数目
	private TextView sendCountView = null;//派送数目
	private TextView mbeanCountView = null;//美豆数目
	
	private ListMenuDialog reportMenu = null;//举报菜单
	
	public HostCardDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_host_card);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		reportView = (TextView)findViewById(R.id.tv_report);
		exitView = (ImageView)findViewById(R.id.iv_exit);
		headerView = (UrlImageView)findViewById(R.id.uiv_host_header);
		// Given in dp; UrlImageView.setRadius scales it by the screen density.
		headerView.setRadius(24, 24);
		nameView = (TextView)findViewById(R.id.tv_host_name);
		genderView = (GenderView)findViewById(R.id.gv_gender);
		levelView = (LevelView)findViewById(R.id.lv_level);
		appNoView = (TextView)findViewById(R.id.tv_app_no);
		companyNameView = (TextView)findViewById(R.id.tv_company_name);
		cityNameView = (TextView)findViewById(R.id.tv_city_name);
		focusCountView = (TextView)findViewById(R.id.tv_count_focus);
		fansCountView = (TextView)findViewById(R.id.tv_count_fans);
		sendCountView = (TextView)findViewById(R.id.tv_count_send);
		mbeanCountView = (TextView)findViewById(R.id.tv_count_mbean);
		
		bindReport();
		bindExit();
		
		// Built during init, before any tap can happen, so reportMenu is set by the time the
		// report listener runs.
		initReportMenu();
	}
	
	//举报菜单
	private void bindReport(){
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportMenu.show();
			}
		});
	}
	
	private void bindExit(){
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HostCardDialog.this.dismiss();
			}
		});
	}
	
	private void initReportMenu(){
		reportMenu = new ListMenuDialog(context){
			@Override
			protected void onItemSelected(int position) {
				// Position 0 is the report item and 1 is cancel, in the order they are added to
				// items below.
				if(position == 0){
					ToastHelper.showMessage("感谢您举报,我们会尽快处理!");
					reportMenu.dismiss();
				}else{
					reportMenu.dismiss();
				}
			}
		};
		List<String> items = new ArrayList<String>();
		items.add(context.getString(R.string.report));
		items.add(context.getString(R.string.cancel));
		reportMenu.setItems(items);
	}

	/**
	 * 绑定主播
	 */
	public void bindHost(Host host){
		// Fills every field from host and then calls show, so callers need no separate show; the
		// focus count is joined to an empty string to make a string, while the other three counts
		// are passed to formatCount as they come.
		headerView.setImageUrl(host.getHeaderUrl());//头像
		headerView.setVip(host.getVip() == 1);
		nameView.setText(host.getNickname());//昵称
		genderView.setGender(host.getGender());//性别
		levelView.setLevel(host.getLevel());//等级
		appNoView.setText(host.getId());
		companyNameView.setText(host.getSeat());
		cityNameView.setText(host.getCityName());//城市
		focusCountView.setText(formatCount(host.getFocusCount() + ""));//关注数
		fansCountView.setText(formatCount(host.getFansCount()));//粉丝数
		sendCountView.setText(formatCount(host.getSendMbean()));//派送数
		mbeanCountView.setText(formatCount(host.getBean()));//美豆数
		this.show();
	}
	
	/**
	 * 格式化数字表示
	 */
	private String formatCount(String count){
		// Zero gives "0". Other values are rounded half up to two decimals, and below 10000
		// trailing zeros are stripped, so "12.50" becomes "12.5". From 10000 up the value is
		// divided by 10000 and rounded to one decimal with a 万 suffix: 123456 becomes 12.3456,
		// then 12.3, shown as "12.3万". A string that is not a number makes the BigDecimal
		// constructor throw NumberFormatException.
		String formatter = null;
		BigDecimal dcm = new BigDecimal(count);
		// compareTo rather than equals, so "0", "0.0" and "0.00" all match whatever their scale.
		if(dcm.compareTo(new BigDecimal(0)) == 0){
			formatter = "0";
		}else{
			dcm = dcm.setScale(2, BigDecimal.ROUND_HALF_UP);
			if(dcm.compareTo(new BigDecimal(10000)) == -1){
				formatter = dcm.stripTrailingZeros().toPlainString();
			}else{
				float decimal = dcm.floatValue();
				decimal = decimal / 10000;
				dcm = new BigDecimal(decimal + "");
				dcm = dcm.setScale(1, BigDecimal.ROUND_HALF_UP);
				formatter = dcm.stripTrailingZeros().toPlainString() + "万";
			}
		}
		return formatter;
	}

	/**
	 * Stops any pending avatar download or decode through UrlImageView.sizeChanged.
	 */
	public void cancelHeaderLoad(){
		headerView.sizeChanged();
	}
}
