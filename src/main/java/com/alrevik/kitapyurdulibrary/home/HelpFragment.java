/*
 * Shows the help screen: it sets the root title, renders the help text from an HTML string
 * resource, and adds the installed app's version name to the version heading.
 */
package com.alrevik.kitapyurdulibrary.home;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrevik.kitapyurdulibrary.R;
import com.alrevik.kitapyurdulibrary.base.ParentFragment;
import com.alrevik.kitapyurdulibrary.main.App;
import com.alrevik.kitapyurdulibrary.utils.MylibraryUtils;

public class HelpFragment extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewResumed() {
        super.onViewResumed();
        setRootScreenTitle(R.string.help_long);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView versionTitle = (TextView) getView().findViewById(R.id.versionTitle);
        TextView information = (TextView) getView().findViewById(R.id.information);

        // Both text views get the same typeface before their text is set.
        MylibraryUtils.setTypeFaces(App.MUSEO_300, new TextView[]{versionTitle, information});

        information.setText(Html.fromHtml(getString(R.string.help_screen_information)));

        // When no version info is returned, the version heading keeps its text from the layout.
        PackageInfo info = MylibraryUtils.getAppVersionInfo(getActivity());
        if (info != null) {

            // The version name is appended straight after the resource text with no separator,
            // e.g. a prefix ending in a space plus "1.2".
            versionTitle.setText(getString(R.string.alrevik_mylib_app) + info.versionName);
        }
    }
}
