/*
 * Lists saved favorite locations in a RecyclerView and lets the user open one, rename it, or pick
 * several in a selection mode. Each row binds one FavoriteItem from the held list. A tap either
 * reports the item to the listener or, in selection mode, toggles it in selectedLocations. A long
 * press turns selection mode on, and changes that affect many rows call notifyDataSetChanged so
 * checkboxes and edit icons are rebound. Renames change the item in place and are written through
 * FavoritesDao on a background thread.
 */
package com.dravatro.fakegpsfree;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dravatro.fakegpsfree.favorites.FavoriteItem;
import com.dravatro.fakegpsfree.favorites.FavoritesDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list is stored as given, not copied, so setLocations also changes the list the
     * caller passed in.
     */
    private List<FavoriteItem> locations;
    private OnLocationClickListener listener;
    private Context context;
    /**
     * The whole adapter has one rename dialog. The edit handler refuses to open another while this
     * one is showing.
     */
    private Dialog editDialog;
    private boolean selectionMode;

    /**
     * Holds the items picked in selection mode. Membership is tested through contains and remove,
     * so it follows FavoriteItem's equality.
     */
    private List<FavoriteItem> selectedLocations;

    public class LocationViewHolder extends RecyclerView.ViewHolder {

        public LocationViewHolder(View itemView) {
            super(itemView);
        }
    }

    public LocationAdapter(Context context,
                           List<FavoriteItem> locations,
                           OnLocationClickListener listener) {
        this.context = context;
        this.locations = locations;
        this.listener = listener;
        this.selectedLocations = new ArrayList<>();
        this.selectionMode = false;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_info, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TextView addressView = (TextView)holder.itemView.findViewById(R.id.tvAddress);
        final TextView latView = (TextView)holder.itemView.findViewById(R.id.tvLat);
        final TextView lngView = (TextView)holder.itemView.findViewById(R.id.tvLng);
        final TextView timeView = (TextView)holder.itemView.findViewById(R.id.tvTime);
        final ImageView editButton = (ImageView)holder.itemView.findViewById(R.id.imgEdit);
        final CheckBox selectCheckBox = (CheckBox)holder.itemView.findViewById(R.id.cbSelect);
        final FavoriteItem item = locations.get(position);

        // Both branches set visibility and checked state explicitly, because a recycled row keeps
        // whatever the previous item left on it.
        if (selectionMode) {
            selectCheckBox.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);

            if (selectedLocations.contains(item)) {
                selectCheckBox.setChecked(true);
            } else {
                selectCheckBox.setChecked(false);
            }
        } else {
            selectCheckBox.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }

        addressView.setText(item.name);
        latView.setText(context.getString(R.string.lat_body, String.valueOf(item.latitude)));
        lngView.setText(context.getString(R.string.lng_body, String.valueOf(item.longitude)));

        // The Date constructor takes item.time as milliseconds since the epoch.
        timeView.setText(AppUtils.formatDate(context, new Date(item.time), "MM/dd/yyyy h:mm a"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap flips the row's checkbox and its membership together, so
                // the two stay in step without a full refresh.
                if (selectionMode) {
                    if (selectedLocations.contains(item)) {
                        selectCheckBox.setChecked(false);
                        selectedLocations.remove(item);
                    } else {
                        selectCheckBox.setChecked(true);
                        selectedLocations.add(item);
                    }
                } else {
                    if (listener != null) {
                        listener.onLocationClick(item);
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Once selection mode is on, returning false leaves the press unconsumed. The
                // first long press selects its own item and rebinds every row to show checkboxes.
                if (selectionMode) return false;

                selectionMode = true;
                selectedLocations.add(item);
                notifyDataSetChanged();

                return true;
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editDialog != null && editDialog.isShowing()) return;

                editDialog = new Dialog(context, R.style.Theme_Dialog);
                editDialog.setContentView(R.layout.dialog_edit_name);

                final EditText nameEdit = (EditText)editDialog.findViewById(R.id.edtName);
                final TextView okView = (TextView) editDialog.findViewById(R.id.tvOk);
                TextView cancelButton = (TextView)editDialog.findViewById(R.id.tvCancel);


                nameEdit.setText(item.name);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEdit.getText().toString();
                        // An empty name shows a toast and leaves the dialog open for another try.
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(context, context.getString(R.string.name_can_not_be_null),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The row text updates at once on the main thread. The database write runs
                        // on its own thread so it does not block the UI.
                        item.name = name;
                        notifyDataSetChanged();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FavoritesDao.getInstance().saveItem(context, item);
                            }
                        }).start();
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
            }
        });
    }

    /**
     * Clears and refills the held list, so the adapter and the caller see the same contents
     * afterwards.
     */
    public void setLocations(ArrayList<FavoriteItem> locations) {
        this.locations.clear();
        this.locations.addAll(locations);
        notifyDataSetChanged();
    }

    /**
     * Only the flag changes here. Rows are not rebound until the caller refreshes the adapter.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public List<FavoriteItem> getSelectedLocations() {
        return selectedLocations;
    }

    /**
     * Checkboxes already on screen keep their state. clearSelectionAndRefresh empties the
     * selection and also rebinds the rows.
     */
    public void clearSelection() {
        this.selectedLocations.clear();
    }

    /**
     * Turns selection mode on and puts every listed item into the selection, then rebinds so all
     * boxes show as checked.
     */
    public void selectAll() {
        selectionMode = true;
        selectedLocations.clear();
        selectedLocations.addAll(locations);
        notifyDataSetChanged();
    }

    public void clearSelectionAndRefresh() {
        this.selectedLocations.clear();
        notifyDataSetChanged();
    }

    public interface OnLocationClickListener {
        void onLocationClick(FavoriteItem locationInfo);
    }
}
