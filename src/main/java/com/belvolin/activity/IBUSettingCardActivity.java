/*
 * Runs a two-page picture guide for setting up a card, with a dot that slides under the pager to
 * mark the current page. onCreate builds one full-screen ImageView per drawable in ids and hands
 * the list to the pager adapter. Each page change animates the dot, keeps images only near the
 * visible page and, on the last page, shows the two exit buttons through the handler. One button
 * clears the first-create flag and returns RESULT_OK; the other opens IBUCardActivity with type 2.
 */
package com.belvolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;
import com.garratia.ibu.adapter.GuidePagerAdapter;
import com.garratia.ibu.common.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class IBUSettingCardActivity extends BaseActivity{
	private static  final int TO_THE_END=0;
    private static final int LEAVE_FROM_END=1;
    private ViewPager pager;
    private ImageButton ibuNext;
    private ImageButton ibuNow;
    private Button open;
    /**
     * Each entry becomes one page, in order; the page count and the last-page test in
     * onPageSelected both come from ids.length, so adding a drawable here adds a page.
     */
    private int[] ids={R.drawable.ibu_icon_setting_card_background1,R.drawable.ibu_icon_setting_card_background};
    private List<View> guides=new ArrayList<View>();
    private ImageView curDot;
    private int curPos=0;
    /**
     * Pixel width of curDot, refreshed on every pre-draw pass; moveCursorTo multiplies it by page
     * indexes, so it stays zero until the dot has been measured.
     */
    private int offset;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.guidelayoutsc);
        ibuNext = (ImageButton) findViewById(R.id.ib_setting_card_next);
        ibuNow = (ImageButton) findViewById(R.id.ib_setting_card_now);
        ibuNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button clears the first-create flag; the other exit leaves the flag
				// unchanged.
				UserUtil.setIsIsFirstCreateCard(IBUSettingCardActivity.this, false);
				guides.clear();
                System.gc();
                setResult(RESULT_OK);
                finish();
			}
		});
        ibuNow.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		guides.clear();
        		System.gc();
        		Intent intent = new Intent();
        		intent.setClass(IBUSettingCardActivity.this, IBUCardActivity.class);
        		intent.putExtra("type", 2);
        		startActivity(intent);
        		finish();
        	}
        });
        for (int i=0;i<ids.length;i++){
            ImageView iv=new ImageView(this);
            // Both indexes pass when there are two drawables, so every page starts with its image;
            // the test only limits preloading if ids grows.
            if(i==0 || 1==i){
                iv.setImageResource(ids[i]);
	     	}
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            guides.add(iv);
        }
        
        
        curDot = (ImageView) findViewById(R.id.cur_dot_sc);
        curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				offset = curDot.getWidth();
				return true;
			}
		});
        
        GuidePagerAdapter adapter=new GuidePagerAdapter(guides);
        pager=(ViewPager)findViewById(R.id.contentPagersc);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int position) {
            	// Must run before curPos is overwritten below, because the animation starts from
            	// the old position: with offset 20, moving from page 0 to 1 slides the dot from
            	// x=0 to x=20.
            	moveCursorTo(position);
                if(position==ids.length-1){
                    // Landing on the last page shows both exit buttons half a second later.
                    handler.sendEmptyMessageDelayed(TO_THE_END,500);
                }else if(curPos==ids.length-1){
                    handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
                }
                curPos=position;
                for(int index=0; index < ids.length; index++){
                    ImageView iv = (ImageView) guides.get(index);
                    // Keeps images only for the current page and its neighbours; with two pages
                    // every index is within one of curPos, so no image is cleared here.
                    if(index==curPos-1 || index==curPos || index==curPos+1){
                        iv.setImageResource(ids[index]);
                    }else{
                        iv.setImageBitmap(null);
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }
    
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TO_THE_END:
                	ibuNext.setVisibility(View.VISIBLE);
                    ibuNow.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    
    private void moveCursorTo(int destPos){
        // setFillAfter keeps the dot at the end point, since the animation moves only its drawing
        // and not its layout position.
        TranslateAnimation anim = new TranslateAnimation(offset * curPos, offset * destPos, 0, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        curDot.startAnimation(anim);
    }
    
}
