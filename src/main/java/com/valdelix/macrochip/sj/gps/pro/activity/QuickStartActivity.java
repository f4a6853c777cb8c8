/*
 * Shows a vertical pager of quick-start images with a back button and a scroll button. The scroll
 * button's tag holds its mode: onPageSelected sets it to 0 on pages before the last and to 1 on
 * the last page, swapping the icon. The click handler reads the tag to either advance one page or
 * jump back to the first.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.adapter.ImageAdapter;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

public class QuickStartActivity extends BaseActivity {

    @BindView(R.id.back_btn)ImageButton backBtn;
    @BindView(R.id.scroll_btn)CustomButton scrollBtn;
    @BindView(R.id.image_vp)VerticalViewPager imageVp;
    private int[] imageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_quick_start);
        ButterKnife.bind(this);

        // Two images give two pages. onPageSelected compares the page against imageIds.length - 1,
        // so adding an image here moves which page counts as last.
        imageIds = new int[]{R.drawable.img_qs_item1, R.drawable.img_qs_item2};

        initView();
        setListener();
    }

    private void initView() {
        // The tag must be set before any click, because the click handler unboxes it with an int
        // cast and a missing tag would fail there.
        scrollBtn.setTag(0);       //0 向下滑   1 向上滑
        imageVp.setAdapter(new ImageAdapter(getContext(),imageIds));
    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //滚动按钮
        scrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((int)scrollBtn.getTag() == 0){
                    //下一张
                    imageVp.setCurrentItem(imageVp.getCurrentItem()+1);
                }else {
                    //第一张
                    imageVp.setCurrentItem(0);
                }
            }
        });

        imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With two images, selecting page 0 gives 0 < 1, so the down icon and tag 0 are
                // set. Selecting page 1 sets the up icon and tag 1, so the next click returns to
                // page 0.
                if (i < imageIds.length -1){
                    //下滑 切换到下一张
                    scrollBtn.setImageResource(R.drawable.ic_scroll_dawn);
                    scrollBtn.setTag(0);
                }else {
                    //最后一张上滑
                    scrollBtn.setImageResource(R.drawable.ic_scroll_up);
                    scrollBtn.setTag(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }
}
