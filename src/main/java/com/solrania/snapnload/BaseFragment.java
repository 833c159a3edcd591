package com.solrania.snapnload;

import androidx.fragment.app.Fragment;

/**
 * Common parent of the library's fragments.
 */
public class BaseFragment extends Fragment {
}
