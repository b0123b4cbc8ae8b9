/*
 * Lists products. Each click handler picks one of two image addresses by the device language,
 * Korean or anything else, and opens it in WebViewActivity through goToUrl. Closing or pressing
 * back finishes with the slide-up/slide-down transition.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calravio.pickit.commonui.PickitActivity;

import java.util.Locale;

public class ProductActivity extends PickitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calravio.sharperimagedock.R.layout.activity_product);
	}
	
	public void close(View view){
		finish();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}
	
	/**
	 * The activity parameter is not used; the intent is always built from this activity. The
	 * address travels as the "url" extra that WebViewActivity reads.
	 */
	void goToUrl(Activity activity, String url){		
		Intent intent=new Intent(this,WebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}
	
	public void onClickM1(View view){
		// Only the bare language code is compared, so any Korean locale matches whatever its
		// country. Every other language gets the second address.
		if (Locale.getDefault().getLanguage().contentEquals("ko")){
			goToUrl(this,"http://www.vendor-site.example/mobile_photo_printer/admin/product/3068133849_s9OmiExq_m1.png");
		}else{
			goToUrl(this, "http://www.vendor-site.example/mobile_photo_printer/admin/product/3068133849_MdVguBnE_m1.png");
		}
	}
	
	public void onClickM2(View view){
		if (Locale.getDefault().getLanguage().contentEquals("ko")){
			goToUrl(this, "http://www.vendor-site.example/mobile_photo_printer/admin/product/3068133849_YnNZw5Jg_m2.png");
		}else{
			goToUrl(this, "http://www.vendor-site.example/mobile_photo_printer/admin/product/990651125_BH3zTvpK_M2_EC8381EC84B8EC84A4EBAA85_ED8E98EC9DB4ECA780_EN.jpg");
		}
	}
	
	/**
	 * Follows the same ko/other split as the two handlers above, with its own pair of images.
	 */
	public void onClickS1(View view){
		if (Locale.getDefault().getLanguage().contentEquals("ko")){
			goToUrl(this, "http://www.vendor-site.example/mobile_photo_printer/admin/product/990651125_XLxm9MCs_Stickit.jpg");
		}else{
			goToUrl(this, "http://www.vendor-site.example/mobile_photo_printer/admin/product/990651125_yYk0WweU_Stickit_EN.jpg");
		}
	}
}
