/*
 * Bottom navigation bar that inflates a radio-group layout into itself and exposes the group and
 * its four buttons as public fields. The constructor wires the group's change listener. setCheck
 * and setCheckDisease both select a button by its view id.
 */
package com.garratia.ibu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garratia.ibu.R;

public class FootBar extends LinearLayout
{

    public RadioButton rbtnIBU;
    public RadioButton rbtnSWLM;
    public RadioButton rbtnSWDH;
    public RadioButton rbtnXTSZ; 

    public RadioGroup rgFootBar;
    Context context;
     
	/**
	 * The context must be an Activity, since its layout inflater is reached through a cast; any
	 * other context throws ClassCastException.
	 */
	public FootBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
        ((Activity) context).getLayoutInflater().inflate(R.layout.footbar, this); // 在上下文的LayoutInflater里面加载布局

        this.rgFootBar = (RadioGroup) findViewById(R.id.rg_footbar);
        this.rbtnIBU = (RadioButton) findViewById(R.id.go_ibu);
        this.rbtnSWLM = (RadioButton) findViewById(R.id.go_sylm);
        this.rbtnSWDH = (RadioButton) findViewById(R.id.go_swdh);
        this.rbtnXTSZ = (RadioButton) findViewById(R.id.go_xtsz); 
     
        // footRadio is set by a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        rgFootBar.setOnCheckedChangeListener(footRadio);
    }
  
	private  RadioGroup.OnCheckedChangeListener footRadio  = new RadioGroup.OnCheckedChangeListener() {   
    	
        @Override   
        public void onCheckedChanged(RadioGroup group, int checkedId)//监听切换事件 
        {   
                new Intent();
        }
	};  
   
    /**
     * RadioGroup.check also fires footRadio's onCheckedChanged when the selection changes.
     */
    public void setCheck(int ID)  
    {   
       rgFootBar.check(ID);   
    }
   
    public void setCheckDisease(int id) 
    {
    	rgFootBar.check(id);
    } 
  
}
