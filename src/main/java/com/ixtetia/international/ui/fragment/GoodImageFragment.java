/*
 * Displays a single product image and, when tapped, opens ImagePagerActivity on the whole image
 * set starting at this image's index. newInstance packs the URL, the joined URL list and the index
 * into the arguments; onCreate unpacks them into fields; onCreateView loads the image. onDestroy
 * detaches the drawable from the ImageView.
 */
package com.ixtetia.international.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtetia.international.R;
import com.ixtetia.international.common.BaseNetFragment;
import com.ixtetia.international.common.ImageLoaderUtil;
import com.ixtetia.international.ui.act.ImagePagerActivity;

import java.util.List;

public class GoodImageFragment extends BaseNetFragment {

    private String imageUrl;
    private ImageView imageView;
    private String imageUrls;
    private int imageIndex;

    /**
     * Joins the URLs with ";" and then removes the trailing separator. For example, ["a","b"]
     * builds "a;b;" and ends as "a;b". An empty list gives "", and the substring step is skipped.
     */
    public static GoodImageFragment newInstance(String imageUrl, List<String> imgurls, int curIndex) {

        GoodImageFragment f = new GoodImageFragment();
        String tmps = "";
        for (int i = 0; i < imgurls.size(); i++) {
            tmps = tmps + imgurls.get(i) + ";";
        }
        if (!TextUtils.isEmpty(tmps)) {
            tmps = tmps.substring(0, tmps.length() - 1);
        }

        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putString("imgurls", tmps);
        args.putInt("curIndex", curIndex);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments set, both strings stay null and the index falls back to -1.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
        imageUrls = getArguments() != null ? getArguments().getString("imgurls") : null;
        imageIndex = getArguments() != null ? getArguments().getInt("curIndex") : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_good_img, container, false);
        imageView = (ImageView) v.findViewById(R.id.iv_good_pic);
        ImageLoaderUtil.loadImageNoCircle(imageView, imageUrl);

        // The click listener is on the root view, so a tap anywhere in the fragment's area opens
        // the pager, not only a tap on the image.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                // Passed on as the single joined string, not as a list.
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("image_index", imageIndex);
                startActivity(intent);
            }

        });

        return v;
    }

    @Override
    public void onDestroy() {
        // imageView is still null if onCreateView never ran, so there is nothing to release.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                //解除drawable对view的引用
                drawable.setCallback(null);
            }
            // Both the image and the background are cleared so the view holds no drawable after
            // destruction.
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }
        super.onDestroy();
    }

}
