package com.selvozo.topmobile.fragment;

import android.support.v4.app.Fragment;

/**
 * Type of MainActivity.loadsFragment, which MainActivity.getLoadfragment hands out.
 */
public class DownloadsFragment extends Fragment {
}
