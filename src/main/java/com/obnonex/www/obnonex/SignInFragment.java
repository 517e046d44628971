package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the sign-in layout. Clicks on its button go to a SignInClickListener that holds this
 * fragment.
 */
public class SignInFragment extends l {

    public SignInFragment() {
        // Required empty public constructor
    }

    @Override
    public View a(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin,
                container, false);
        view.findViewById(R.id.signin_button).setOnClickListener(new SignInClickListener(this));

        return view;
    }
}
