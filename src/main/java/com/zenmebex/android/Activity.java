/*
 * Gives each screen an indeterminate progress spinner at the end of its action bar, hidden at
 * first, and a SynchronizationProgressMonitor that is bound to its service only between onStart
 * and onStop. The monitor and the spinner are built in onCreate, so a subclass must call
 * super.onCreate before it uses either. setSupportProgressBarIndeterminateVisibility is the one
 * switch that shows or hides the spinner.
 */
package com.zenmebex.android;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.zenmebex.android.services.SynchronizationProgressMonitor;

/**
 * Base of the app's screens: while started, it shows an indeterminate progress indicator in its
 * action bar for as long as a gathering sync runs.
 */
public class Activity extends FragmentActivity {
    public boolean disableIndeterminateProgressBar;
    SynchronizationProgressMonitor synchronizationProgressMonitor;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        // GONE rather than INVISIBLE, so the hidden spinner takes no room in the action bar.
        progressBar.setVisibility(View.GONE);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(progressBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        synchronizationProgressMonitor = new SynchronizationProgressMonitor(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        synchronizationProgressMonitor.bindToService();
    }

    @Override
    protected void onStop() {
        // Unbinds before super.onStop, mirroring the bind after super.onStart, so the monitor is
        // bound only while the screen is started.
        synchronizationProgressMonitor.unbindFromService();
        super.onStop();
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
