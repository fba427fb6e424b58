/*
 * Collects a room number of up to four digits from an on-screen keypad into four single-character
 * slots, then opens IBUExchangeRoomActivity with it as the "roomNum" extra. A shared cursor,
 * mCurrentEditIndex, decides which slot each digit button fills, and backspace walks it back. Each
 * digit press calls openRoom, which starts the room screen once all four slots hold a digit. The
 * add button instead starts it with whatever digits are present, or shows a toast asking for a
 * room number when none are.
 */
package com.belvolin.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.ibu.R;
import com.garratia.ibu.activity.BaseActivity;

public class IBUExchangeDoorActivity extends BaseActivity{
	
	private ImageButton mImageButtonBack;
	private ImageButton mImageButtonAdd;
	private Button mButton00;
	private Button mButton01;
	private Button mButton02;
	private Button mButton03;
	private Button mButton04;
	private Button mButton05;
	private Button mButton06;
	private Button mButton07;
	private Button mButton08;
	private Button mButton09;
	private ImageButton mButtonBackspace;
	/**
	 * Cursor over the four slots: 0 to 3 is the next slot to fill and 4 means all are full; digits
	 * move it up and backspace moves it down.
	 */
	int mCurrentEditIndex;
	private TextView mTextView01;
	private TextView mTextView02;
	private TextView mTextView03;
	private TextView mTextView04;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every lookup there reads views from it.
		setContentView(R.layout.ibu_exchange_door);
		
		initView();
	}
	
	void initView()
	{
		mImageButtonBack = (ImageButton)findViewById(R.id.iv_ibu_back);
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen without passing any number on.
				finish();
			}
		});
		
		mImageButtonAdd = (ImageButton)findViewById(R.id.iv_ibu_add);
		mImageButtonAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num01 = mTextView01.getText().toString().trim();
				String num02 = mTextView02.getText().toString().trim();
				String num03 = mTextView03.getText().toString().trim();
				String num04 = mTextView04.getText().toString().trim();
				// The trimmed slot texts are joined, so the check passes as soon as any slot holds
				// a digit; e.g. slots 1, 2, empty, empty send roomNum "12".
				if((num01 + num02 + num03 + num04).length() > 0)
				{
					Intent intent = new Intent();
					intent.setClass(IBUExchangeDoorActivity.this,IBUExchangeRoomActivity.class);
					intent.putExtra("roomNum", num01 + num02 + num03 + num04);
					startActivity(intent);
				}
				else 
				{
					Toast.makeText(IBUExchangeDoorActivity.this, "请输入房间号", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Each digit button below repeats this handler, differing only in the digit it writes.
		mButton01 = (Button)findViewById(R.id.button01);
		mButton01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				// Maps the cursor to its slot; at 4 no case matches and textView stays null.
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				// A null slot means all four are filled, so the press writes nothing and the
				// cursor stays at 4.
				if(textView != null)
				{
					textView.setText("1");
					mCurrentEditIndex++;
				}
					
				// Runs after every press, including one that wrote nothing, so with four digits
				// present each further digit press starts the room screen again.
				openRoom();
			}
		});
		
		mButton02 = (Button)findViewById(R.id.button02);
		mButton02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("2");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton03 = (Button)findViewById(R.id.button03);
		mButton03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("3");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton04 = (Button)findViewById(R.id.button04);
		mButton04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("4");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton05 = (Button)findViewById(R.id.button05);
		mButton05.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("5");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton06 = (Button)findViewById(R.id.button06);
		mButton06.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("6");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton07 = (Button)findViewById(R.id.button07);
		mButton07.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("7");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton08 = (Button)findViewById(R.id.button08);
		mButton08.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("8");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButton09 = (Button)findViewById(R.id.button09);
		mButton09.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("9");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		// Zero is written and counted like any other digit, so 0000 is a complete room number.
		mButton00 = (Button)findViewById(R.id.button00);
		mButton00.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView textView = null; 
				switch(mCurrentEditIndex)
				{
					case 0:
						textView =  mTextView01;
						break;
					case 1:
						textView =  mTextView02;
						break;
					case 2:
						textView =  mTextView03;
						break;
					case 3:
						textView =  mTextView04;
						break;
				}
				
				if(textView != null)
				{
					textView.setText("0");
					mCurrentEditIndex++;
				}
				
				openRoom();
			}
		});
		
		mButtonBackspace = (ImageButton)findViewById(R.id.button_backspace);
		mButtonBackspace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At 0 there is nothing to erase, which keeps the cursor from going negative.
				if(mCurrentEditIndex > 0)
				{
					// Decrementing first turns the cursor, which points past the last filled slot,
					// into the slot to clear; e.g. at 4 it clears the fourth slot and leaves the
					// cursor at 3.
					mCurrentEditIndex--;
					TextView textView = null; 
					switch(mCurrentEditIndex)
					{
						case 0:
							textView =  mTextView01;
							break;
						case 1:
							textView =  mTextView02;
							break;
						case 2:
							textView =  mTextView03;
							break;
						case 3:
							textView =  mTextView04;
							break;
					}
					
					if(textView != null)
						textView.setText("");
					
				}
			}
		});
		
		
		// Looked up after the listeners are attached; this order works because the handlers read
		// these fields only when clicked, after onCreate has returned.
		mTextView01 = (TextView)findViewById(R.id.textView01);
		mTextView02 = (TextView)findViewById(R.id.textView02);
		mTextView03 = (TextView)findViewById(R.id.textView03);
		mTextView04 = (TextView)findViewById(R.id.textView04);
		
	}
	
	/**
	 * Joins the four trimmed slots and launches the room screen when they total at least four
	 * characters; with one digit per press that means every slot is filled, e.g. pressing 3, 0, 1,
	 * 5 passes "3015".
	 */
	private void openRoom()
	{
		String num01 = mTextView01.getText().toString().trim();
		String num02 = mTextView02.getText().toString().trim();
		String num03 = mTextView03.getText().toString().trim();
		String num04 = mTextView04.getText().toString().trim();
		if((num01 + num02 + num03 + num04).length() >= 4)
		{
			Intent intent = new Intent();
			intent.setClass(IBUExchangeDoorActivity.this,IBUExchangeRoomActivity.class);
			intent.putExtra("roomNum", num01 + num02 + num03 + num04);
			startActivity(intent);
		}
	}

}
