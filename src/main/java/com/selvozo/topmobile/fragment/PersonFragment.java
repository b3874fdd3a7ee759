/*
 * Checks the radio button that matches the saved "locale" when the view is built, then writes "2"
 * for the Chinese button and "1" for any other on each change. The write uses commit, so it is on
 * disk before the call returns and a start that follows already reads it; nothing here applies the
 * language.
 */
package com.selvozo.topmobile.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.selvozo.topmobile.R;

/**
 * The me tab: the language choice, saved as "locale" in "langch" ("1" English, "2" simplified
 * Chinese), which MyappLication applies when the app next starts.
 */
public class PersonFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person, container, false);
		final SharedPreferences langch = getActivity().getSharedPreferences("langch", Context.MODE_PRIVATE);
		RadioGroup language = (RadioGroup) view.findViewById(R.id.language);
		// A missing or unknown value falls back to English, since only "2" checks the Chinese
		// button.
		language.check("2".equals(langch.getString("locale", "1")) ? R.id.chinese : R.id.english);
		language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				langch.edit().putString("locale", checkedId == R.id.chinese ? "2" : "1").commit();
			}
		});
		return view;
	}
}
