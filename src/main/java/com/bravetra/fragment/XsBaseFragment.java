package com.bravetra.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the album's lists of the device's card.
 */
public class XsBaseFragment extends Fragment {
}
