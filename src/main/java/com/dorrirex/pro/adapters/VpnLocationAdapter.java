/*
 * Lists VPN locations in a RecyclerView and binds each row's name, flag, lock or ping icon and
 * favorite star. The premium flag changes what the lock icon shows and which rows may be starred.
 * Row taps go to the selection listener, and star taps go to the rate listener.
 */
package com.dorrirex.pro.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrirex.pro.AppConfig;
import com.dorrirex.pro.R;
import com.dorrirex.pro.network.VpnLocation;

import java.util.List;

public class VpnLocationAdapter extends RecyclerView.Adapter<VpnLocationAdapter.VpnLocationHolder> {
  private List<VpnLocation> locations;
  private LocationSelectedListener listener;
  /**
   * Premium is read only while rows are bound, so changing it affects rows bound after the change.
   */
  private boolean premium = false;
  private RateChangedListener onRateChangedListener;

  public VpnLocationAdapter(List<VpnLocation> locations, LocationSelectedListener listener) {
    this.locations = locations;
    this.listener = listener;
  }

  public void setPremium(boolean premium) {
    this.premium = premium;
  }

  public void setOnRateChangedListener(RateChangedListener onRateChangedListener) {
    this.onRateChangedListener = onRateChangedListener;
  }

  @Override public int getItemCount() {
    return locations.size();
  }

  @NonNull @Override public VpnLocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vpn_location, parent, false);
    return new VpnLocationHolder(view);
  }

  @Override public void onBindViewHolder(@NonNull VpnLocationHolder holder, int position) {
    holder.name.setText(locations.get(position).getCountry());

    Log.d("FLAG", "flags/" + AppConfig.getCountryFlag(locations.get(position).getCountry()));
    holder.flag.setImageDrawable(locations.get(position).getFlag());

    // Non-premium rows show a lock or "free" icon; premium rows show a ping-quality icon instead.
    if (!premium) {
      if (locations.get(position).isLocked()) {
        holder.lock.setImageResource(R.drawable.ic_lock);
      } else {
        holder.lock.setImageResource(R.drawable.free_white);
      }
    } else {
      holder.lock.setVisibility(View.VISIBLE);
      // A ping of 40 or less is good, 41 to 80 is medium, and above 80 is bad: 40 shows good, 41
      // medium, 81 bad.
      holder.lock.setImageResource(locations.get(position).getPing() <= 40 ? R.drawable.ic_ping_good : locations.get(position).getPing() <= 80 ? R.drawable.ic_ping_medium : R.drawable.ic_ping_bad);
    }

    // Uses the position from bind time; it stays correct until the row is bound again.
    holder.itemView.setOnClickListener(view -> listener.onSelected(locations.get(position)));

    holder.rateView.setOnClickListener(view -> {
      // Stars can be toggled on any row for premium users, and only on unlocked rows otherwise.
      if (premium || !locations.get(position).isLocked()) {
        // The icon flips from the state before the listener runs, so it expects the listener to
        // toggle the favorite.
        holder.rateView.setImageResource(!locations.get(position).isFavorite() ? R.drawable.ic_star_in : R.drawable.ic_star);

        // The rate listener must be set before an eligible star is tapped.
        onRateChangedListener.onRateChanged(locations.get(position));
      }
    });
    holder.rateView.setImageResource(locations.get(position).isFavorite() ? R.drawable.ic_star_in : R.drawable.ic_star);
  }

  public interface LocationSelectedListener {
    public void onSelected(VpnLocation location);
  }

  public interface RateChangedListener {
    public void onRateChanged(VpnLocation location);
  }

  /**
   * Fields are filled by ButterKnife.bind in the constructor, so they are ready for
   * onBindViewHolder.
   */
  public class VpnLocationHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.location_flag) ImageView flag;
    @BindView(R.id.location_name) TextView name;
    @BindView(R.id.location_lock) ImageView lock;
    @BindView(R.id.location_rate) ImageView rateView;

    public VpnLocationHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);
    }
  }
}
