/*
 * Shows one message with an image. newInstance stores the text and a drawable resource id in the
 * fragment's arguments, and onCreateView reads them back to fill the inflated layout.
 */
package com.midabex.homebuh.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;

public class MessageFragment extends Fragment
{

	/**
	 * The values go into the arguments bundle rather than fields, so the framework keeps them if
	 * it recreates the fragment.
	 */
	public static final MessageFragment newInstance(String message, int image)
	{
		MessageFragment f = new MessageFragment();

		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_MESSAGE", message);
		bundle.putInt("EXTRA_IMAGE", image);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		String message = getArguments().getString("EXTRA_MESSAGE");
		int image = getArguments().getInt("EXTRA_IMAGE");

		View v = inflater.inflate(ResourceIds2.fragment_right, container, false);
		TextView messageTextView = v.findViewById(ResourceIds.textDesc);
		messageTextView.setText(message);
		// Four lines are reserved even for a short message.
		messageTextView.setMinLines(4);
		((ImageView) v.findViewById(ResourceIds.imgLogo)).setImageResource(image);
		return v;
	}
}
