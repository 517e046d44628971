/*
 * Bottom sheet that adds only its content view, the loader_bottom_sheet layout, to
 * ExpandedBottomSheet; the tag field offers a fixed name string.
 */
package com.obnonex.www.obnonex.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnonex.www.obnonex.ExpandedBottomSheet;
import com.obnonex.www.obnonex.R;

public class LoaderBottomSheet extends ExpandedBottomSheet {

    public static String tag = "LoaderBottomSheet";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loader_bottom_sheet,container,false);
    }
}
