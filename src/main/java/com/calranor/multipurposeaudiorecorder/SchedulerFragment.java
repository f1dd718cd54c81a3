package com.calranor.multipurposeaudiorecorder;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * This fragment represents the fragment to schedule the recording
 */
public class SchedulerFragment extends Fragment {

    //Tag to indicate the class in log
    private static String TAG = SchedulerFragment.class.getSimpleName();
    //Context of the activity which uses this fragment
    private Context context;
    //Base Adapter class for the listview to handle the data display in the list view
    SchedulerAdapter schedulerAdapter;
    //View object for the fragment
    private View view;
    //Object reference for the list view to Scheduler the events
    private ListView listViewScheduler;
    //Empty view to show when no events are scheduled
    private LinearLayout emptyView;
    //Set the context of the parent activity
    public void setContext(Context activityContext){
        // Must be called before the view is created, because onCreateView and onResume use
        // schedulerAdapter, which is only built here.
        this.context = activityContext;
        //Initalize the schedular adapter
        schedulerAdapter = new SchedulerAdapter(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_scheduler, container, false);
        listViewScheduler = (ListView) view.findViewById(R.id.listViewScheduler);
        // Without this flag onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptySchedulerView);
        // The list shows this layout whenever the adapter count is 0.
        listViewScheduler.setEmptyView(emptyView);
        listViewScheduler.setAdapter(schedulerAdapter);
        schedulerAdapter.updateCursor();
        schedulerAdapter.notifyDataSetChanged();
        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        inflater.inflate(R.menu.main_menu,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_action_add:
                // Opens the input screen. onResume re-queries on return so the new entry appears.
                startActivity(new Intent(context, SchedulerInputHelper.class));
                return true;
            default:
                // Every menu item, known or not, is reported as handled.
                return true;
        }
    }

    @Override
    public void onPause() {
        //App is sent to background
        super.onPause();
    }


    @Override
    public void onResume() {
        //Reinitialize the schedular adapter
        schedulerAdapter.updateCursor();
        //Restore the adapter
        schedulerAdapter.notifyDataSetChanged();
        // Setting the adapter again rebinds the list to the refreshed cursor.
        listViewScheduler.setAdapter(schedulerAdapter);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
