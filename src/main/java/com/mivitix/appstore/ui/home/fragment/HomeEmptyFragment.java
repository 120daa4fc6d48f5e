/*
 * Inflates a layout holding one TextView and fills it with a message from the fragment's
 * arguments; instances are made through create.
 */
package com.mivitix.appstore.ui.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivitix.appstore.databinding.FragmentHomeEmptyBinding;

/** Shows one message in place of a tab's content; the message is kept in the arguments. */
public class HomeEmptyFragment extends Fragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes into the arguments rather than a field, because the framework recreates
     * fragments through the no-argument constructor and restores only the arguments.
     */
    public static HomeEmptyFragment create(String message) {
        HomeEmptyFragment fragment = new HomeEmptyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHomeEmptyBinding binding = FragmentHomeEmptyBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        // A fragment built without create has no arguments, and the text is then set to null,
        // which shows as empty.
        binding.tvHomeEmpty.setText(args != null ? args.getString(ARG_MESSAGE) : null);
        return binding.getRoot();
    }
}
