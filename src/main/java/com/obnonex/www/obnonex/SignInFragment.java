/*
 * Inflates the sign-in screen and gives its button a SignInClickListener built with this fragment.
 * The view is not attached to the container here; the fragment manager does that.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SignInFragment extends Fragment {

    public SignInFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin,
                container, false);
        view.findViewById(R.id.signin_button).setOnClickListener(new SignInClickListener(this));

        return view;
    }
}
