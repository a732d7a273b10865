/*
 * Builds one page's view from its argument bundle; the fragment must be created with arguments
 * holding the three keys, since getArguments() returns null when none were set.
 */
package com.dorrirex.pro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** One onboarding page: the "title", "content" and "image" arguments. */
public class TooltipItem extends Fragment {
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without attaching, because the fragment manager adds the returned view to container
    // itself.
    View view = inflater.inflate(R.layout.item_tooltip, container, false);
    ((TextView) view.findViewById(R.id.tooltip_title)).setText(getArguments().getString("title"));
    ((TextView) view.findViewById(R.id.tooltip_content)).setText(getArguments().getString("content"));
    ((ImageView) view.findViewById(R.id.tooltip_image)).setImageResource(getArguments().getInt("image"));
    return view;
  }
}
