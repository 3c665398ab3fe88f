/*
 * Shows maintenance requests in an expandable list with two fixed groups, Open Requests and Closed
 * Requests. The requests arrive as a parcelable list under the MAINTENANCE argument key and are
 * mapped under both group names. MaintenanceAdapter receives this fragment, the group names and
 * that map.
 */
package com.calvemex.betterleasing.fragments2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.adapters.MaintenanceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MaintenanceFragment extends Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView expandableListView;

        // Inflated through the application context's inflater rather than the one passed in.
        // requireNonNull throws if the fragment is not attached.
        View layout = LayoutInflater.from(Objects.requireNonNull(this.getActivity()).getApplicationContext()).inflate(R.layout.maintenance_child_fragment, container, false);
        expandableListView = layout.findViewById(R.id.expandable_list_view);
        TextView title = layout.findViewById(R.id.tv_fragments_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.title_maintenance);
        List<String> groupList = new ArrayList<>();
        groupList.add("Open Requests");
        groupList.add("Closed Requests");

        Bundle bundle = this.getArguments();
        assert bundle != null;
        // If the key is missing, this gives null, and that null is then stored for both groups.
        ArrayList requests = bundle.getParcelableArrayList("MAINTENANCE");

        // The map keys repeat the strings in groupList exactly.
        HashMap childList = new HashMap<>();
        childList.put("Open Requests", requests);
        childList.put("Closed Requests", requests);

        MaintenanceAdapter adapter = new MaintenanceAdapter(this, groupList, childList);
        expandableListView.setAdapter(adapter);

        return layout;
    }

}
