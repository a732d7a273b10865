/*
 * Shows a five-page onboarding pager; each page is a TooltipItem given a title, text and image.
 * The Next button moves one page forward. On the last page it asks the server config whether to
 * show the buy screen, then opens MainActivity with that answer. Fields and the click handler are
 * wired by ButterKnife.bind in onCreate through the generated binding class.
 */
package com.dorrirex.pro.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrirex.pro.R;
import com.dorrirex.pro.TooltipItem;
import com.dorrirex.pro.network.NetworkManager;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import me.relex.circleindicator.CircleIndicator;

public class TooltipActivity extends AppCompatActivity {
  @BindView(R.id.view_pager) ViewPager viewPager;
  @BindView(R.id.indicator) CircleIndicator indicator;

  @OnClick(R.id.btn_next)
  void onNext() {
    // Index 4 is the fifth and last page added in onCreate, so this threshold must change if the
    // page count changes.
    if(viewPager.getCurrentItem() >= 4) {
      NetworkManager.get().checkAndroidConfig(showBuyScreen -> {
        Intent intent = new Intent(this, MainActivity.class);
        // The server config result is passed on to MainActivity as the "showBuyScreen" extra.
        intent.putExtra("showBuyScreen", showBuyScreen);
        startActivity(intent);
        finish();
      });
    } else {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tooltip);
    // Binding must follow setContentView, because the bound views have to exist in the inflated
    // layout.
    ButterKnife.bind(this);

    // Every page bundle carries the same three keys: title and content strings and an image
    // resource id.
    Bundle bundle1 = new Bundle();
    bundle1.putString("title", getResources().getString(R.string.activity_tooltip_title1));
    bundle1.putString("content", getResources().getString(R.string.activity_tooltip_content1));
    bundle1.putInt("image", R.drawable.tooltip_image1);

    Bundle bundle2 = new Bundle();
    bundle2.putString("title", getResources().getString(R.string.activity_tooltip_title2));
    bundle2.putString("content", getResources().getString(R.string.activity_tooltip_content2));
    bundle2.putInt("image", R.drawable.tooltip_image2);

    Bundle bundle3 = new Bundle();
    bundle3.putString("title", getResources().getString(R.string.activity_tooltip_title3));
    bundle3.putString("content", getResources().getString(R.string.activity_tooltip_content3));
    bundle3.putInt("image", R.drawable.tooltip_image3);

    Bundle bundle4 = new Bundle();
    bundle4.putString("title", getResources().getString(R.string.activity_tooltip_title4));
    bundle4.putString("content", getResources().getString(R.string.activity_tooltip_content4));
    bundle4.putInt("image", R.drawable.tooltip_image4);

    Bundle bundle5 = new Bundle();
    bundle5.putString("title", getResources().getString(R.string.activity_tooltip_title5));
    bundle5.putString("content", getResources().getString(R.string.activity_tooltip_content5));
    bundle5.putInt("image", R.drawable.tooltip_image5);

    // The order of add() calls sets page indexes 0 to 4; "1" to "5" are the page titles.
    FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
        FragmentPagerItems.with(this)
            .add("1", TooltipItem.class, bundle1)
            .add("2", TooltipItem.class, bundle2)
            .add("3", TooltipItem.class, bundle3)
            .add("4", TooltipItem.class, bundle4)
            .add("5", TooltipItem.class, bundle5)
            .create());

    viewPager.setAdapter(adapter);

    // Set after the adapter so the indicator sees all five pages.
    indicator.setViewPager(viewPager);
  }
}
