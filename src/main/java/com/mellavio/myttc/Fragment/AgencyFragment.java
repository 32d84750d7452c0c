/*
 * Lists one agency's alerts, fetched through TransitApi as soon as the view is created.
 * newInstance stores only the agency name in the arguments, and onCreateView reads it back and
 * starts the request. Both callbacks hide the progress bar. On success the alerts become
 * SERVICE_ALERT rows and txtNoAlert shows only when there are none. On error txtNoAlert always
 * shows.
 */
package com.mellavio.myttc.Fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.ArrayList;
import java.util.List;

import app.transit.api.TransitApi;

/** One agency's tab of AlertActivity: the agency's current service alerts. */
public class AgencyFragment extends BaseFragment {
    private String agencyName;

    public static AgencyFragment newInstance(Agency agency) {
        AgencyFragment fragment = new AgencyFragment();
        Bundle args = new Bundle();
        // Only the name is kept, and as an argument it survives the fragment's recreation.
        args.putString("agency", agency.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        agencyName = getArguments().getString("agency");
        final View view = inflater.inflate(R.layout.fragment_agency, container, false);
        final RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getContext(), null));
        // The callbacks use the view captured here rather than getView(), so they still reach its
        // widgets if they arrive after the fragment's view has been replaced.
        new TransitApi(getContext()).getAlertsV1(agencyName, 130, "en", alerts -> {
            List<CommonModel> rows = new ArrayList<>();
            // A null result is handled like an empty one and ends in the no-alert text.
            if (alerts != null)
                for (Alert alert : alerts)
                    rows.add(new CommonModel(alert, CommonAdapter.SERVICE_ALERT));
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            view.findViewById(R.id.txtNoAlert).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            // The adapter is set only once results arrive; until then the list has none.
            CommonAdapter adapter = new CommonAdapter(rows, (CommonAdapter.OnItemClickListener) null);
            list.setAdapter(adapter);
        }, error -> {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            view.findViewById(R.id.txtNoAlert).setVisibility(View.VISIBLE);
        });
        return view;
    }
}
