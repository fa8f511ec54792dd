/*
 * Feeds the preflight drawer list: a profile row, one text row per (label, Uri) pair, then a
 * system row. The view type for each position is itself a layout resource id, so
 * onCreateViewHolder inflates it directly and picks the holder class from it, and onBindViewHolder
 * switches on the same ids to fill the row. Text rows open their Uri on click; the profile row
 * shows the signed-in user's name and email and opens the profile screen.
 */
package com.pelsania.xom.preflightview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.pelsania.xom.R;
import com.pelsania.xom.utils.UriUtils;

import java.util.List;

public class PreflightDrawerAdapter extends RecyclerView.Adapter<PreflightDrawerAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so the caller's later changes to the list show up after
     * notifyDataSetChanged.
     */
    private final List<Pair<String, Uri>> _dataset;
    /**
     * Must be an Activity, since the profile row's click handler casts it to one.
     */
    private final Context _context;

    public PreflightDrawerAdapter(List<Pair<String, Uri>> dataset, Context context) {
        _dataset = dataset;
        _context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 wins even for an empty dataset: the count is then 2, row 0 is the profile row
        // and row 1 the system row.
        if(position == 0) {
            return R.layout.drawer_item_profile;
        } else if(position == getItemCount() - 1) {
            return R.layout.drawer_item_system;
        } else {
            // Example with three entries: the count is 5, rows 1 to 3 are text rows showing
            // entries 0 to 2, and row 4 is the system row.
            return R.layout.drawer_item_text;
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PreflightDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        ViewHolder holder;

        // Only the profile layout gets the profile holder; text and system rows both fall to the
        // plain holder.
        if(viewType == R.layout.drawer_item_profile) {
            LinearLayout linearLayoutView = (LinearLayout) view.findViewById(R.id.profile);
            holder = new ProfileViewHolder(linearLayoutView);
        } else {
            RelativeLayout relativeLayoutView = (RelativeLayout) view.findViewById(R.id.item_text);
            holder = new ViewHolder(relativeLayoutView);
        }

        // Holders wrap the inner view found by id, not the inflated root, so itemView and its
        // click listener belong to that inner view.
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        switch(getItemViewType(position)) {
            case R.layout.drawer_item_text:
                // Shifted by one because row 0 is the profile row.
                holder._textView.setText(_dataset.get(position-1).first);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is fixed when the row is bound, so the click opens the entry
                        // that was shown at that bind.
                        UriUtils.handleUri(null, _dataset.get(position-1).second, false);
                    }
                });
                break;
            case R.layout.drawer_item_profile:
                ProfileViewHolder profileHolder = (ProfileViewHolder)holder;
                // The profile is read from the shared auth manager on each bind, so the name and
                // email follow the current sign-in.
                AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
                profileHolder._profileName.setText(profile.getDisplayName());
                profileHolder._profileEmail.setText(profile.getEmail());

                profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreflightNavigator.goToProfileActivity((Activity) _context);
                    }
                });

                updateProfilePicture();
                break;
            default:
                // System rows are left as inflated; nothing is bound to them.
                break;
        }
    }

    // Profile picture loading is not implemented
    private void updateProfilePicture() {
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Two rows beyond the dataset: the profile row first and the system row last.
        return _dataset.size() + 2;
    }

    /**
     * Its superclass constructor also looks up the text label id, here inside the profile view.
     */
    public static class ProfileViewHolder extends ViewHolder {
        public final ImageView _profilePic;
        public final TextView _profileName;
        public final TextView _profileEmail;

        public ProfileViewHolder(View view) {
            super(view);

            _profilePic = (ImageView)view.findViewById(R.id.profile_picture);
            _profileName = (TextView)view.findViewById(R.id.name);
            _profileEmail = (TextView)view.findViewById(R.id.email);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView _textView;

        public ViewHolder(View view) {
            super(view);

            _textView = (TextView)view.findViewById(R.id.drawer_item_text_label);
        }
    }
}
