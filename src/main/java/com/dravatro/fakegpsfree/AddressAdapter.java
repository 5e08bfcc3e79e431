package com.dravatro.fakegpsfree;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists geocoder results and reports the tapped Address to the listener, which may be null.
 */
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private List<Address> addresses;
  private OnAddressSelectedListener listener;

  public AddressAdapter(Context context, List<Address> addresses, OnAddressSelectedListener listener) {
    this.context = context;
    this.addresses = addresses;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return addresses.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
    return new AddressViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    TextView tvAddress = holder.itemView.findViewById(R.id.tvAddress);
    TextView tvLat = holder.itemView.findViewById(R.id.tvLat);
    TextView tvLng = holder.itemView.findViewById(R.id.tvLng);

    Address address = addresses.get(position);

    // Locality and country are added only when non-empty, for example "Main Square, Springfield,
    // Canada".
    String addressText = "" + address.getFeatureName();

    if (!TextUtils.isEmpty(address.getLocality())) {
      addressText += ", " + address.getLocality();
    }
    if (!TextUtils.isEmpty(address.getCountryName())) {
      addressText += ", " + address.getCountryName();
    }

    tvAddress.setText(addressText);
    // Coordinates are passed as doubles, so the lat_body and lng_body strings must hold a matching
    // format argument.
    tvLat.setText(context.getString(R.string.lat_body, address.getLatitude()));
    tvLng.setText(context.getString(R.string.lng_body, address.getLongitude()));

    // The listener captures this position's Address at bind time and is replaced whenever the
    // holder is rebound.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onAddressSelected(address);
        }
      }
    });
  }

  public interface OnAddressSelectedListener {
    void onAddressSelected(Address address);
  }

  public class AddressViewHolder extends RecyclerView.ViewHolder {

    public AddressViewHolder(View itemView) {
      super(itemView);
    }
  }
}
