/*
 * Lets the user find an address by typing in a search box, then saves it as a new entry or as an
 * edit of an existing one. Edits in txtFrom are debounced: each keystroke cancels the pending
 * Timer and schedules a new 600 ms one, which then calls searchAddresses on the UI thread. Short
 * queries show the cached recent searches, and longer ones run an AddressSearchTask whose results
 * replace the list. Tapping a result sets selectedAddress. The save action then inserts or updates
 * it and, on success, finishes the activity.
 */
package com.mellavio.myttc.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.AddressSuggestion.AddressSearchTask;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewAddressFragment extends BaseFragment implements CommonAdapter.OnItemClickListener {

    /**
     * Holds the address last picked from the list or, when editing, the one loaded from the
     * database. It is reset to null whenever the trimmed text drops below six characters or the
     * clear button is tapped.
     */
    private SavedAddress selectedAddress;

    /**
     * Holds the pending debounce timer for the search box. onTextChanged cancels it and
     * afterTextChanged replaces it, so a search fires only after 600 ms without another edit.
     */
    private Timer searchTimer;

    /**
     * Holds the running address search. It is non-null while a request is in flight and is cleared
     * in onPostExecute and onCancelled.
     */
    private AddressSearchTask searchTask;

    /**
     * Read from preferences at the end of setupViews and passed to each AddressSearchTask; a value
     * that fails to parse stays 0.0.
     */
    private double latitude, longitude;

    /**
     * 0 means a new address. Any other id is loaded in setupViews and copied onto each picked
     * address in onItemClick, so saveAddress updates instead of inserting.
     */
    private int addressId = 0;

    /**
     * Stored on every picked address and chooses the toolbar title in setupViews; the default 21
     * selects the save_place and edit_place titles.
     */
    private int addressType = 21;

    /**
     * Shown when the query is short: a header row followed by the recent searches, or an empty
     * list when there are none.
     */
    private List<CommonModel> recentItems;


    private List<CommonModel> loadRecentSearches() {

        // Built once and then reused, so later calls return the same list even if more searches
        // are saved meanwhile. A database error leaves it cached as empty.
        if (recentItems == null) {
            recentItems = new ArrayList<>();
            try {
                List<CommonModel> items = getDatabase().getSavedAddresses(CommonModel.Recent_Search, CommonModel.Recent_Search);
                // The header is added only when at least one recent search exists, so an empty
                // history gives an empty list rather than a lone header.
                if (items != null && items.size() > 0) {
                    recentItems.add(new CommonModel(getString(R.string.recent_searches), CommonModel.Header));
                    recentItems.addAll(items);
                }
            } catch (Exception ignored) {
            }
        }
        return recentItems;
    }


    /**
     * Does nothing while no address has been picked.
     */
    private void saveAddress() {
        try {
            if (selectedAddress != null) {

                // An id of 0 inserts the address from its title, coordinates and type. Otherwise
                // the whole object goes to updateAddress.
                if (selectedAddress.getId() == 0) {
                    if (getDatabase().saveAddress(selectedAddress.getTitle(), selectedAddress.getLat(), selectedAddress.getLon(), selectedAddress.getType())) {
                        getActivity().finish();
                        AppUtils.trackEvent(getApp(), "Function", "Address", "Address Saved");
                    } else {
                        AppUtils.showToastRes(getContext(), R.string.error_occurred_try_again);
                    }
                } else {
                    if (getDatabase().updateAddress(selectedAddress)) {
                        getActivity().finish();
                    } else {
                        AppUtils.showToastRes(getContext(), R.string.error_occurred_try_again);
                    }
                }
                // Runs after either branch, whether or not the save succeeded, so the keyboard
                // also closes when the error toast is shown.
                AppUtils.hideKeyboard(getActivity());
            }
        } catch (Exception ignored) {
        }
    }


    @BindView(R.id.list)
    RecyclerView mList;

    @BindView(R.id.txtFrom)
    EditText txtFrom;

    @BindView(R.id.progressBar)
    View progressBar;

    private CommonAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_address, container, false);
        // Binding here, before onActivityCreated, is what lets setupViews use mList, txtFrom,
        // progressBar and btnFromClear.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);
    }

    /**
     * Sets the fields directly. For example, newInstance(0, 23) opens a new entry titled set_home,
     * while a non-zero id loads that stored address for editing.
     */
    public static NewAddressFragment newInstance(int id, int type) {
        NewAddressFragment fragment = new NewAddressFragment();
        fragment.addressId = id;
        fragment.addressType = type;
        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_new_address, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(CommonModel item, View v, int position) {
        try {
            // Only search results and recent searches can be picked; header rows and any other
            // item type are ignored.
            if (item.getType() == CommonModel.Searched_Address || item.getType() == CommonModel.Recent_Search) {

                selectedAddress = item.getAddress();
                // The pick takes this fragment's type and id, so choosing a result while editing
                // keeps the edited record's id and saveAddress updates it.
                selectedAddress.setType(addressType);
                selectedAddress.setId(addressId);

                // A fresh search result is stored at once with type 22; a picked recent search is
                // not stored again.
                if (item.getType() != CommonModel.Recent_Search) {
                    getDatabase().saveAddress(selectedAddress.getTitle(), selectedAddress.getLat(), selectedAddress.getLon(), 22);
                }

                // Setting the text fires the TextWatcher. Because selectedAddress is now set, no
                // new search is scheduled unless the title is shorter than six characters.
                txtFrom.setText(selectedAddress.getTitle());
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            if (item.getItemId() == R.id.action_save) {
                saveAddress();
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public void setupViews() {

        try {

            getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_close));

            // When editing, the stored address is preselected and its title shown, so saving
            // without a new pick writes it back as is.
            if (addressId != 0) {
                selectedAddress = getDatabase().getAddress(addressId);
                txtFrom.setText(selectedAddress.getTitle());
            }

            // Type 23 uses the home titles, 24 the work titles and 21 the place titles, each in a
            // set or edit form depending on addressId; any other type sets no title.
            switch (addressType) {
                case 23:
                    if (addressId == 0) {
                        setToolbarTitle(R.string.set_home);
                    } else {
                        setToolbarTitle(R.string.edit_home);
                    }
                    break;

                case 24:
                    if (addressId == 0) {
                        setToolbarTitle(R.string.set_work);
                    } else {
                        setToolbarTitle(R.string.edit_work);
                    }
                    break;

                case 21:
                    if (addressId == 0) {
                        setToolbarTitle(R.string.save_place);
                    } else {
                        setToolbarTitle(R.string.edit_place);
                    }
                    break;
            }


            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.setHasFixedSize(true);
            mList.addItemDecoration(new DividerItemDecoration(getContext(), null));
            // The list starts with recent searches, the same content searchAddresses restores for
            // short queries.
            adapter = new CommonAdapter(loadRecentSearches(), this);
            adapter.setContext(getContext());
            mList.setAdapter(adapter);

            mList.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);

                    try {
                        AppUtils.hideKeyboard(getActivity());
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });


            // The clear button is visible only while the search box has focus.
            txtFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    btnFromClear.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
            });

            txtFrom.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                    try {
                        // Fewer than six trimmed characters drop the selection, so a search is
                        // scheduled. Longer text with a selection in place schedules nothing,
                        // which is how setting a picked title avoids a new search.
                        if (txtFrom.getText().toString().trim().length() < 6) {
                            selectedAddress = null;
                        }

                        // search only once typing has paused
                        if (selectedAddress == null) {
                            // A new Timer is created each time. The previous one was already
                            // cancelled in onTextChanged, which the TextWatcher calls before
                            // afterTextChanged.
                            searchTimer = new Timer();
                            searchTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The TimerTask runs on the timer's own thread, so the search
                                    // is posted to the UI thread, where it touches views and the
                                    // adapter. For example, typing "Main St" quickly runs a single
                                    // search 600 ms after the last key.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            searchAddresses(txtFrom.getText().toString().trim());
                                        }
                                    });
                                }
                            }, 600);

                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    // Every edit cancels the pending search first, so only the timer scheduled
                    // after the last edit survives.
                    if (searchTimer != null) {
                        searchTimer.cancel();
                        searchTimer = null;
                    }

                }
            });


            btnFromClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the selection before emptying the text makes the watcher schedule a
                    // search for the empty string, which shows the recent searches.
                    selectedAddress = null;
                    txtFrom.setText("");
                }
            });

            // A missing or non-numeric preference throws into the catch and leaves that coordinate
            // at 0.0.
            latitude = Double.valueOf(Preferences.getString(getContext(), Preferences.PrefKey.LAST_LATITUDE));
            longitude = Double.valueOf(Preferences.getString(getContext(), Preferences.PrefKey.LAST_LONGITUDE));
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupViews();
    }


    private void searchAddresses(String text) {

        try {
            // Short text never starts a search. For example, "Main" (4 characters) shows the
            // recent searches, while "Main St" (7) goes on to the search task.
            if (text.length() < 6) {
                adapter.assignItems(loadRecentSearches());
                mList.setAdapter(adapter);
                return;
            }

            // Only one search runs at a time; a call made while one is in flight returns without
            // searching.
            if (searchTask != null) {
                return;
            }

            searchTask = new AddressSearchTask(text, latitude, longitude,
                    new AddressSearchTask.AddressSearchCallback() {
                        @Override
                        public void onPreExecute() {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onPostExecute(List<CommonModel> resultList) {

                            try {
                                // Cleared first, so the next query can start even if updating the
                                // views fails.
                                searchTask = null;
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (Exception ignored) {
                                }

                                // An empty or null result keeps whatever the list showed before.
                                if (resultList != null && resultList.size() > 0) {
                                    adapter.assignItems(resultList);
                                    mList.setAdapter(adapter);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onCancelled() {
                            // Also cleared here; otherwise a cancelled search would block every
                            // later one through the guard above.
                            searchTask = null;
                        }
                    }
            );

            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks rather than
            // queued behind them on the default serial executor.
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending search would run after the activity is gone.
        if (searchTimer != null)
            searchTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            trackScreen(getString(R.string.new_address_fragment));
        } catch (Exception ignored) {
        }
    }

    /**
     * Bound in onCreateView with the other views and used by the focus and clear listeners in
     * setupViews.
     */
    @BindView(R.id.btnFromClear)
    View btnFromClear;

}
