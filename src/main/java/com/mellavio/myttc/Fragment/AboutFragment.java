/*
 * Shows the about page as a list of labels from arrayAboutPage and runs an AppUtils action for the
 * tapped position. setupList finds the ListView through getView(), which is only set once
 * onCreateView has returned. That is why the list is built in onActivityCreated.
 */
package com.mellavio.myttc.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    /**
     * Shows each string in the list_stops row layout, with the scheduled-time icon hidden.
     */
    private class StopNameAdapter extends ArrayAdapter<String> {

        /**
         * The context is used only to get a LayoutInflater in getView.
         */
        Context context;
        String[] names;

        public StopNameAdapter(Context context, String[] names) {
            super(context, R.layout.list_stops, names);
            this.names = names;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout's defaults.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_stops, parent,
                    false);
            TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
            View imgMaps = rowView.findViewById(R.id.imgScheduledTime);
            // list_stops must contain imgScheduledTime, because it is hidden here without a null
            // check.
            imgMaps.setVisibility(View.GONE);

            // names is the same array handed to the superclass, so positions line up with the
            // adapter's items.
            txtName.setText(names[position]);

            return rowView;
        }
    }

    private void setupList() {
        ListView listView = (ListView) getView().findViewById(R.id.about_list);

        // getContext() and getResources() need the fragment attached, which holds during
        // onActivityCreated.
        listView.setAdapter(new StopNameAdapter(getContext(), getResources().getStringArray(R.array.arrayAboutPage)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of arrayAboutPage: 0 sends feedback, 1 opens the Play
                // Store, 2 shares the app. Reordering the array changes which action runs, and
                // positions past 2 do nothing.
                switch (position) {
                    case 0:
                        AppUtils.sendFeedback(getContext());
                        break;
                    case 1:
                        AppUtils.openStoreListing(getContext());
                        break;
                    case 2:
                        // Share is given the activity, while the other two actions get the
                        // fragment's context.
                        AppUtils.shareApp(getActivity());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain about_list for setupList to find.
        return inflater.inflate(R.layout.activity_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }
}
