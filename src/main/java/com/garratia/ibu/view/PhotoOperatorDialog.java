/*
 * Bottom-anchored dialog offering three buttons: take a photo, pick from the album, or cancel. The
 * first two report a type code to the listener passed to the constructor and then dismiss the
 * dialog. Cancel only dismisses.
 */
package com.garratia.ibu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.garratia.ibu.R;

public class PhotoOperatorDialog extends Dialog
{
	private Button mPhotoGraphButton;
	private Button mSelectPhotoAlbumButton;
	private Button mCancelButton;
	private PhotoOperatorDialogInterface mListener;

	public interface PhotoOperatorDialogInterface
	{
		public void TypeSelected(int type);
	}

	public PhotoOperatorDialog(Context context, PhotoOperatorDialogInterface photoOperatorDialogInterface)
	{
		super(context, R.style.Theme_DialogWithNoTitle);
		setContentView(R.layout.dialog_photo_operator);
		// Touches outside the window do not dismiss it, so the user leaves through one of the
		// buttons or a back press.
		setCanceledOnTouchOutside(false);
		mListener = photoOperatorDialogInterface;
		getWindow().setGravity(Gravity.BOTTOM);
		InitControls();
	}

	private void InitControls()
	{
		mPhotoGraphButton = (Button) findViewById(R.id.btn_photo_graph);
		mPhotoGraphButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With a null listener this button does nothing, not even dismiss; only the cancel
				// button always closes the dialog.
				if(null != mListener)
				{
					// 1: take a photo
					mListener.TypeSelected(1);
					// The listener runs before dismissal, so it is called while the dialog is
					// still showing.
					PhotoOperatorDialog.this.dismiss();
				}
			}
		});

		mSelectPhotoAlbumButton = (Button) findViewById(R.id.btn_select_photo_album);
		mSelectPhotoAlbumButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(null != mListener)
				{
					// 2: pick from the album
					mListener.TypeSelected(2);
					PhotoOperatorDialog.this.dismiss();
				}
			}
		});

		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PhotoOperatorDialog.this.dismiss();
			}
		});
	}
}
