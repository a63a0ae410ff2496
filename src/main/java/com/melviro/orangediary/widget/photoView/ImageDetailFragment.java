/*
 * Builds each page in code. The factory stores the address in the fragment's arguments, onCreate
 * reads it back, and onCreateView makes a full-size ImageView on black and hands it to Universal
 * Image Loader, which fills it asynchronously. The fragment keeps nothing but the address string.
 */
package com.melviro.orangediary.widget.photoView;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the photo pager: the image at the given address (file:// or https://), full screen.
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_URL = "url";

    private String mImageUrl;

    /**
     * Passes the address through setArguments rather than a constructor, because the framework
     * re-creates fragments with the no-argument constructor and restores only their arguments; a
     * fragment made with new and no arguments gets a null address.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, so the address is set before any view is made; with no arguments bundle it
        // stays null.
        mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no layout resource; the view is made here and sized to fill the page.
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER scales the whole picture to fit while keeping its aspect ratio, and the black
        // background fills the bands left beside it.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        // Uses the ImageLoader singleton, which has to be initialised with a configuration before
        // this runs; the load is asynchronous, so the view is returned empty and filled later.
        ImageLoader.getInstance().displayImage(mImageUrl, imageView);
        return imageView;
    }
}
