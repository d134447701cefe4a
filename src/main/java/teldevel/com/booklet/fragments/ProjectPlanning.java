/*
 * A fragment that only inflates the project planning layout and has no state or logic of its own.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ProjectPlanning extends Fragment {
    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay
     * public.
     */
    public ProjectPlanning() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_planning, container, false);
    }
}
