package com.velnolix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnolix.app.MainActivity;
import com.velnolix.app.R;

/*
 * Class   : AboutUsFragment
 * Package : com.velnolix.fragments
 * Deskripsi : Halaman teks tentang aplikasi.
 * */
public class AboutUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code with no layout; the cast below assumes the host is MainActivity, and any
		// other host throws ClassCastException.
		TextView text = new TextView(getActivity());
		text.setText(R.string.about_us_text);
		// the content sits under the overlaid action bar
		text.setPadding(20, 20 + ((MainActivity) getActivity()).getActionBarSize(), 20, 20);
		return text;
	}
}
