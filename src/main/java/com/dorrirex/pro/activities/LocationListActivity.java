/*
 * Builds the list of VPN locations from ".ovpn" files in the app's files directory and returns the
 * chosen one's config path to the caller as the result extra "ovpn". onCreate binds the views and
 * calls initData. On its first call, with an empty list, initData scans the directory, keeps one
 * location per country and starts detectPings. The ping callback replaces the list and calls
 * initData again, which now sorts the list and shows it in the RecyclerView. Tab changes and
 * favorite toggles also re-run initData on the filled list, and picking a location saves it as
 * JSON under "last_ovpn" before finishing.
 */
package com.dorrirex.pro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorrirex.pro.AppConfig;
import com.dorrirex.pro.R;
import com.dorrirex.pro.SharedPrefs;
import com.dorrirex.pro.adapters.VpnLocationAdapter;
import com.dorrirex.pro.network.VpnLocation;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class LocationListActivity extends BaseActivity {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.view_pager_tab) SmartTabLayout smartTabLayout;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.free_or_fast_server) TextView freeOrFast;
    @BindView(R.id.btn_unlock) FancyButton unlockBtn;

    /**
     * True while the first tab (index 0) is selected and false on the second; it only changes the
     * order for premium users, where false drops the ping step so rows after favorites fall back
     * to country order.
     */
    private boolean sortedByPing = true;
    /**
     * Filled once by the directory scan, then replaced by the list detectPings delivers; whether
     * it is empty decides which branch initData takes.
     */
    private List<VpnLocation> locations = new ArrayList<>();
    /**
     * The running ping detection, disposed with the activity so its result never reaches a
     * destroyed one.
     */
    private Disposable pings;

    @OnClick(R.id.btn_unlock)
    void onUnlock() {
        startActivity(new Intent(this, PremiumActivity.class));
    }

    @OnClick(R.id.free_server)
    void onFreeServer() {
        // Picks at random among the first three free locations in the list's current order, or
        // among all of them when there are fewer; with none the tap does nothing.
        List<VpnLocation> freeLocations = Observable.fromIterable(locations).filter(new Predicate<VpnLocation>() {
            @Override
            public boolean test(VpnLocation vpnLocation) throws Exception {
                return vpnLocation.isFree();
            }
        }).toList().blockingGet();
        if (freeLocations.isEmpty()) {
            return;
        }
        // The bound is capped at three, so with 5 free locations nextInt(3) picks index 0, 1 or 2,
        // and with 2 of them nextInt(2) picks 0 or 1.
        VpnLocation vpnLocation = freeLocations.get(new Random().nextInt(Math.min(3, freeLocations.size())));
        Bundle bundle = new Bundle();
        bundle.putString("ovpn", vpnLocation.getOvpnPath());
        SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");
        // The flag is cleared on the list's own object before it is turned into JSON, so no
        // drawable goes into the stored value.
        vpnLocation.setFlag(null);
        sharedPrefs.save("last_ovpn", new Gson().toJson(vpnLocation));

        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (pings != null) {
            pings.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow goes through onBackPressed, which finishes without calling setResult, so
        // the caller gets RESULT_CANCELED and no "ovpn" extra.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the language saved in the "Data" prefs to the default locale and to the base
     * context's resources; it runs before setContentView so the inflated layout and later string
     * lookups use that language.
     */
    private void localize() {
        SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");
        Locale locale = new Locale(sharedPrefs.getLanguage());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localize();
        setContentView(R.layout.activity_location_list);
        // Binding looks views up in the inflated layout, so it has to follow setContentView;
        // initData below already writes to the bound views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.activity_location_list_title));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The first call always takes the scanning branch because the list starts empty, whichever
        // tab is shown.
        initData();
        // Both pages are empty fragments: the tabs only switch the sort mode, while the rows live
        // in the single RecyclerView.
        FragmentPagerItems fragmentPagerItems = FragmentPagerItems.with(this)
                .add(getResources().getString(R.string.activity_location_list_recommended), Fragment.class)
                .add(getResources().getString(R.string.activity_location_list_all), Fragment.class)
                .create();
        FragmentPagerItemAdapter fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                fragmentPagerItems);
        viewPager.setAdapter(fragmentPagerItemAdapter);
        smartTabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 ("recommended") sorts by ping and page 1 ("all") does not; the list is
                // then re-sorted and a new adapter set.
                sortedByPing = i == 0;
                initData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Has two modes: with an empty list it scans the files and starts ping detection, otherwise it
     * refreshes favorites, sorts and installs a fresh adapter.
     */
    private void initData() {
        final SharedPrefs sharedPrefs = new SharedPrefs(this, "Data");
        freeOrFast.setText(getResources().getString((sharedPrefs.getBoolean("premium"))
                ? R.string.activity_main_fastest_server
                : R.string.activity_main_free_server));
        unlockBtn.setVisibility(sharedPrefs.getBoolean("premium") ? View.GONE : View.VISIBLE);
        if (locations.isEmpty()) {
            File filesDirectory = getFilesDir();
            File ovpnFiles = new File(filesDirectory, "ovpns");

            for (File file : ovpnFiles.listFiles()) {
                // Skips directories and any path that does not contain ".ovpn".
                if (file.isDirectory() || !file.getAbsolutePath().contains(".ovpn")) {
                    continue;
                }
                try {
                    // File names have the form "<country>#<name>.ovpn"
                    String[] parts = file.getName().replaceAll(".ovpn", "")
                            .split("#");
                    try {
                        // The flag asset path comes from AppConfig.getCountryFlag for the country
                        // part; if opening or decoding fails, the inner catch logs it and the file
                        // is skipped.
                        InputStream flagStream = getAssets().open("flags/" + AppConfig.getCountryFlag(parts[0]));
                        Drawable flag = Drawable.createFromStream(flagStream, null);
                        flagStream.close();
                        // Adds a file only when no location for its country exists yet, so
                        // "DE#a.ovpn" followed by "DE#b.ovpn" yields one DE entry, and the order
                        // of listFiles decides which one survives.
                        if (Observable.fromIterable(locations).filter(new Predicate<VpnLocation>() {
                            @Override
                            public boolean test(VpnLocation vpnLocation) throws Exception {
                                return vpnLocation.getCountry().equals(parts[0]);
                            }
                        }).toList().blockingGet().size() == 0) {
                            VpnLocation vpnLocation;
                            // The last argument is the favorite state, read from the boolean pref
                            // "ovpn-" plus the file's absolute path.
                            locations.add(vpnLocation = new VpnLocation(parts[0], parts[1], file.getAbsolutePath(),
                                    flag, sharedPrefs.getBoolean("ovpn-" + file.getAbsolutePath())));
                            // A location is locked only for non-premium users and only when it is
                            // not free.
                            vpnLocation.setLocked((!sharedPrefs.getBoolean("premium") && !vpnLocation.isFree()));
                        }
                    } catch (Exception ex) {
                        Log.e("ERROR", ex.toString());
                    }
                } catch (Exception ignore) {
                }
            }
            // Runs asynchronously. Its callback replaces the list and, when the scan found any
            // location, calls initData again, which then takes the sorting branch.
            detectPings();
        } else {
            // Favorites are re-read from prefs here because the rate toggle writes the pref and
            // then calls initData.
            for (VpnLocation vpnLocation : locations) {
                vpnLocation.setFavorite(sharedPrefs.getBoolean("ovpn-" + vpnLocation.getOvpnPath()));
            }
            // Favorites first, then free servers (or lowest ping for premium), then by country
            Collections.sort(locations, new Comparator<VpnLocation>() {
                @Override
                public int compare(VpnLocation vpnLocation, VpnLocation vpnLocation2) {
                    if (!vpnLocation.isFavorite() && vpnLocation2.isFavorite()) {
                        return 1;
                    }
                    if (vpnLocation.isFavorite() && !vpnLocation2.isFavorite()) {
                        return -1;
                    }
                    // For non-premium users free locations go before paid ones, e.g. a free FR row
                    // sorts above a paid DE row even though DE comes first by country.
                    if (!sharedPrefs.getBoolean("premium")) {
                        if (vpnLocation.isFree() && !vpnLocation2.isFree()) {
                            return -1;
                        } else if (!vpnLocation.isFree() && vpnLocation2.isFree()) {
                            return 1;
                        }
                    } else {
                        // Premium users on the ping tab get the lowest ping first; equal pings, or
                        // the "all" tab, fall through to the country order.
                        if (vpnLocation.getPing() < vpnLocation2.getPing() && sortedByPing) {
                            return -1;
                        } else if (vpnLocation.getPing() > vpnLocation2.getPing() && sortedByPing) {
                            return 1;
                        }
                    }
                    // Final tie-break is the country string in ascending order.
                    return vpnLocation.getCountry().compareTo(vpnLocation2.getCountry());
                }
            });
            // A new adapter is built on every call, so the recycler always reflects the freshly
            // sorted list and the current premium flag.
            VpnLocationAdapter vpnLocationAdapter = new VpnLocationAdapter(locations,
            		new VpnLocationAdapter.LocationSelectedListener() {
        					@Override
        					public void onSelected(VpnLocation vpnLocation) {
        						// A locked row opens PremiumActivity and leaves this list open
        						// instead of returning a result.
        						if (vpnLocation.isLocked()) {
                                    startActivity(new Intent(LocationListActivity.this, PremiumActivity.class));
                                    return;
                                }
                                Bundle bundle = new Bundle();
        						bundle.putString("ovpn", vpnLocation.getOvpnPath());
        						vpnLocation.setFlag(null);
        						sharedPrefs.save("last_ovpn", new Gson().toJson(vpnLocation));

        						Intent returnIntent = new Intent();
        						returnIntent.putExtras(bundle);
        						setResult(RESULT_OK, returnIntent);
        						finish();
        					}
            				});
            		vpnLocationAdapter.setPremium(sharedPrefs.getBoolean("premium"));
            		// Flips the favorite pref for that file path, then re-runs initData so the row
            		// moves into or out of the favorites at the top.
            		vpnLocationAdapter.setOnRateChangedListener(new VpnLocationAdapter.RateChangedListener() {
                                    @Override
                                    public void onRateChanged(VpnLocation vpnLocation) {
                                        sharedPrefs.saveBoolean("ovpn-" + vpnLocation.getOvpnPath(),
                        					!sharedPrefs.getBoolean("ovpn-" + vpnLocation.getOvpnPath()));
                                        initData();
                                    }
                                });
            		recyclerView.setAdapter(vpnLocationAdapter);
        }
    }

    /**
     * Shows a non-cancelable progress dialog while each location is pinged on the io scheduler;
     * the map step sets the ping on the same VpnLocation objects and passes them on, and the
     * collected list arrives on the main thread.
     */
    private void detectPings() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .title(getResources().getString(R.string.activity_location_list_modal_ping_title))
                .content(getResources().getString(R.string.activity_location_list_modal_ping_content))
                .progress(true, 0)
                .show();
        pings = Observable.fromIterable(locations)
                .subscribeOn(Schedulers.io())
                .map(new Function<VpnLocation, VpnLocation>() {
                    @Override
                    public VpnLocation apply(VpnLocation vpnLocation) throws Exception {
                        // AppConfig.ping is called with the location's name, and its value is what
                        // the premium sort compares.
                        vpnLocation.setPing(AppConfig.ping(vpnLocation.getName()));
                        Log.d("PING", vpnLocation.getCountry() + "-" + vpnLocation.getPing());
                        return vpnLocation;
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VpnLocation>>() {
                    @Override
                    public void accept(List<VpnLocation> vpnLocations) throws Exception {
                        locations = vpnLocations;
                        // With an empty result initData is not called again, so no adapter is set
                        // and the list stays blank, though the dialog is still dismissed.
                        if (!locations.isEmpty()) {
                            initData();
                        }
                        materialDialog.dismiss();
                        Log.d("PING", "Executed!");
                    }
                });
    }
}
