/*
 * Settings screen built on AttachmentFragment. onCreateView inflates fragment_settings, and
 * onViewCreated then binds the inherited view fields, shows the property logo from the "logoUrl"
 * preference, styles the button and text, fills the version label and wires the contact-support
 * view. Tapping the logout button runs logout, which works off the main thread. It deletes the
 * Firebase instance id, clears stored preferences, starts LoginActivity in a fresh task and
 * finishes the current activity.
 */
package com.calvemex.betterleasing.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.Objects;

public class SettingsFragment extends AttachmentFragment {

    // Drops the push registration and stored data, then returns to the login screen
    @SuppressLint("StaticFieldLeak")
    private void logout() {
        // Taken on the tap: the fragment may be detached from its activity before the task runs.
        final Activity activity = Objects.requireNonNull(getActivity());
        // The task runs off the main thread because deleteInstanceId is a blocking network call.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A failure to drop the push registration is only printed; the logout goes on.
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception while clearing, launching or finishing is printed and swallowed,
                // so the task always returns null.
                try {
                    SharedPrefs.clearPreferences(activity.getApplicationContext());

                    Intent i = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    // Starting an activity from the application context rather than an Activity
                    // requires NEW_TASK; CLEAR_TASK drops the existing task's activities, so Back
                    // cannot return to this screen after logout.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.getApplicationContext().startActivity(i);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Nothing is left to do on the main thread, because navigation already happened in
            // doInBackground.
            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute();
    }

    private void initViews(View view) {
        // Set first because the helper calls below read fragment.getActivity().
        fragment = this;
        label = view.findViewById(R.id.text_set);
        submitButton = view.findViewById(R.id.btn_logout);
        iconImage = view.findViewById(R.id.iv_property_logo);
        cameraButton = view.findViewById(R.id.contact_suppport);

        // Picasso loads the image asynchronously and sets it on iconImage when it arrives.
        Picasso.with(getActivity()).load(SharedPrefs.getString(getActivity(), "logoUrl"))
            .into(iconImage);

        submitButton.setBackground(AttachmentViewHelper.createRoundedBackground(fragment.getActivity(), 10.0F));
        // Called after the views are bound, since it reads label and cameraButton.
        applyStyles();

        AttachmentViewHelper.setVersionText(label,fragment.getActivity());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        AttachmentViewHelper.setupContactSupport(fragment.getActivity(), cameraButton);
    }

    private void applyStyles() {
        AttachmentViewHelper.applyRegularFont(label);
        AttachmentViewHelper.applyRegularFont(cameraButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound here, after onCreateView has inflated the layout, so findViewById can
        // find its children.
        initViews(view);
    }
}
