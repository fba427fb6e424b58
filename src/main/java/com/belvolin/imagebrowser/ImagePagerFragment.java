/*
 * Shows a swipeable full-screen view of the images passed as a parcelable list under the "images"
 * argument, with back and send buttons. onCreate reads the list and builds the image display
 * options. onCreateView then hands the list to the inner pager adapter and opens at the position
 * from the arguments. Back closes the host activity. Send returns RESULT_OK with an intent aimed
 * at the chat room activity and then closes it.
 */
package com.belvolin.imagebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garratia.ibu.R;
import com.garratia.ibu.activity.ChatRoomActivity;
import com.brinevo.ibu.activity.CustomGallery;
import com.brinevo.ibu.base.BaseFragment;

import java.util.ArrayList;

public class ImagePagerFragment extends BaseFragment implements View.OnClickListener {
    public static final int INDEX = 2;

    String[] imageUrls = ImagesConstants.IMAGES;

    DisplayImageOptions options;
    private ArrayList<CustomGallery> imageSelectList = new ArrayList<CustomGallery>();
    private Button btnBack;
    private Button btnSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; the list read here replaces the empty default list.
        imageSelectList = getArguments().getParcelableArrayList("images");

        // Images are scaled exactly and decoded as RGB_565, with placeholders for empty URIs and
        // failures, disk caching, EXIF orientation and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ibu_image_pager, container, false);
        btnBack = (Button) rootView.findViewById(R.id.btn_pager_back);
        btnSend = (Button) rootView.findViewById(R.id.btn_pager_send);
        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(new ImageSwitchPagerAdapter(getActivity(), imageSelectList));
        // A missing position key falls back to 0, the first image in the list.
        pager.setCurrentItem(getArguments().getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0));
        return rootView;
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_pager_back:
			getActivity().finish();
			break;
		case R.id.btn_pager_send:
			intent = new Intent();
			intent.setClass(getActivity(), ChatRoomActivity.class);
			// The intent carries no extras, so the caller learns only that send was pressed,
			// through RESULT_OK.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			break;
		}
	}
}
