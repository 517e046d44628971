/*
 * Inflates a prompt screen whose sign-in button opens a SignInDialogFragment as a dialog, passing
 * a localized title in its arguments under the "title" key.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class AuthPromptFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.auth_prompt_fragment, container, false);

        rootView.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every click and shown through the parent fragment
                // manager under "AUTH_TAG", the same tag UserListFragment uses for its sign-in
                // dialog.
                SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.sign_in_prompt_title));
                signInDialogFragment.setArguments(bundle);
                signInDialogFragment.show(getParentFragmentManager(), "AUTH_TAG");
            }
        });

        return rootView;
    }
}
